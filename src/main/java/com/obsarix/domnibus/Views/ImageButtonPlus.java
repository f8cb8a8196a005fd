/*
 * Image button that draws a resource icon either as its background or as a density-scaled bitmap,
 * chosen by the hidden flag of a ButtonSettings, and can pulse when clicked. The constructor reads
 * the ImageViewPlus attributes into settings and applies them at once; setSettings reapplies later
 * values using the context kept from construction.
 */
package com.obsarix.domnibus.Views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatImageButton;

import com.obsarix.domnibus.R;


import app.domino.ScreenUtils;

import app.model.ButtonSettings;

import androidx.core.content.ContextCompat;

public class ImageButtonPlus extends AppCompatImageButton {

    private Context context;
    /**
     * Stays false when the view is built without attributes, since readSettings returns early;
     * from XML it defaults to true.
     */
    private boolean animateOnClick;

    public ImageButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private ButtonSettings readSettings(Context context, AttributeSet attrs) {
        if (attrs == null)
            return new ButtonSettings();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
        boolean enabled = a.getBoolean(R.styleable.ImageViewPlus_imageEnabled, false);
        Integer image = a.getResourceId(R.styleable.ImageViewPlus_image, R.drawable.blank_button);
        boolean hidden = a.getBoolean(R.styleable.ImageViewPlus_hidden, false);
        this.animateOnClick = a.getBoolean(R.styleable.ImageViewPlus_animateOnClick, true);
        ButtonSettings settings = new ButtonSettings(enabled, image, hidden);
        a.recycle();
        return settings;
    }

    private void init(Context context, AttributeSet attrs) {
        applySettings(context, readSettings(context, attrs));
    }

    private void applyBackground(Context context, ButtonSettings settings) {
        setBackground(ContextCompat.getDrawable(context, settings.getIcon()));
    }

    /**
     * Scales by screen density, so a 24 by 24 pixel decode at density 2.0 becomes 48 by 48; the
     * enabled flag doubles as the filter switch for that scaling.
     */
    protected void applyBitmap(Context context, ButtonSettings settings) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), settings.getIcon());
        float den = ScreenUtils.getDensity(context);
        bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * den), (int) (bmp.getHeight() * den), settings.isEnabled());
        setImageBitmap(bmp);
    }

    protected void applySettings(Context context, ButtonSettings settings) {
        // Hidden settings set the drawable as background and leave the image bitmap as it was.
        if (settings.isHidden()) {
            applyBackground(context, settings);
        }
        else
            applyBitmap(context, settings);
    }

    @Override
    public boolean performClick() {
        if (animateOnClick) {
            // Scales up to 1.5 and back on both axes over 500 ms; start returns at once, so the
            // click listener called by super is not delayed.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
            animation.setDuration(500);
            animation.setInterpolator(new OvershootInterpolator());
            animation.start();
        }

        return super.performClick();
    }

    public void setSettings(ButtonSettings settings) {
        applySettings(context, settings);
    }

}
