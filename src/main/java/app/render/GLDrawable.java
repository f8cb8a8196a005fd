/*
 * A shape drawn through GL10: load must run before draw or drawTransformed, and setColor sets its
 * color.
 */
package app.render;

import android.content.Context;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * draw uses GL state that load creates, such as TexturedMesh's texture.
 */
public interface GLDrawable {
    void load(GL10 gl, Context context);
    void setColor(int color);
    void draw(GL10 gl);

    void drawTransformed(GL10 gl, List<float[]> transformStack);
}
