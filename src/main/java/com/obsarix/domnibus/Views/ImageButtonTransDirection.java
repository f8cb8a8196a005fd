/*
 * Direction control: a drag picks one of six direction icons from the drag angle, and a tap
 * without a drag steps through them in a fixed cycle. An inner GestureDetector listener reads and
 * writes the outer view's scroll totals, scrolled flag and direction; after each scroll or tap it
 * swaps the icon and reports a transition number to the host DominoScene.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obsarix.domnibus.Activities.DominoScene;
import com.obsarix.domnibus.R;

import app.model.ButtonSettings;

public class ImageButtonTransDirection extends ImageButtonPlus {

    private Context context;
    private GestureDetector gestureDetector;

    public ImageButtonTransDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new DirectionGestureListener(this));
    }

    public class DirectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        DirectionGestureListener(ImageButtonTransDirection button) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrollX = 0;
            scrollY = 0;
            scrolled = false;
            return true;
        }

        /**
         * Mapping: right 0, upright 1, up 2, downleft 4, down 5. The cast throws unless the
         * context given at construction is a DominoScene.
         */
        private void notifyScene(int button) {
            // left and any other icon map to 3
            int transition = 3;
            switch (button) {
                case R.drawable.upright_direction:
                    transition = 1;
                    break;
                case R.drawable.right_direction:
                    transition = 0;
                    break;
                case R.drawable.down_direction:
                    transition = 5;
                    break;
                case R.drawable.downleft_direction:
                    transition = 4;
                    break;
                case R.drawable.up_direction:
                    transition = 2;
                    break;
            }
            ((DominoScene) context).setTransDirection(transition);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each distance is previous minus current position, so the totals are start minus
            // finger; negating X measures the angle from rightward with upward positive.
            scrollX += distanceX;
            scrollY += distanceY;

            // Past touch slop, scrolled stays true until the next down, so small later moves still
            // steer; below it the old direction is reapplied and reported.
            if (Math.sqrt((scrollX * scrollX) + (scrollY * scrollY)) > ViewConfiguration.get(getContext()).getScaledTouchSlop() || scrolled) {
                scrolled = true;
                double angle = Math.atan2(scrollY, -scrollX);

                // Sectors are uneven: down spans -5pi/8 to -pi/4, right spans -pi/4 to pi/8. A
                // drag 30 px right and 30 px up gives scrollX -30, scrollY 30, angle pi/4, so
                // upright.
                if (angle < -7f * Math.PI / 8f)
                    direction = R.drawable.left_direction;
                else if (angle < -5f * Math.PI / 8f)
                    direction = R.drawable.downleft_direction;
                else if (angle < -Math.PI / 4f)
                    direction = R.drawable.down_direction;
                else if (angle < Math.PI / 8f)
                    direction = R.drawable.right_direction;
                else if (angle < 3f * Math.PI / 8f)
                    direction = R.drawable.upright_direction;
                else if (angle < 3f * Math.PI / 4f)
                    direction = R.drawable.up_direction;
                else
                    direction = R.drawable.left_direction;
            }

            setSettings(new ButtonSettings(direction));
            notifyScene(direction);
            return super.onScroll(e1,e2,distanceX,distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            super.onSingleTapUp(e);

            // After a drag the tap keeps the dragged direction. Cycle: left, up, upright, right,
            // down, downleft, left; 0 or any other value jumps to right.
            if (!scrolled) {
                // manually switch the direction icon
                switch (direction)
                {
                    case R.drawable.left_direction:
                        direction=R.drawable.up_direction;
                        break;
                    case R.drawable.up_direction:
                        direction=R.drawable.upright_direction;
                        break;
                    case R.drawable.upright_direction:
                        direction=R.drawable.right_direction;
                        break;
                    case R.drawable.right_direction:
                        direction=R.drawable.down_direction;
                        break;
                    case R.drawable.downleft_direction:
                        direction=R.drawable.left_direction;
                        break;
                    case R.drawable.down_direction:
                        direction=R.drawable.downleft_direction;
                        break;
                    default:
                        direction=R.drawable.right_direction;
                        break;
                }
            }

            setSettings(new ButtonSettings(direction));
            notifyScene(direction);
            return false;
        }
    }

    // button vars
    private boolean scrolled;
    /**
     * Direction starts at 0, which matches no icon, so a report before any drag passes slop or any
     * tap sends transition 3.
     */
    float scrollX = 0;
    float scrollY = 0;
    private int direction;


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector's result is ignored, so super still handles presses and clicks, including
        // the inherited click pulse.
        gestureDetector.onTouchEvent(event); // traps events we are interested in
        return super.onTouchEvent(event);
    }
}
