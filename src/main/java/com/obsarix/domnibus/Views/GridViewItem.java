/*
 * Grid cell that shows either an icon or a number, with its height tied to its width by the ratio
 * attribute. The icon and number children are looked up on first use and cached, so setItem needs
 * grid_item_image and grid_item_number already inflated inside this frame.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obsarix.domnibus.R;


import app.model.ButtonSettings;

public class GridViewItem extends FrameLayout {

    private double ratio;
    private ImageViewPlus imageView;
    private TextViewPlus numberView;
    private float defaultRatio = 1.0f;

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void findViews() {
        if (numberView == null)
            this.numberView = findViewById(R.id.grid_item_number);
        if (imageView == null)
            this.imageView = findViewById(R.id.grid_item_image);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewItem);
        this.ratio = a.getFloat(R.styleable.GridViewItem_ratio, defaultRatio);
        a.recycle();
    }

    /**
     * The blank icon wins even when selected: it gets both flags false and shows the number. Any
     * other icon clears the number and passes enabled as the third flag, with the first flag true
     * only when selected.
     */
    public void setItem(int resId, long number, boolean enabled, boolean selected) {
        findViews();
        if (selected || resId == R.drawable.blank_button) {
            if (resId != R.drawable.blank_button) {
                imageView.setSettings(new ButtonSettings(true, resId, enabled));
                numberView.setText("");
            }
            else {
                imageView.setSettings(new ButtonSettings(false, R.drawable.blank_button, false));
                numberView.setText(String.valueOf(number));
            }
        }
        else {
            imageView.setSettings(new ButtonSettings(false, resId, enabled));
            numberView.setText("");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Height is width times ratio, truncated, under the width's mode: 200 wide at ratio 1.5
        // gives 300, and the default 1.0 makes the cell square.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), mode));
    }

    public void setSquareDimension(int s) {
        findViews();
        setLayoutParams(new FrameLayout.LayoutParams(s, s));
    }

}
