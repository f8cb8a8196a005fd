/*
 * Holds one mesh in direct, native-order float buffers and draws it with one texture through GL
 * client-side arrays. The constructor supplies ten fixed vertices and normals and hands them to
 * setVertices, which scales them into the vertex buffer. load must run on the GL thread before
 * draw: it turns either the face drawable or a 1x1 bitmap of the set color into a new texture
 * whose id draw binds. The texCoords array set in the constructor is never put into a buffer, so
 * texture coordinates are sent only after setColor or setColorRgb builds them.
 */
package app.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.obsarix.domnibus.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TexturedMesh implements VertexMesh {
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    private FloatBuffer texCoordBuffer;
    private float[] vertices;
    private float[] texCoords;
    private float[] normals;
    /**
     * Receives the GL texture name from load; stays 0 until load has run.
     */
    private int[] textureIds = new int[1];
    private int drawMode;
    /**
     * True loads the face drawable; either color setter clears it so load builds a 1x1 solid
     * bitmap instead.
     */
    private boolean useResource = true;
    private int color;
    private int faceResId = R.drawable.domino_face;
    private final float scale;
    private final Context context;

    public TexturedMesh(float scale, int drawMode, Context context) {
        float[] vertices = {
                // Front face
                -1.2f, -2.4f,  0.375f,
                -1.2f,  2.4f,  0.375f,
                1.2f, -2.4f,  0.375f,
                1.2f,  2.4f,  0.375f,
                // Right face
                1.2f,  2.4f,  0.375f,
                1.2f, -2.4f, -0.375f,
                1.2f, -2.4f, -0.375f,
                1.2f,  2.4f, -0.375f,
                // Back face
                -1.2f, -2.4f, -0.375f,
                -1.2f,  2.4f, -0.375f,
        };

        texCoords = new float[] {
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f,
                1f, 0f,
                0f, 1f,
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f,
        };

        float[] normals = {
                0, 0, 1,
                0, 0, 1,
                0, 0, 1,
                0, 0, 1,

                0, 0, 1,
                0, 0, -1,
                0, 0, -1,
                0, 0, -1,

                0, 0, -1,
                0, 0, -1,
        };

        // context and scale must be assigned before setVertices, which multiplies by scale and may
        // show a Toast using context.
        this.context = context;
        this.scale = scale;
        this.drawMode = drawMode;
        setVertices(vertices, false, normals);
    }

    private DisplayMetrics getDisplayMetrics(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The cast requires an Activity; any other Context throws ClassCastException.
        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    private void buildTexCoords() {
        if (vertices == null || vertices.length == 0) { return; }
        // Two coordinates per vertex, alternating 1 and 0; e.g. 30 vertex floats give 10 vertices
        // and 20 coordinates, each pair (1, 0), which samples the same color on a 1x1 texture.
        texCoords = new float[vertices.length/3*2];
        for(int i = 0; i < texCoords.length; ++i) {
            texCoords[i] = (i % 2 == 0)? 1 : 0;
        }

        // Four bytes per float in native order; position is reset so GL reads from the start.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    @Override
    public void load(GL10 gl, Context context) {
        Bitmap bitmap;
        if (useResource) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), faceResId);
        } else {
            DisplayMetrics metrics = getDisplayMetrics(context);
            int[] colors = new int[] { color };
            // The bitmap's only pixel is the stored color int.
            bitmap = Bitmap.createBitmap(metrics, colors, 1, 1, Bitmap.Config.ARGB_8888);
        }

        // Each load generates a fresh texture name and stores it in textureIds[0].
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be recycled.
        bitmap.recycle();
    }

    @Override
    public void setColor(int color) {
        useResource = false;
        this.color = color;
        buildTexCoords();
    }

    @Override
    public void draw(GL10 gl) {

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        if (texCoordBuffer != null) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }

        if (normalBuffer != null) {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        }
        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        if (texCoordBuffer != null) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        }

        if (normalBuffer != null) {
            gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
        }
        // Vertex count is floats divided by three; e.g. 30 floats draw 10 vertices in drawMode.
        gl.glDrawArrays(drawMode, 0, vertices.length / 3);

        // Client states are disabled again so the next drawable starts with these arrays off.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if (texCoordBuffer != null) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }

        if (normalBuffer != null) {
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        }
    }

    @Override
    public void drawTransformed(GL10 gl, List<float[]> transformStack) {
        
    }

    @Override
    public void setVertices(float[] vertices, boolean useInches, float[] normals) {
        this.vertices = vertices;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);

        // When set, each float is multiplied by 2.54 before the scale is applied.
        if(useInches) {
            for (int i = 0; i < vertices.length; ++i) {
                vertexBuffer.put(i, vertexBuffer.get(i) * 2.54f);
            }
        }

        // Absolute get and put leave the position where the relative put ended, so flip sets the
        // limit to vertices.length and the position to 0.
        for(int i = 0; i < vertices.length; ++i) {
            vertexBuffer.put(i, vertexBuffer.get(i) * scale);
        }

        vertexBuffer.flip();

        // A null or empty normals array leaves any earlier normal buffer in place; draw skips
        // normals while normalBuffer is null.
        if (normals != null && normals.length != 0) {
            this.normals = normals;
            ByteBuffer normalByteBuffer = ByteBuffer.allocateDirect(normals.length * 4);
            normalByteBuffer.order(ByteOrder.nativeOrder());
            normalBuffer = normalByteBuffer.asFloatBuffer();
            normalBuffer.put(normals);
            normalBuffer.flip();
        }

        // Only a warning: the data is still stored, and an empty normals array triggers it
        // whenever vertices is not empty.
        if (normals != null && normals.length != vertices.length) {
            Toast.makeText(context, "Error, normals length (" + normals.length + ") doesn't match vertices (" + vertices.length + ")!", Toast.LENGTH_SHORT).show();
        }

    }

    // Only the first component is used as the texture color.
    public void setColorRgb(int r, int g, int b) {
        // The new color appears only after the next load rebuilds the texture.
        useResource = false;
        color = r;
        buildTexCoords();
    }
}
