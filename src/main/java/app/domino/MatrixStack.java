/*
 * Emulates a fixed-function GL matrix stack in one float array of 32 column-major 4x4 slots, with
 * top as the float offset of the current matrix. Every operation replaces or post-multiplies the
 * current matrix in place, as GL does; push duplicates it into the next slot and pop returns to
 * the one below. The fixed-point variants convert 16.16 ints to floats and delegate to the float
 * methods. scratch holds two temporary matrices shared by multiply and rotate.
 */
package app.domino;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Matrix stack for setting and getting matrix data,
 * with fixed-point variants of its operations
 */
public class MatrixStack {

    private float[] stack;
    /**
     * Slots 0-15 receive the copy of the current matrix and slots 16-31 the incoming operand, so
     * the two never overwrite each other.
     */
    private float[] scratch;

    /**
     * Float offset into stack, always a multiple of 16 and 0 after construction.
     */
    private int top;

    public MatrixStack() {
        allocate(32);
    }

    private void movePointer(int i) {
        top += i * 16;
    }

    private void allocate(int items) {
        // 16 per matrix
        stack = new float[items * 16];
        scratch = new float[32];

        // top is still 0 here, so slot 0 starts as identity.
        loadIdentity();
    }

    /**
     * amount counts matrices. With 32 slots (512 floats) and top at 496, push checks 496 + 16 + 16
     * = 528 > 512 and throws overflow; pop at top 0 checks -16 < 0 and throws underflow.
     */
    private void checkBounds(int amount) {
        if (top + amount * 16 < 0) {
            throw new IllegalArgumentException("stack underflow");
        }

        if (top + amount * 16 + 16 > stack.length) {
            throw new IllegalArgumentException("stack overflow");
        }
    }

    public void getMatrix(float[] m, int offset) {
        System.arraycopy(stack, top, m, offset, 16);
    }

    public void frustum(float left, float right, float bottom, float top2, float zNear, float zFar) {
        Matrix.frustumM(stack, top, left, right, bottom, top2, zNear, zFar);
    }

    public void frustumFixed(int left, int right, int bottom, int top, int zNear, int zFar) {
        frustum(fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom), fixedToFloat(top),
                fixedToFloat(zNear), fixedToFloat(zFar));
    }

    public void loadIdentity() {
        Matrix.setIdentityM(stack, top);
    }

    public void loadBuffer(FloatBuffer buf) {
        // Reads 16 floats from the buffer's current position and advances it.
        buf.get(stack, top, 16);
    }

    public void load(float[] m, int offset) {
        System.arraycopy(m, offset, stack, top, 16);
    }

    public void loadFixedBuffer(IntBuffer buf) {
        for (int i = 0; i < 16; i++) {
            stack[top + i] = fixedToFloat(buf.get());
        }
    }

    public void loadFixed(int[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            stack[top + i] = fixedToFloat(m[offset + i]);
        }
    }

    public void multiplyBuffer(FloatBuffer buf) {
        // The operand must go into the upper half, because multiply copies the current matrix into
        // scratch 0-15.
        buf.get(scratch, 16, 16);
        multiply(scratch, 16);
    }

    public void multiply(float[] m, int offset) {
        // The current matrix is copied out first because multiplyMM must not write into one of its
        // inputs; the result is current * m.
        System.arraycopy(stack, top, scratch, 0, 16);
        Matrix.multiplyMM(stack, top, scratch, 0, m, offset);
    }

    public void multiplyFixedBuffer(IntBuffer buf) {
        for (int i = 0; i < 16; i++) {
            scratch[i + 16] = fixedToFloat(buf.get());
        }
        multiply(scratch, 16);
    }

    public void multiplyFixed(int[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            scratch[i + 16] = fixedToFloat(m[offset + i]);
        }
        multiply(scratch, 16);
    }

    public void ortho(float left, float right, float bottom, float top2, float zNear, float zFar) {
        Matrix.orthoM(stack, top, left, right, bottom, top2, zNear, zFar);
    }

    public void orthoFixed(int left, int right, int bottom, int top, int zNear, int zFar) {
        ortho(fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom), fixedToFloat(top),
                fixedToFloat(zNear), fixedToFloat(zFar));
    }

    public void pop() {
        checkBounds(-1);
        movePointer(-1);
    }

    public void push() {
        checkBounds(1);
        // The new slot starts as a copy, so later changes edit only it and pop restores the
        // previous matrix.
        System.arraycopy(stack, top, stack, top + 16, 16);
        movePointer(1);
    }

    public void rotate(float angle, float x, float y, float z) {
        // setRotateM takes degrees; the result is current * rotation.
        Matrix.setRotateM(scratch, 0, angle, x, y, z);
        System.arraycopy(stack, top, scratch, 16, 16);
        Matrix.multiplyMM(stack, top, scratch, 16, scratch, 0);
    }

    public void rotateFixed(int angle, int x, int y, int z) {
        rotate(fixedToFloat(angle), fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(stack, top, x, y, z);
    }

    public void scaleFixed(int x, int y, int z) {
        scale(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(stack, top, x, y, z);
    }

    public void translateFixed(int x, int y, int z) {
        translate(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
    }

    private float fixedToFloat(int val) {
        // 16.16 fixed point: 65536 gives 1.0f and 32768 gives 0.5f.
        return val * (1.0f / 65536.0f);
    }
}
