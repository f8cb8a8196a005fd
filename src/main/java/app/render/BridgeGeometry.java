/*
 * Builds the bridge from nine DominoBody boxes, one per BOXES row, and draws each box translated
 * to its centre. Loading and colouring pass to every box. getVertices separately rebuilds the
 * outline's corners as points, without drawing. load must run with a current GL before draw, since
 * the boxes draw with the textures it creates.
 */
package app.render;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import javax.vecmath.Vector3f;

/**
 * A stepped bridge, its origin at the middle of its floor line: four steps up on either side and
 * a plank across the top, the same boxes as PhysicsWorld's bridge, in inches converted to
 * centimetres and multiplied by scale.
 */
public class BridgeGeometry implements GLDrawable {
    /**
     * Half width, half height, and the centre's x and y of each box, in inches. Every box is
     * 0.8125 in deep each way.
     */
    private static final float[][] BOXES = {{1.875f, 0.25f, -3.125f, 0.25f}, {1.5f, 0.25f, -2.75f, 0.75f},
            {1.125f, 0.25f, -2.375f, 1.25f}, {0.75f, 0.25f, -2.0f, 1.75f}, {1.875f, 0.25f, 3.125f, 0.25f},
            {1.5f, 0.25f, 2.75f, 0.75f}, {1.125f, 0.25f, 2.375f, 1.25f}, {0.75f, 0.25f, 2.0f, 1.75f},
            {2.0f, 0.25f, 0.0f, 2.25f}};
    private static final float HALF_DEPTH = 0.8125f;
    /**
     * The front outline (x, y in inches), as DominoScene's appendBridgeFaces numbers it: vertices
     * 1 to 12 are the left half from the inner foot round the steps to the plank's top, 13 to 24
     * the right half from its inner foot up and down the steps, then 49 and 51, the plank's inner
     * corners.
     */
    private static final float[] OUTLINE = {-1.25f, 0, -5, 0, -5, 0.5f, -4.25f, 0.5f, -4.25f, 1, -3.5f, 1,
            -3.5f, 1.5f, -2.75f, 1.5f, -2.75f, 2, -2, 2, -2, 2.5f, -1.25f, 2.5f,
            1.25f, 0, 1.25f, 2.5f, 2, 2.5f, 2, 2, 2.75f, 2, 2.75f, 1.5f, 3.5f, 1.5f, 3.5f, 1, 4.25f, 1,
            4.25f, 0.5f, 5, 0.5f, 5, 0, 1.25f, 2, -1.25f, 2};
    private static final float INCH = 2.54f;

    private final float scale;
    /**
     * Same index as BOXES; draw pairs each body with its centre by that index.
     */
    private final List<DominoBody> boxes = new ArrayList<>();

    public BridgeGeometry(float scale, Context context) {
        this.scale = scale;
        for (float[] box : BOXES) {
            // DominoBody takes full sizes, so each half size is doubled; DominoBody applies scale
            // itself. Example: the first row gives 2 × 1.875 × 2.54 = 9.525 wide, 1.27 high and
            // 4.1275 deep.
            boxes.add(new DominoBody(scale, 2 * box[0] * INCH, 2 * box[1] * INCH, 2 * HALF_DEPTH * INCH));
        }
    }

    @Override
    public void load(GL10 gl, Context context) {
        for (DominoBody box : boxes) box.load(gl, context);
    }

    @Override
    public void setColor(int color) {
        for (DominoBody box : boxes) box.setColor(color);
    }

    @Override
    public void draw(GL10 gl) {
        for (int i = 0; i < BOXES.length; i++) {
            gl.glPushMatrix();
            // Centres are scaled here because a box's own scale covers only its size. Example: the
            // first box moves to x = -3.125 × 2.54 × scale = -7.9375 × scale and y = 0.635 ×
            // scale.
            gl.glTranslatef(BOXES[i][2] * INCH * scale, BOXES[i][3] * INCH * scale, 0);
            boxes.get(i).draw(gl);
            gl.glPopMatrix();
        }
    }

    /**
     * The bridge is one body, so only the first matrix is used.
     */
    @Override
    public void drawTransformed(GL10 gl, List<float[]> transformStack) {
        gl.glPushMatrix();
        // The list must hold at least one matrix; an empty list throws.
        gl.glMultMatrixf(transformStack.get(0), 0);
        draw(gl);
        gl.glPopMatrix();
    }

    /**
     * The 52 scaled vertices: 1 to 24 and 49, 51 on the front (+z); on the back, 25 and 37 lie
     * behind 13 and 1, 26 to 36 and 38 to 48 behind 24 down to 14 and 12 down to 2, and 50 and
     * 52 behind 49 and 51.
     */
    public List<Vector3f> getVertices() {
        List<Vector3f> vertices = new ArrayList<>(52);
        for (int n = 1; n <= 52; n++) {
            // Maps the 1-based vertex number to a 0-based OUTLINE point: 1 to 24 give 0 to 23, 25
            // gives 12, 37 gives 0, the rest up to 48 give 49 - n, 49 and 50 give 24, and 51 and
            // 52 give 25. Example: n = 30 gives point 19, the back twin of vertex 20.
            int point = n <= 24 ? n - 1 : n == 25 ? 12 : n == 37 ? 0 : n <= 48 ? 49 - n : n <= 50 ? 24 : 25;
            vertices.add(new Vector3f(OUTLINE[2 * point] * INCH * scale, OUTLINE[2 * point + 1] * INCH * scale,
                    (n <= 24 || n == 49 || n == 51 ? HALF_DEPTH : -HALF_DEPTH) * INCH * scale));
        }
        return vertices;
    }
}
