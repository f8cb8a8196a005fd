/*
 * Two-state image view that swaps between an on and an off ButtonSettings and flips on each click.
 * The constructor lets the ImageViewPlus base apply its own attributes, then reads the shared
 * flags and both icons, applies the state from the checked attribute, and installs its click
 * handler; setting another click listener later replaces the toggling.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.obsarix.domnibus.R;


import app.model.ButtonSettings;

public class ImageSwitch extends ImageViewPlus {

    private boolean checked;
    private ButtonSettings onSettings;
    private ButtonSettings offSettings;

    private CompoundButton.OnCheckedChangeListener checkedListener;
    private OnClickListener clickListener;

    public ImageSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checked = false;
        readSwitchSettings(context, attrs);
        applySettings(context, checked ? onSettings : offSettings);
        setupClickListener();
    }

    private void setupClickListener() {
        this.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        };
        setOnClickListener(clickListener);
    }

    private void handleClick(View v) {
        // Every click reports the change, so a checked listener must be registered before the view
        // can be clicked.
        toggle(true);
    }

    private void readSwitchSettings(Context context, AttributeSet attrs) {
        if (attrs == null) {
            onSettings = new ButtonSettings();
            offSettings = new ButtonSettings();
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
        boolean enabled = a.getBoolean(R.styleable.ImageViewPlus_imageEnabled, false);
        boolean hidden = a.getBoolean(R.styleable.ImageViewPlus_hidden, false);
        a.recycle();
        TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.ImageSwitch);
        // ImageSwitch indices: 0 checked, 1 on icon, 2 off icon; both icons default to
        // blank_button.
        Integer onIcon = a2.getResourceId(R.styleable.ImageSwitch_checkedIcon, R.drawable.blank_button);
        Integer offIcon = a2.getResourceId(R.styleable.ImageSwitch_uncheckedIcon, R.drawable.blank_button);
        this.checked = a2.getBoolean(R.styleable.ImageSwitch_checked, false);
        // A blank icon forces its enabled flag to false whatever imageEnabled says, while the
        // hidden flag is shared by both states.
        this.onSettings = new ButtonSettings(onIcon == R.drawable.blank_button ? false : enabled, onIcon, hidden);
        this.offSettings = new ButtonSettings(offIcon == R.drawable.blank_button ? false : enabled, offIcon, hidden);
        a2.recycle();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * With fire true the listener is called directly, so it must already be set; it receives null
     * as the button argument and can rely only on the new state.
     */
    public void setChecked(boolean checked, boolean fire) {
        this.checked = checked;
        applySettings(getContext(), checked ? onSettings : offSettings);
        if (fire)
            checkedListener.onCheckedChanged(null, checked);
    }

    /**
     * Flips the stored state first, so the settings applied and the value reported are the new
     * state.
     */
    public void toggle(boolean fire) {
        this.checked = !this.checked;
        applySettings(getContext(), checked ? onSettings : offSettings);
        if (fire)
            checkedListener.onCheckedChanged(null, checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

}
