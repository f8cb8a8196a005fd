/*
 * Spinner subclass with no behaviour of its own: the constructor and onDetachedFromWindow only
 * forward to AppCompatSpinner.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerPlus extends AppCompatSpinner {

    public SpinnerPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
