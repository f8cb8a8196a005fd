/*
 * NumberPicker that gives every child added through any addView overload a font loaded from the
 * asset named by the font string resource. The typeface is created once, on first use, and cached
 * for later children.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obsarix.domnibus.R;

public class NumberPickerPlus extends NumberPicker {

	private Typeface typeface;

	public NumberPickerPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Every child must be an EditText or the cast throws; the cache field has no initializer, so a
	 * value stored while the base constructor is still adding children is kept.
	 */
	private void applyTypeface(View child) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font));
		}
		((EditText)child).setTypeface(typeface);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		applyTypeface(child);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		applyTypeface(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		applyTypeface(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		applyTypeface(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		applyTypeface(child);
	}

}
