package com.obsarix.domnibus.Simulation;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.render.TouchListener;

/**
 * Basic extension of GLSurfaceView in Android. Attaches a TouchListener object which will intercept
 * any touch user input.
 */
public class GLViewPlus extends GLSurfaceView {

    private TouchListener touchListener;


    public GLViewPlus(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When a listener is set it handles every touch and its result is returned, skipping the
        // default handling; setting null restores it.
        if (touchListener != null) {
            return touchListener.onTouch(e);
        }
        return super.onTouchEvent(e);
    }

    public void setOnTouchEventCallback(TouchListener l) {
        touchListener = l;
    }

}
