/*
 * Adds the same inset on all four sides of every item, so two neighbouring items end up 2 *
 * spacing apart, e.g. 16 pixels for a spacing of 8.
 */
package decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives each item of a RecyclerView the same spacing on every side.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
