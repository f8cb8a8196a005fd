package app.domino;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Passes every call to the wrapped GL and keeps its own copy of the modelview, projection and
 * texture matrices, so MatrixState can read them back. GLSurfaceView wraps its GL with it through
 * setGLWrapper. GL is named beside GL10 for hosts that load the two apart (Robolectric loads GL
 * in its sandbox and GL10 outside it), where wrap must still return a GL.
 */
public class GLWrapper implements GL10, GL {
    private final GL10 gl;
    private final MatrixStack modelView = new MatrixStack(), projection = new MatrixStack(), texture = new MatrixStack();
    /**
     * The stack that glMatrixMode selected; GL starts in modelview mode.
     */
    private MatrixStack current = modelView;

    public GLWrapper(GL gl) {
        this.gl = (GL10) gl;
    }

    /**
     * Copies the current mode's top matrix into m at offset.
     */
    public void loadMatrix(float[] m, int offset) {
        current.getMatrix(m, offset);
    }

    public void glActiveTexture(int i) {gl.glActiveTexture(i);}
    public void glAlphaFunc(int i, float f) {gl.glAlphaFunc(i, f);}
    public void glAlphaFuncx(int i1, int i2) {gl.glAlphaFuncx(i1, i2);}
    public void glBindTexture(int i1, int i2) {gl.glBindTexture(i1, i2);}
    public void glBlendFunc(int i1, int i2) {gl.glBlendFunc(i1, i2);}
    public void glClear(int i) {gl.glClear(i);}
    public void glClearColor(float f1, float f2, float f3, float f4) {gl.glClearColor(f1, f2, f3, f4);}
    public void glClearColorx(int i1, int i2, int i3, int i4) {gl.glClearColorx(i1, i2, i3, i4);}
    public void glClearDepthf(float f) {gl.glClearDepthf(f);}
    public void glClearDepthx(int i) {gl.glClearDepthx(i);}
    public void glClearStencil(int i) {gl.glClearStencil(i);}
    public void glClientActiveTexture(int i) {gl.glClientActiveTexture(i);}
    public void glColor4f(float f1, float f2, float f3, float f4) {gl.glColor4f(f1, f2, f3, f4);}
    public void glColor4x(int i1, int i2, int i3, int i4) {gl.glColor4x(i1, i2, i3, i4);}
    public void glColorMask(boolean b1, boolean b2, boolean b3, boolean b4) {gl.glColorMask(b1, b2, b3, b4);}
    public void glColorPointer(int i1, int i2, int i3, Buffer buffer) {gl.glColorPointer(i1, i2, i3, buffer);}
    public void glCompressedTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, Buffer buffer) {gl.glCompressedTexImage2D(i1, i2, i3, i4, i5, i6, i7, buffer);}
    public void glCompressedTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {gl.glCompressedTexSubImage2D(i1, i2, i3, i4, i5, i6, i7, i8, buffer);}
    public void glCopyTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {gl.glCopyTexImage2D(i1, i2, i3, i4, i5, i6, i7, i8);}
    public void glCopyTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {gl.glCopyTexSubImage2D(i1, i2, i3, i4, i5, i6, i7, i8);}
    public void glCullFace(int i) {gl.glCullFace(i);}
    public void glDeleteTextures(int i1, int[] array, int i2) {gl.glDeleteTextures(i1, array, i2);}
    public void glDeleteTextures(int i, IntBuffer buffer) {gl.glDeleteTextures(i, buffer);}
    public void glDepthFunc(int i) {gl.glDepthFunc(i);}
    public void glDepthMask(boolean b) {gl.glDepthMask(b);}
    public void glDepthRangef(float f1, float f2) {gl.glDepthRangef(f1, f2);}
    public void glDepthRangex(int i1, int i2) {gl.glDepthRangex(i1, i2);}
    public void glDisable(int i) {gl.glDisable(i);}
    public void glDisableClientState(int i) {gl.glDisableClientState(i);}
    public void glDrawArrays(int i1, int i2, int i3) {gl.glDrawArrays(i1, i2, i3);}
    public void glDrawElements(int i1, int i2, int i3, Buffer buffer) {gl.glDrawElements(i1, i2, i3, buffer);}
    public void glEnable(int i) {gl.glEnable(i);}
    public void glEnableClientState(int i) {gl.glEnableClientState(i);}
    public void glFinish() {gl.glFinish();}
    public void glFlush() {gl.glFlush();}
    public void glFogf(int i, float f) {gl.glFogf(i, f);}
    public void glFogfv(int i1, float[] array, int i2) {gl.glFogfv(i1, array, i2);}
    public void glFogfv(int i, FloatBuffer buffer) {gl.glFogfv(i, buffer);}
    public void glFogx(int i1, int i2) {gl.glFogx(i1, i2);}
    public void glFogxv(int i1, int[] array, int i2) {gl.glFogxv(i1, array, i2);}
    public void glFogxv(int i, IntBuffer buffer) {gl.glFogxv(i, buffer);}
    public void glFrontFace(int i) {gl.glFrontFace(i);}
    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {gl.glFrustumf(left, right, bottom, top, near, far); current.frustum(left, right, bottom, top, near, far);}
    public void glFrustumx(int left, int right, int bottom, int top, int near, int far) {gl.glFrustumx(left, right, bottom, top, near, far); current.frustumFixed(left, right, bottom, top, near, far);}
    public void glGenTextures(int i1, int[] array, int i2) {gl.glGenTextures(i1, array, i2);}
    public void glGenTextures(int i, IntBuffer buffer) {gl.glGenTextures(i, buffer);}
    public int glGetError() {return gl.glGetError();}
    public void glGetIntegerv(int i1, int[] array, int i2) {gl.glGetIntegerv(i1, array, i2);}
    public void glGetIntegerv(int i, IntBuffer buffer) {gl.glGetIntegerv(i, buffer);}
    public String glGetString(int i) {return gl.glGetString(i);}
    public void glHint(int i1, int i2) {gl.glHint(i1, i2);}
    public void glLightModelf(int i, float f) {gl.glLightModelf(i, f);}
    public void glLightModelfv(int i1, float[] array, int i2) {gl.glLightModelfv(i1, array, i2);}
    public void glLightModelfv(int i, FloatBuffer buffer) {gl.glLightModelfv(i, buffer);}
    public void glLightModelx(int i1, int i2) {gl.glLightModelx(i1, i2);}
    public void glLightModelxv(int i1, int[] array, int i2) {gl.glLightModelxv(i1, array, i2);}
    public void glLightModelxv(int i, IntBuffer buffer) {gl.glLightModelxv(i, buffer);}
    public void glLightf(int i1, int i2, float f) {gl.glLightf(i1, i2, f);}
    public void glLightfv(int i1, int i2, float[] array, int i3) {gl.glLightfv(i1, i2, array, i3);}
    public void glLightfv(int i1, int i2, FloatBuffer buffer) {gl.glLightfv(i1, i2, buffer);}
    public void glLightx(int i1, int i2, int i3) {gl.glLightx(i1, i2, i3);}
    public void glLightxv(int i1, int i2, int[] array, int i3) {gl.glLightxv(i1, i2, array, i3);}
    public void glLightxv(int i1, int i2, IntBuffer buffer) {gl.glLightxv(i1, i2, buffer);}
    public void glLineWidth(float f) {gl.glLineWidth(f);}
    public void glLineWidthx(int i) {gl.glLineWidthx(i);}
    public void glLoadIdentity() {gl.glLoadIdentity(); current.loadIdentity();}
    public void glLoadMatrixf(float[] m, int offset) {gl.glLoadMatrixf(m, offset); current.load(m, offset);}
    public void glLoadMatrixf(FloatBuffer m) {int position = m.position(); current.loadBuffer(m); m.position(position); gl.glLoadMatrixf(m);}
    public void glLoadMatrixx(int[] m, int offset) {gl.glLoadMatrixx(m, offset); current.loadFixed(m, offset);}
    public void glLoadMatrixx(IntBuffer m) {int position = m.position(); current.loadFixedBuffer(m); m.position(position); gl.glLoadMatrixx(m);}
    public void glLogicOp(int i) {gl.glLogicOp(i);}
    public void glMaterialf(int i1, int i2, float f) {gl.glMaterialf(i1, i2, f);}
    public void glMaterialfv(int i1, int i2, float[] array, int i3) {gl.glMaterialfv(i1, i2, array, i3);}
    public void glMaterialfv(int i1, int i2, FloatBuffer buffer) {gl.glMaterialfv(i1, i2, buffer);}
    public void glMaterialx(int i1, int i2, int i3) {gl.glMaterialx(i1, i2, i3);}
    public void glMaterialxv(int i1, int i2, int[] array, int i3) {gl.glMaterialxv(i1, i2, array, i3);}
    public void glMaterialxv(int i1, int i2, IntBuffer buffer) {gl.glMaterialxv(i1, i2, buffer);}
    public void glMatrixMode(int mode) {gl.glMatrixMode(mode); current = mode == GL_PROJECTION ? projection : mode == GL_TEXTURE ? texture : modelView;}
    public void glMultMatrixf(float[] m, int offset) {gl.glMultMatrixf(m, offset); current.multiply(m, offset);}
    public void glMultMatrixf(FloatBuffer m) {int position = m.position(); current.multiplyBuffer(m); m.position(position); gl.glMultMatrixf(m);}
    public void glMultMatrixx(int[] m, int offset) {gl.glMultMatrixx(m, offset); current.multiplyFixed(m, offset);}
    public void glMultMatrixx(IntBuffer m) {int position = m.position(); current.multiplyFixedBuffer(m); m.position(position); gl.glMultMatrixx(m);}
    public void glMultiTexCoord4f(int i, float f1, float f2, float f3, float f4) {gl.glMultiTexCoord4f(i, f1, f2, f3, f4);}
    public void glMultiTexCoord4x(int i1, int i2, int i3, int i4, int i5) {gl.glMultiTexCoord4x(i1, i2, i3, i4, i5);}
    public void glNormal3f(float f1, float f2, float f3) {gl.glNormal3f(f1, f2, f3);}
    public void glNormal3x(int i1, int i2, int i3) {gl.glNormal3x(i1, i2, i3);}
    public void glNormalPointer(int i1, int i2, Buffer buffer) {gl.glNormalPointer(i1, i2, buffer);}
    public void glOrthof(float left, float right, float bottom, float top, float near, float far) {gl.glOrthof(left, right, bottom, top, near, far); current.ortho(left, right, bottom, top, near, far);}
    public void glOrthox(int left, int right, int bottom, int top, int near, int far) {gl.glOrthox(left, right, bottom, top, near, far); current.orthoFixed(left, right, bottom, top, near, far);}
    public void glPixelStorei(int i1, int i2) {gl.glPixelStorei(i1, i2);}
    public void glPointSize(float f) {gl.glPointSize(f);}
    public void glPointSizex(int i) {gl.glPointSizex(i);}
    public void glPolygonOffset(float f1, float f2) {gl.glPolygonOffset(f1, f2);}
    public void glPolygonOffsetx(int i1, int i2) {gl.glPolygonOffsetx(i1, i2);}
    public void glPopMatrix() {gl.glPopMatrix(); current.pop();}
    public void glPushMatrix() {gl.glPushMatrix(); current.push();}
    public void glReadPixels(int i1, int i2, int i3, int i4, int i5, int i6, Buffer buffer) {gl.glReadPixels(i1, i2, i3, i4, i5, i6, buffer);}
    public void glRotatef(float angle, float x, float y, float z) {gl.glRotatef(angle, x, y, z); current.rotate(angle, x, y, z);}
    public void glRotatex(int angle, int x, int y, int z) {gl.glRotatex(angle, x, y, z); current.rotateFixed(angle, x, y, z);}
    public void glSampleCoverage(float f, boolean b) {gl.glSampleCoverage(f, b);}
    public void glSampleCoveragex(int i, boolean b) {gl.glSampleCoveragex(i, b);}
    public void glScalef(float x, float y, float z) {gl.glScalef(x, y, z); current.scale(x, y, z);}
    public void glScalex(int x, int y, int z) {gl.glScalex(x, y, z); current.scaleFixed(x, y, z);}
    public void glScissor(int i1, int i2, int i3, int i4) {gl.glScissor(i1, i2, i3, i4);}
    public void glShadeModel(int i) {gl.glShadeModel(i);}
    public void glStencilFunc(int i1, int i2, int i3) {gl.glStencilFunc(i1, i2, i3);}
    public void glStencilMask(int i) {gl.glStencilMask(i);}
    public void glStencilOp(int i1, int i2, int i3) {gl.glStencilOp(i1, i2, i3);}
    public void glTexCoordPointer(int i1, int i2, int i3, Buffer buffer) {gl.glTexCoordPointer(i1, i2, i3, buffer);}
    public void glTexEnvf(int i1, int i2, float f) {gl.glTexEnvf(i1, i2, f);}
    public void glTexEnvfv(int i1, int i2, float[] array, int i3) {gl.glTexEnvfv(i1, i2, array, i3);}
    public void glTexEnvfv(int i1, int i2, FloatBuffer buffer) {gl.glTexEnvfv(i1, i2, buffer);}
    public void glTexEnvx(int i1, int i2, int i3) {gl.glTexEnvx(i1, i2, i3);}
    public void glTexEnvxv(int i1, int i2, int[] array, int i3) {gl.glTexEnvxv(i1, i2, array, i3);}
    public void glTexEnvxv(int i1, int i2, IntBuffer buffer) {gl.glTexEnvxv(i1, i2, buffer);}
    public void glTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {gl.glTexImage2D(i1, i2, i3, i4, i5, i6, i7, i8, buffer);}
    public void glTexParameterf(int i1, int i2, float f) {gl.glTexParameterf(i1, i2, f);}
    public void glTexParameterx(int i1, int i2, int i3) {gl.glTexParameterx(i1, i2, i3);}
    public void glTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {gl.glTexSubImage2D(i1, i2, i3, i4, i5, i6, i7, i8, buffer);}
    public void glTranslatef(float x, float y, float z) {gl.glTranslatef(x, y, z); current.translate(x, y, z);}
    public void glTranslatex(int x, int y, int z) {gl.glTranslatex(x, y, z); current.translateFixed(x, y, z);}
    public void glVertexPointer(int i1, int i2, int i3, Buffer buffer) {gl.glVertexPointer(i1, i2, i3, buffer);}
    public void glViewport(int i1, int i2, int i3, int i4) {gl.glViewport(i1, i2, i3, i4);}
}
