/*
 * Tooltips are added with track as they are shown, and onTouchDown or reset takes every one out of
 * its parent and then forgets them all, so the list is empty after each dismissal.
 */
package app.tooltip;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tooltips that are showing, so a touch on the list they float over dismisses them.
 */
public class ScrollTracker {

    private List<View> tooltips = new ArrayList<>();

    public void track(View tooltip) {
        tooltips.add(tooltip);
    }

    /**
     * Removes every tracked tooltip from its parent.
     */
    public void reset() {
        for (View tooltip : tooltips) {
            // A tooltip that was already removed has no parent and is skipped.
            if (tooltip.getParent() != null) ((ViewGroup) tooltip.getParent()).removeView(tooltip);
        }
        tooltips.clear();
    }

    /**
     * A touch on the list starts a scroll, which the tooltips would not follow.
     */
    public void onTouchDown() {
        reset();
    }
}
