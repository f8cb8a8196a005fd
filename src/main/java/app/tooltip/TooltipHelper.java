/*
 * Builds tooltips as TextViews on a black background and places them with margins in a root
 * FrameLayout. Builder collects the anchor, root, text and position, plus an optional typeface and
 * text appearance. show measures the text, maps the anchor's bounds into the root's coordinates,
 * picks x and y for the position and adds the tooltip to the root. Each call to show adds a new
 * view.
 */
package app.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsarix.domnibus.R;

/**
 * Tooltips: a text shown beside an anchor view, inside a root FrameLayout that holds the anchor.
 */
public class TooltipHelper {

    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    public static final int POSITION_LEFT = 2;
    public static final int POSITION_RIGHT = 3;
    public static final int POSITION_CENTER = 4;

    public static class Builder {
        private Context context;
        private View anchor;
        private ViewGroup root;
        private String text;
        private int position;
        private Typeface typeface;
        private int textAppearance;

        public Builder(Context context, View anchor, ViewGroup root, String text, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.text = text;
            this.position = position;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setTextAppearance(int textAppearance) {
            this.textAppearance = textAppearance;
            return this;
        }

        /**
         * Builds the tooltip at its position beside the anchor and shows it in the root.
         *
         * @return the tooltip view
         */
        public View show() {
            TextView tooltip = new TextView(context);
            tooltip.setText(text);
            // 0 means no text appearance was set, since the int field defaults to 0.
            if (textAppearance != 0) tooltip.setTextAppearance(textAppearance);
            if (typeface != null) tooltip.setTypeface(typeface);
            tooltip.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            // The padding is half the horizontal activity margin on every side, e.g. 8 when the
            // margin is 16 pixels; integer division drops the remainder, so 15 gives 7.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 2;
            tooltip.setPadding(padding, padding, padding, padding);
            // Measuring with UNSPECIFIED gives the text's natural size, which the placement below
            // needs before the view has been laid out.
            tooltip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Rect bounds = new Rect();
            anchor.getDrawingRect(bounds);
            // The drawing rect is in the anchor's own coordinates; this converts it into the
            // root's. It throws IllegalArgumentException when the anchor is not a descendant of
            // the root.
            root.offsetDescendantRectToMyCoords(anchor, bounds);
            int width = tooltip.getMeasuredWidth(), height = tooltip.getMeasuredHeight();
            // By default the tooltip is centered on the anchor, and POSITION_CENTER or any unknown
            // position keeps that. E.g. an anchor spanning x 100 to 200 with a tooltip 60 wide
            // gives x = 150 - 30 = 120.
            int x = bounds.centerX() - width / 2, y = bounds.centerY() - height / 2;
            // Each side case changes only one coordinate, so ABOVE and BELOW stay centered
            // horizontally and LEFT and RIGHT stay centered vertically.
            switch (position) {
                case POSITION_ABOVE: y = bounds.top - height; break;
                case POSITION_BELOW: y = bounds.bottom; break;
                case POSITION_LEFT: x = bounds.left - width; break;
                case POSITION_RIGHT: x = bounds.right; break;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Negative coordinates are clamped to 0 so that a tooltip near the root's left or top
            // edge starts inside it; only these two edges are clamped.
            params.leftMargin = Math.max(0, x);
            params.topMargin = Math.max(0, y);
            root.addView(tooltip, params);
            return tooltip;
        }
    }
}
