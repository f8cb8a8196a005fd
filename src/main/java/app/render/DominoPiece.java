/*
 * Draws a DominoBody shifted up along y by half its height times size, and reports its points with
 * the same shift so they match what draw renders. The body is built from size and three fixed
 * values, each multiplied by 25.4. drawTransformed instead applies a supplied matrix and does not
 * add that shift.
 */
package app.render;

import android.content.Context;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.domino.AppUtils;
import javax.vecmath.Vector3f;

public class DominoPiece implements GLDrawable {
    private DominoBody body;
    private float size;

    public DominoPiece(float size) {
        body = new DominoBody(size, 0.01875f * 25.4f, 0.1875f * 25.4f, 1f * 25.4f);
        this.size = size;
    }

    /**
     * Offset is size times half the body height on y; e.g. size 2 and height 10 give (0, 10, 0).
     */
    private Vector3f getTopCenter() {
        return new Vector3f(0, size * body.getHeight()/2.0f, 0);
    }

    @Override
    public void load(GL10 gl, Context context) {
        body.load(gl, context);
    }

    @Override
    public void drawTransformed(GL10 gl, List<float[]> transformStack) {
        gl.glPushMatrix();
        // Only the first matrix in the stack is used; push and pop keep it from affecting later
        // draws.
        gl.glMultMatrixf(transformStack.get(0), 0);
        body.draw(gl);
        gl.glPopMatrix();
    }

    @Override
    public void setColor(int color) {
        body.setColor(color);
    }

    @Override
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        Vector3f offset = getTopCenter();
        gl.glTranslatef(offset.x, offset.y, offset.z);
        body.draw(gl);
        gl.glPopMatrix();
    }

    public List<Vector3f> getPoints() {
        List<Vector3f> points = body.getPoints();
        Vector3f offset = getTopCenter();
        // Each point is changed in place by adding the offset, so callers get points in the frame
        // draw uses.
        for (Vector3f point: points) {
            AppUtils.addToVector(point, offset);
        }
        return points;
    }
}
