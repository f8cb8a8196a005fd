/*
 * Callback interface that receives two Vector3f values per call.
 */
package app.render;

import javax.vecmath.Vector3f;

public interface PairVisitor {
    public void accept(Vector3f first, Vector3f second);
}
