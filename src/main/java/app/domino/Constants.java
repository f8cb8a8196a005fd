/*
 * Holds one public, static camera position; the Vector3f itself is mutable, so a reader that
 * changes it changes it for every other reader.
 */
package app.domino;

import javax.vecmath.Vector3f;

public class Constants {
    /**
     * The camera of a reset scene: 21 units back, the depth SceneRenderer's pivot starts at.
     */
    public static final Vector3f defaultCameraPos = new Vector3f(0f, 0f, -21f);
}
