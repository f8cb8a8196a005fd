/*
 * Wraps a single DominoBody made from the given scale and three fixed values, and passes loading,
 * coloring, drawing, point lookup and texture choice straight to it with no transform of its own.
 */
package app.render;

import android.content.Context;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import javax.vecmath.Vector3f;

public class DominoModel implements GLDrawable {
    private DominoBody body;

    public DominoModel(float scale) {
        body = new DominoBody(scale, 2.4f, 4.8f, 0.75f);
    }

    @Override
    public void load(GL10 gl, Context context) {
        body.load(gl, context);
    }

    @Override
    public void drawTransformed(GL10 gl, List<float[]> transformStack) {

    }

    @Override
    public void setColor(int color) {
        body.setColor(color);
    }

    @Override
    public void draw(GL10 gl) {
        body.draw(gl);
    }

    public List<Vector3f> getPoints() {
        return body.getPoints();
    }

    /**
     * The three resource ids go to the body in the same order they arrive.
     */
    public void setTextures(int faceResId, int endResId, int sideResId) {
        body.setTextures(faceResId, endResId, sideResId);
    }
}
