package app.render;

import geometry.Vector32;

/**
 * Callback that receives two points per call.
 */
public interface PairVisitor {
    public void accept(Vector32 first, Vector32 second);
}
