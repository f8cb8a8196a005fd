/*
 * Builds a textured box once, in the constructor: the corners from getPoints are split into three
 * groups of two quads, and each group becomes twelve triangle vertices with per-face normals in
 * direct buffers. load then creates one texture per group, from drawables or a one-pixel colour.
 * draw binds each group's texture and draws its twelve vertices. Scale and sizes are fixed at
 * construction; only the texture source can change, and only a later load applies it.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import javax.vecmath.Vector3f;

/**
 * A box of the given full width, height and depth, centred on its origin and multiplied by scale.
 * Its two faces (z), two ends (y) and two sides (x) each get one texture: the drawables given to
 * setTextures, or one colour for all after setColor.
 */
public class DominoBody {
    /**
     * The six quads as 0-based corner indices, the same as DominoScene's faceIndices: front,
     * right, back, left, top, bottom. Each is clockwise seen from outside (GL_CW front faces).
     */
    private static final int[] QUADS = {0, 1, 3, 2, 2, 3, 5, 4, 4, 5, 7, 6, 6, 7, 1, 0, 1, 7, 5, 3, 6, 0, 2, 4};
    /**
     * One outward normal per quad, in QUADS order: +z, +x, -z, -x, +y, -y.
     */
    private static final float[] NORMALS = {0, 0, 1, 1, 0, 0, 0, 0, -1, -1, 0, 0, 0, 1, 0, 0, -1, 0};
    // Quads per texture group: faces, ends, sides.
    private static final int[][] GROUPS = {{0, 2}, {4, 5}, {1, 3}};

    private final float scale, width, height, depth;
    /**
     * One vertex buffer and one normal buffer per texture group, 12 vertices each: 2 quads × 2
     * triangles × 3 corners.
     */
    private final FloatBuffer[] vertexBuffers = new FloatBuffer[3], normalBuffers = new FloatBuffer[3];
    /**
     * Shared by all groups, since every quad uses the same corner-to-uv mapping.
     */
    private final FloatBuffer texCoordBuffer;
    /**
     * Filled by glGenTextures in load; draw binds them by group index.
     */
    private final int[] textureIds = new int[3];
    /**
     * Null means the colour is used; setTextures sets it and setColor clears it.
     */
    private int[] resIds;
    private int color = Color.WHITE;

    public DominoBody(float scale, float width, float height, float depth) {
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.depth = depth;
        List<Vector3f> corners = getPoints();
        // Two triangles per quad: a b c and a c d.
        int[] order = {0, 1, 2, 0, 2, 3};
        // The uv of quad corners a, b, c and d: (0,1), (0,0), (1,0) and (1,1), so each quad shows
        // the whole texture.
        float[] uv = {0, 1, 0, 0, 1, 0, 1, 1};
        // Rewritten with the same values for every group, which is why one buffer serves all
        // three.
        float[] texCoords = new float[24];
        for (int g = 0; g < 3; g++) {
            float[] vertices = new float[36], normals = new float[36];
            for (int q = 0; q < 2; q++) {
                int quad = GROUPS[g][q];
                for (int k = 0; k < 6; k++) {
                    Vector3f c = corners.get(QUADS[quad * 4 + order[k]]);
                    // Example: quad 1 of a group, triangle corner 2, writes at (6 + 2) × 3 = 24.
                    int i = (q * 6 + k) * 3;
                    vertices[i] = c.x;
                    vertices[i + 1] = c.y;
                    vertices[i + 2] = c.z;
                    // The quad's normal is repeated for all six of its vertices, so each face is
                    // shaded flat.
                    System.arraycopy(NORMALS, quad * 3, normals, i, 3);
                    texCoords[(q * 6 + k) * 2] = uv[order[k] * 2];
                    texCoords[(q * 6 + k) * 2 + 1] = uv[order[k] * 2 + 1];
                }
            }
            vertexBuffers[g] = toBuffer(vertices);
            normalBuffers[g] = toBuffer(normals);
        }
        texCoordBuffer = toBuffer(texCoords);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, in native order, because GL reads direct buffers in native order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewound so GL reads from the first value.
        buffer.position(0);
        return buffer;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The eight scaled corners, new on each call, in the order of DominoScene's faceIndices:
     * odd-numbered ones (1-based) at -y, even ones at +y.
     */
    public List<Vector3f> getPoints() {
        // Half sizes after scale. Example: width 2 at scale 0.5 gives x = 0.5.
        float x = width * scale / 2f, y = height * scale / 2f, z = depth * scale / 2f;
        List<Vector3f> points = new ArrayList<>(8);
        // The four x-z corners run front-left, front-right, back-right, back-left, each added at
        // -y and then at +y.
        float[][] xz = {{-x, z}, {x, z}, {x, -z}, {-x, -z}};
        for (float[] c : xz) {
            points.add(new Vector3f(c[0], -y, c[1]));
            points.add(new Vector3f(c[0], y, c[1]));
        }
        return points;
    }

    /**
     * Takes effect at the next load.
     */
    public void setColor(int color) {
        this.color = color;
        // Clearing resIds makes the next load use the colour instead of drawables.
        resIds = null;
    }

    public void setTextures(int faceResId, int endResId, int sideResId) {
        // Takes effect at the next load and overrides any earlier setColor until setColor is
        // called again.
        resIds = new int[]{faceResId, endResId, sideResId};
    }

    public void load(GL10 gl, Context context) {
        // Each call generates three new texture ids and puts them in textureIds in place of the
        // earlier ones.
        gl.glGenTextures(3, textureIds, 0);
        for (int g = 0; g < 3; g++) {
            Bitmap bitmap = resIds != null ? BitmapFactory.decodeResource(context.getResources(), resIds[g])
                    : Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[g]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // The pixels are uploaded to GL here, so the bitmap can be recycled right after.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        // White, so the textures show their own colours under the default texture environment.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // One coordinate buffer for all groups; only the vertex and normal pointers change per
        // group.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        for (int g = 0; g < 3; g++) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[g]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffers[g]);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffers[g]);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 12);
        }
        // The client states are turned off again so later drawing does not read these arrays.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    }
}
