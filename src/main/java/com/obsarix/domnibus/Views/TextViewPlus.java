/*
 * A TextView whose typeface comes from an asset named in XML by the TextPlus typeface attribute;
 * the constructor applies it right after the parent has set up the view from the same attributes.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.obsarix.domnibus.R;

public class TextViewPlus extends AppCompatTextView {

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		// Index 0 is the typeface asset name. Without it the text keeps the default typeface.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextPlus);
		String typefaceName = a.getString(R.styleable.TextPlus_typeface);
		a.recycle();
		if (typefaceName == null) return;
		try {
			// createFromAsset throws when the asset cannot be read; the error is logged and the
			// view keeps its current typeface.
			setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceName));
		} catch (Exception e) {
			Log.e("TextView", "Unable to load typeface: " + e.getMessage());
		}
	}

}
