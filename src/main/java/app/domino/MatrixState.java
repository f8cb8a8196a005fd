package app.domino;

import javax.microedition.khronos.opengles.GL10;

public class MatrixState {
    public float[] modelView = new float[16];
    public float[] projection = new float[16];

    /**
     * gl must be a GLWrapper, otherwise the cast throws ClassCastException.
     */
    private void applyMatrix(GL10 gl, int matrix, float[] m) {
        ((GLWrapper) gl).glMatrixMode(matrix);
        ((GLWrapper) gl).loadMatrix(m, 0);
    }

    public void applyModelView(GL10 gl) {
        applyMatrix(gl, GL10.GL_MODELVIEW, modelView);
    }

    public void applyProjection(GL10 gl) {
        applyMatrix(gl, GL10.GL_PROJECTION, projection);
    }

    /**
     * Loads projection first, so the GL matrix mode is left at GL_MODELVIEW.
     */
    public void apply(GL10 gl) {
        applyProjection(gl);
        applyModelView(gl);
    }
}
