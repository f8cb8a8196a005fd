/*
 * Button that applies a font named by the TextPlus typeface attribute, loading it from the app's
 * assets at construction. The styled attribute array is read once, its string is handed to the
 * loader, and the array is recycled before the constructor returns.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.obsarix.domnibus.R;

public class ButtonPlus extends AppCompatButton {

	public ButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextPlus);
		loadTypeface(context, a.getString(R.styleable.TextPlus_typeface));
		a.recycle();
	}

	private void loadTypeface(Context context, String typefaceName) {
		Typeface typeface = null;
		try {
			// A failed load is logged rather than thrown, so layout inflation does not fail over
			// the font, and the view then receives a null typeface.
			typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
		} catch (Exception e) {
			Log.e("Button", "Unable to load typeface: " + e.getMessage());
			typeface = null;
		}
		setTypeface(typeface);
	}

}
