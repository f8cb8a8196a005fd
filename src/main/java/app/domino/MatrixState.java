/*
 * Keeps float copies of the GL modelview and projection matrices, fetched through GLWrapper after
 * switching the matrix mode.
 */
package app.domino;

import javax.microedition.khronos.opengles.GL10;

public class MatrixState {
    public float[] modelView = new float[16];
    public float[] projection = new float[16];

    private void readMatrix(GL10 gl, int matrix, float[] m) {
        // Leaves the matrix mode changed; gl must be a GLWrapper, otherwise the cast throws
        // ClassCastException.
        gl.glMatrixMode(matrix);
        ((GLWrapper) gl).getMatrix(m, 0);
    }

    public void readModelView(GL10 gl) {
        readMatrix(gl, GL10.GL_MODELVIEW, modelView);
    }

    public void readProjection(GL10 gl) {
        readMatrix(gl, GL10.GL_PROJECTION, projection);
    }

    /**
     * Reads projection first, so the GL matrix mode is left at GL_MODELVIEW.
     */
    public void read(GL10 gl) {
        readProjection(gl);
        readModelView(gl);
    }
}
