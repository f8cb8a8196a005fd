/*
 * Image view that renders an icon described by a ButtonSettings and pulses on every click.
 * Construction reads the ImageViewPlus attributes into settings and applies them; setSettings and
 * applySettings reapply later values. Hidden settings show the raw drawable through
 * setImageResource, while others go through a density-scaled bitmap that is cleared for the blank
 * icon.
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

import androidx.appcompat.widget.AppCompatImageView;

import com.obsarix.domnibus.R;


import app.domino.ScreenUtils;

import app.model.ButtonSettings;

import androidx.core.content.ContextCompat;

public class ImageViewPlus extends AppCompatImageView {

    private Context context;

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private ButtonSettings readSettings(Context context, AttributeSet attrs) {
        // Without attrs the view starts from default ButtonSettings.
        if (attrs == null)
            return new ButtonSettings();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
        boolean enabled = a.getBoolean(R.styleable.ImageViewPlus_imageEnabled, false);
        // A missing image attribute falls back to the blank icon, which applyBitmap renders as no
        // image.
        Integer image = a.getResourceId(R.styleable.ImageViewPlus_image, R.drawable.blank_button);
        boolean hidden = a.getBoolean(R.styleable.ImageViewPlus_hidden, false);
        ButtonSettings settings = new ButtonSettings(enabled, image, hidden);
        a.recycle();
        return settings;
    }

    private void init(Context context, AttributeSet attrs) {
        applySettings(context, readSettings(context, attrs));
    }

    private void applyImageResource(Context context, ButtonSettings settings) {
        setImageResource(settings.getIcon());
    }

    private void setClearBackground(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
    }

    public void applyBitmap(Context context, ButtonSettings settings) {
        // The icon is an Integer, so null is checked alongside the blank drawable; either leaves
        // the view with no bitmap and skips decoding.
        if (settings.getIcon() == null || settings.getIcon() == R.drawable.blank_button) {
            setImageBitmap(null);
            return;
        }
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), settings.getIcon());
        float den = ScreenUtils.getDensity(context);
        // Example: a 40 by 30 pixel decode at density 1.5 becomes 60 by 45, with the int casts
        // dropping fractions; isEnabled selects filtering for the scale.
        bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * den), (int) (bmp.getHeight() * den), settings.isEnabled());
        setImageBitmap(bmp);
    }

    public void applySettings(Context context, ButtonSettings settings) {
        if (settings.isHidden()) {
            applyImageResource(context, settings);
        }
        else
            applyBitmap(context, settings);
    }

    @Override
    public boolean performClick() {
        // Unlike ImageButtonPlus there is no opt-out: every click scales to 1.5 and back over 500
        // ms, started before super runs the click listener.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        animation.setDuration(500);
        animation.setInterpolator(new OvershootInterpolator());
        animation.start();
        return super.performClick();
    }

    public void setSettings(ButtonSettings settings) {
        applySettings(context, settings);
    }

}
