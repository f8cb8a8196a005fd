// Stand-in for the device's OpenGL ES 1.x driver, the GL10 that EGL hands GLSurfaceView's thread.
// Robolectric has no GL, so every call does nothing: nothing is drawn, glGetError reports no error
// and glGetString an empty string. Launch drives the renderer with it. GL is named beside GL10
// because Robolectric loads GL in its sandbox but GL10 outside it, so only then is this a GL to
// GLSurfaceView's GLWrapper.
package com.google.android.gles_jni;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class NoOpGL10 implements GL10, GL {
    public void glActiveTexture(int i) {}
    public void glAlphaFunc(int i, float f) {}
    public void glAlphaFuncx(int i1, int i2) {}
    public void glBindTexture(int i1, int i2) {}
    public void glBlendFunc(int i1, int i2) {}
    public void glClear(int i) {}
    public void glClearColor(float f1, float f2, float f3, float f4) {}
    public void glClearColorx(int i1, int i2, int i3, int i4) {}
    public void glClearDepthf(float f) {}
    public void glClearDepthx(int i) {}
    public void glClearStencil(int i) {}
    public void glClientActiveTexture(int i) {}
    public void glColor4f(float f1, float f2, float f3, float f4) {}
    public void glColor4x(int i1, int i2, int i3, int i4) {}
    public void glColorMask(boolean b1, boolean b2, boolean b3, boolean b4) {}
    public void glColorPointer(int i1, int i2, int i3, Buffer buffer) {}
    public void glCompressedTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, Buffer buffer) {}
    public void glCompressedTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {}
    public void glCopyTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {}
    public void glCopyTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {}
    public void glCullFace(int i) {}
    public void glDeleteTextures(int i1, int[] array, int i2) {}
    public void glDeleteTextures(int i, IntBuffer buffer) {}
    public void glDepthFunc(int i) {}
    public void glDepthMask(boolean b) {}
    public void glDepthRangef(float f1, float f2) {}
    public void glDepthRangex(int i1, int i2) {}
    public void glDisable(int i) {}
    public void glDisableClientState(int i) {}
    public void glDrawArrays(int i1, int i2, int i3) {}
    public void glDrawElements(int i1, int i2, int i3, Buffer buffer) {}
    public void glEnable(int i) {}
    public void glEnableClientState(int i) {}
    public void glFinish() {}
    public void glFlush() {}
    public void glFogf(int i, float f) {}
    public void glFogfv(int i1, float[] array, int i2) {}
    public void glFogfv(int i, FloatBuffer buffer) {}
    public void glFogx(int i1, int i2) {}
    public void glFogxv(int i1, int[] array, int i2) {}
    public void glFogxv(int i, IntBuffer buffer) {}
    public void glFrontFace(int i) {}
    public void glFrustumf(float f1, float f2, float f3, float f4, float f5, float f6) {}
    public void glFrustumx(int i1, int i2, int i3, int i4, int i5, int i6) {}
    public void glGenTextures(int i1, int[] array, int i2) {}
    public void glGenTextures(int i, IntBuffer buffer) {}
    public int glGetError() {return 0;}
    public void glGetIntegerv(int i1, int[] array, int i2) {}
    public void glGetIntegerv(int i, IntBuffer buffer) {}
    public String glGetString(int i) {return "";}
    public void glHint(int i1, int i2) {}
    public void glLightModelf(int i, float f) {}
    public void glLightModelfv(int i1, float[] array, int i2) {}
    public void glLightModelfv(int i, FloatBuffer buffer) {}
    public void glLightModelx(int i1, int i2) {}
    public void glLightModelxv(int i1, int[] array, int i2) {}
    public void glLightModelxv(int i, IntBuffer buffer) {}
    public void glLightf(int i1, int i2, float f) {}
    public void glLightfv(int i1, int i2, float[] array, int i3) {}
    public void glLightfv(int i1, int i2, FloatBuffer buffer) {}
    public void glLightx(int i1, int i2, int i3) {}
    public void glLightxv(int i1, int i2, int[] array, int i3) {}
    public void glLightxv(int i1, int i2, IntBuffer buffer) {}
    public void glLineWidth(float f) {}
    public void glLineWidthx(int i) {}
    public void glLoadIdentity() {}
    public void glLoadMatrixf(float[] array, int i) {}
    public void glLoadMatrixf(FloatBuffer buffer) {}
    public void glLoadMatrixx(int[] array, int i) {}
    public void glLoadMatrixx(IntBuffer buffer) {}
    public void glLogicOp(int i) {}
    public void glMaterialf(int i1, int i2, float f) {}
    public void glMaterialfv(int i1, int i2, float[] array, int i3) {}
    public void glMaterialfv(int i1, int i2, FloatBuffer buffer) {}
    public void glMaterialx(int i1, int i2, int i3) {}
    public void glMaterialxv(int i1, int i2, int[] array, int i3) {}
    public void glMaterialxv(int i1, int i2, IntBuffer buffer) {}
    public void glMatrixMode(int i) {}
    public void glMultMatrixf(float[] array, int i) {}
    public void glMultMatrixf(FloatBuffer buffer) {}
    public void glMultMatrixx(int[] array, int i) {}
    public void glMultMatrixx(IntBuffer buffer) {}
    public void glMultiTexCoord4f(int i, float f1, float f2, float f3, float f4) {}
    public void glMultiTexCoord4x(int i1, int i2, int i3, int i4, int i5) {}
    public void glNormal3f(float f1, float f2, float f3) {}
    public void glNormal3x(int i1, int i2, int i3) {}
    public void glNormalPointer(int i1, int i2, Buffer buffer) {}
    public void glOrthof(float f1, float f2, float f3, float f4, float f5, float f6) {}
    public void glOrthox(int i1, int i2, int i3, int i4, int i5, int i6) {}
    public void glPixelStorei(int i1, int i2) {}
    public void glPointSize(float f) {}
    public void glPointSizex(int i) {}
    public void glPolygonOffset(float f1, float f2) {}
    public void glPolygonOffsetx(int i1, int i2) {}
    public void glPopMatrix() {}
    public void glPushMatrix() {}
    public void glReadPixels(int i1, int i2, int i3, int i4, int i5, int i6, Buffer buffer) {}
    public void glRotatef(float f1, float f2, float f3, float f4) {}
    public void glRotatex(int i1, int i2, int i3, int i4) {}
    public void glSampleCoverage(float f, boolean b) {}
    public void glSampleCoveragex(int i, boolean b) {}
    public void glScalef(float f1, float f2, float f3) {}
    public void glScalex(int i1, int i2, int i3) {}
    public void glScissor(int i1, int i2, int i3, int i4) {}
    public void glShadeModel(int i) {}
    public void glStencilFunc(int i1, int i2, int i3) {}
    public void glStencilMask(int i) {}
    public void glStencilOp(int i1, int i2, int i3) {}
    public void glTexCoordPointer(int i1, int i2, int i3, Buffer buffer) {}
    public void glTexEnvf(int i1, int i2, float f) {}
    public void glTexEnvfv(int i1, int i2, float[] array, int i3) {}
    public void glTexEnvfv(int i1, int i2, FloatBuffer buffer) {}
    public void glTexEnvx(int i1, int i2, int i3) {}
    public void glTexEnvxv(int i1, int i2, int[] array, int i3) {}
    public void glTexEnvxv(int i1, int i2, IntBuffer buffer) {}
    public void glTexImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {}
    public void glTexParameterf(int i1, int i2, float f) {}
    public void glTexParameterx(int i1, int i2, int i3) {}
    public void glTexSubImage2D(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Buffer buffer) {}
    public void glTranslatef(float f1, float f2, float f3) {}
    public void glTranslatex(int i1, int i2, int i3) {}
    public void glVertexPointer(int i1, int i2, int i3, Buffer buffer) {}
    public void glViewport(int i1, int i2, int i3, int i4) {}
}
