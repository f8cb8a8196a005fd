/*
 * Builds a square tile on the XZ plane at y 0, with an upward normal, and draws it as one lit,
 * textured triangle strip. The constructor fills direct native-order buffers for vertices, texture
 * coordinates and normals. loadTexture creates the texture that draw binds, and scaleTexCoords
 * rewrites the coordinates so the texture repeats across the tile.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsarix.domnibus.R;

import app.domino.AppUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TileMesh {
  /**
   * Strip order is near-left, far-left, near-right, far-right: two triangles spanning -1..1 in X
   * and Z.
   */
  private static float[] quadVertices = {-1f, 0f, 1f, -1f, 0f, -1f,
      1f, 0f, 1f, 1f, 0f, -1f
  };
  /**
   * This array is static and shared, so scaleTexCoords changes it for every TileMesh that builds
   * its buffer afterwards.
   */
  private static float[] quadTexCoords = {0f, 1f, 0f, 0f, 1f, 1f,
      1f, 0f
  };
  private static float[] quadNormals = {0f, 1f, 0f, 0f, 1f, 0f,
      0f, 1f, 0f, 0f, 1f, 0f
  };
  private FloatBuffer vertexBuffer, normalBuffer;
  private FloatBuffer texCoordBuffer;
  private int[] textureIds = new int[1];
  private int textureResId = R.drawable.grid_tile;

  public TileMesh(float size) {
    // GL client arrays read direct, native-order buffers, at 4 bytes per float.
    ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
    bb.order(ByteOrder.nativeOrder());

    vertexBuffer = bb.asFloatBuffer();
    vertexBuffer.put(quadVertices);
    vertexBuffer.flip();

    // Scale vertices
    for (int i = 0; i < quadVertices.length; i++) {
      // Absolute puts scale the vertices in place and keep the position at 0; size 100 gives a 200
      // by 200 tile.
      vertexBuffer.put(i, vertexBuffer.get(i) * size);
    }

    initTexCoordBuffer();

    bb = ByteBuffer.allocateDirect(quadNormals.length * 4);
    bb.order(ByteOrder.nativeOrder());

    normalBuffer = bb.asFloatBuffer();
    normalBuffer.put(quadNormals);
    normalBuffer.flip();
  }

  private void initTexCoordBuffer() {
    ByteBuffer bb = ByteBuffer.allocateDirect(quadTexCoords.length * 4);
    bb.order(ByteOrder.nativeOrder());

    texCoordBuffer = bb.asFloatBuffer();
    texCoordBuffer.put(quadTexCoords);
    texCoordBuffer.position(0);
  }

  public void draw(GL10 gl) {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
    gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);

    // 12 floats divided by 3 gives 4 vertices.
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, quadVertices.length / 3);

    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
  }

  public void loadTexture(GL10 gl, Context context) {
    Bitmap t = BitmapFactory.decodeResource(context.getResources(), textureResId);

    // Each call makes a new texture name, which is needed again after the context is recreated.
    gl.glGenTextures(1, textureIds, 0);

    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

    // The mipmapped minifying filter samples the mipmap levels built from the bitmap by
    // uploadMipmaps below.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

    AppUtils.uploadMipmaps(t);
  }

  public void setTextureResId(int r) {
    textureResId = r;
  }

  public void scaleTexCoords(int scale) {
    // This moves the non-zero coords to 1.0
    for (int i = 0; i < quadTexCoords.length; i++) {
      // Example with scale 100: 0 stays 0 and 1 becomes 100. Resetting to 1 first means repeated
      // calls give the same result.
      if (quadTexCoords[i] != 0.0f) quadTexCoords[i] = 1.0f;
    }

    // This scales 1.0 coords up to requested tex coord scale
    // (after they were moved to 1.0 above)
    for (int i = 0; i < quadTexCoords.length; i++) {
      quadTexCoords[i] = quadTexCoords[i] * scale;
    }

    initTexCoordBuffer();
  }
}
