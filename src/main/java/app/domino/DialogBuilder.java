/*
 * Builds a custom dialog from the domnibus_dialog layout through chained setters that fill in its
 * image, message and buttons. Each button press first runs the caller's optional listener and then
 * closes the dialog. show displays the dialog and then replaces its window background.
 */
package app.domino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ButtonPlus;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

public class DialogBuilder {

  /**
   * Created once in the constructor; every setter looks up views inside this dialog's layout and
   * edits them.
   */
  private Dialog dialog;

  public DialogBuilder(Context context) {
    dialog = new Dialog(context);
    dialog.setContentView(R.layout.domnibus_dialog);
  }

  /**
   * A null listener is allowed and only closes the dialog; a listener that is given runs before
   * the dialog is dismissed.
   */
  private void handleNegativeClick(View.OnClickListener listener, View v) {
    if (listener != null) {
      listener.onClick(v);
    }
    dialog.dismiss();
  }

  private void handleNeutralClick(View.OnClickListener listener, View v) {
    if (listener != null) {
      listener.onClick(v);
    }
    dialog.dismiss();
  }

  private void handlePositiveClick(View.OnClickListener listener, View v) {
    if (listener != null) {
      listener.onClick(v);
    }
    dialog.dismiss();
  }

  public DialogBuilder setImage(
      int drawableId) {
    ImageViewPlus imageView = dialog.findViewById(R.id.image);
    imageView.setImageResource(drawableId);
    return this;
  }

  public DialogBuilder setMessage(
      String message) {
    TextViewPlus textView = dialog.findViewById(R.id.message);
    textView.setText(message);
    return this;
  }

  public DialogBuilder setNegativeButton(String title, View.OnClickListener listener) {
    ButtonPlus button = dialog.findViewById(R.id.negative_button);
    // Only the negative button is made visible here; the positive and neutral buttons keep
    // whatever visibility the layout gives them.
    button.setVisibility(View.VISIBLE);
    button.setText(title);
    // Calling a button setter again replaces that button's previous click handler.
    button.setOnClickListener((View v) -> handleNegativeClick(listener, v));
    return this;
  }

  public DialogBuilder setNeutralButton(View.OnClickListener listener) {
    ImageViewPlus neutralButton = dialog.findViewById(R.id.neutral_button);
    // The neutral control is an image, so it takes a click handler but no title.
    neutralButton.setOnClickListener((View v) -> handleNeutralClick(listener, v));
    return this;
  }

  public DialogBuilder setPositiveButton(String title, View.OnClickListener listener) {
    ButtonPlus button = dialog.findViewById(R.id.positive_button);
    button.setText(title);
    button.setOnClickListener((View v) -> handlePositiveClick(listener, v));
    return this;
  }

  public void show() {
    dialog.show();
    // The window background is swapped for R.color.clear after the dialog is shown, on every call
    // to show.
    dialog.getWindow()
        .setBackgroundDrawableResource(R.color.clear);
  }

}
