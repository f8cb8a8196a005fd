/*
 * Single-method callback that receives a MotionEvent and returns a boolean.
 */
package app.render;

import android.view.MotionEvent;

public interface TouchListener {
  boolean onTouch(MotionEvent event);
}
