/*
 * Provides screen-layout helpers and the checks that gate content. getColumnCount splits the
 * screen width into icon-sized columns using the icon background width, which is computed once and
 * cached. The display helpers cast their Context to Activity. isAllowed decides access by
 * SourceType: internal sources depend on a static flag, and custom sources depend on the purchase
 * preference that BillingHelper writes.
 */
package app.domino;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obsarix.domnibus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.SourceType;
import androidx.core.content.ContextCompat;

public class ScreenUtils {

  /**
   * -1 marks "not yet measured"; the first getBackgroundWidth call replaces it for the rest of the
   * process.
   */
  private static int cachedBitmapWidth = -1;

  /**
   * Static and false by default, so internal sources are refused until some code sets it.
   */
  public static boolean internalFlag = false;

  public static boolean premiumFlag;

  public static List<Integer> getColors(Context context) {
    // Builds a new mutable list on every call, holding 13 colours in a fixed order, so callers may
    // change it without affecting other callers.
    return new ArrayList<>(Arrays.asList(ContextCompat.getColor(context,
        R.color.light_green),
        ContextCompat.getColor(context, R.color.green),
        ContextCompat.getColor(context, R.color.red),
        ContextCompat.getColor(context, R.color.light_pink),
        ContextCompat.getColor(context, R.color.pink),
        ContextCompat.getColor(context, R.color.lavender),
        ContextCompat.getColor(context, R.color.purple),
        ContextCompat.getColor(context, R.color.light_blue),
        ContextCompat.getColor(context, R.color.blue),
        ContextCompat.getColor(context, R.color.yellow),
        ContextCompat.getColor(context, R.color.orange),
        ContextCompat.getColor(context, R.color.light_orange),
        ContextCompat.getColor(context, R.color.light_grey)));
  }

  /**
   * @return how many icons fit side by side on the screen, at least 1
   */
  public static int getColumnCount(Context context) {
    int width = getBackgroundWidth(context);
    int screenWidth = getScreenWidth(context);
    int padding = context.getResources()
        .getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    // Each column takes one icon width plus padding, and one extra padding is removed from the
    // screen width; for a 1080 px screen, 32 px padding and a 200 px icon: (1080 - 32) / 232 =
    // 4.5, truncated to 4.
    int result = (int) ((float) (screenWidth - padding)
        / (padding + width));

    // A screen narrower than a single column still yields 1, so callers never get zero columns.
    return result == 0 ? 1 : result;
  }

  public static float getDensity(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    // The cast requires an Activity context; any other Context throws ClassCastException.
    Display display =
        ((Activity) context).getWindowManager()
            .getDefaultDisplay();
    display.getMetrics(metrics);
    return metrics.density;
  }

  /**
   * @return the display size in pixels
   */
  private static Point getScreenSize(Context context) {

    Display display =
        ((Activity) context).getWindowManager()
            .getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);

    return point;
  }

  public static int getScreenWidth(Context context) {
    return getScreenSize(context).x;
  }

  public static int getBackgroundWidth(Context context) {

    if (cachedBitmapWidth == -1) {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.trick_icon_background);
      // The measured pixel width is multiplied by screen density; for example, a 100 px bitmap at
      // density 2.0 caches 200.
      cachedBitmapWidth =
          (int) (bitmap.getWidth() * getDensity(context));
      // The bitmap is needed only for its width, so it is recycled right after measuring.
      bitmap.recycle();
    }
    return cachedBitmapWidth;
  }

  public static boolean isHatNumberGood(Context context) {
    SharedPreferences savedValues =
        context.getSharedPreferences(context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE);
    // When nothing has been saved yet, default_hat_number is returned, which the comparison below
    // treats as not purchased.
    String number = savedValues.getString(context.getString(R.string.hat_humber),
        context.getString(R.string.default_hat_number));

    return number.equals(context.getString(R.string.good_hat_number));
  }

  public static boolean isAllowed(SourceType sourceType, Context context) {
    // && binds tighter than ||, so each source type is paired with its own condition; any other
    // SourceType is never allowed.
    return sourceType == SourceType.INTERNAL && internalFlag
        || sourceType == SourceType.CUSTOM && isHatNumberGood(context);
  }
}
