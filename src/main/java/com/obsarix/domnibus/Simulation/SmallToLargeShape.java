/*
 * Draws four domino bodies of fixed sizes as one GLDrawable and forwards load, setColor and draw
 * to each of them. The static dimensions feed both the bodies, built in the constructor, and
 * offsetOf. draw uses offsetOf to place each set with a translation, and getVertices uses it to
 * move each set's points to where draw shows them. drawTransformed takes caller matrices instead
 * of those offsets. All four bodies must be loaded before any drawing.
 */
package com.obsarix.domnibus.Simulation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.domino.AppUtils;
import app.render.GLDrawable;
import app.render.DominoBody;

import javax.vecmath.Vector3f;

/**
 * Draws four domino sets side by side along x, each drawn with its own translation or supplied
 * matrix, in SMALLEST to LARGEST order.
 */
public class SmallToLargeShape implements GLDrawable {
    /**
     * Names the four sets for offsetOf; its order matches the order of every draw and of the
     * points getVertices returns.
     */
    public enum DominoSize {
        SMALLEST, SMALLER, LARGER, LARGEST;
    }
    /**
     * The same scale is given to every body and to offsetOf, so the offsets grow with the bodies,
     * e.g. doubling it doubles both.
     */
    private float scale;

    private DominoBody smallestSet;
    private DominoBody smallerSet;
    private DominoBody largerSet;
    private DominoBody largestSet;

    /**
     * The dimensions are read when the constructor builds the bodies and again on every offsetOf
     * call, so changing one after construction moves a set without resizing it.
     */
    public static float smallestWidth=1.27f;
    public static float smallestHeight=10.16f;
    public static float smallestDepth=4.445f;

    public static float smallerWidth=1.27f;
    public static float smallerHeight=15.24f;
    public static float smallerDepth=6.985f;

    /**
     * Widths come in pairs: SMALLER shares SMALLEST's width and LARGEST shares LARGER's. Only
     * smallestWidth sets the x spacing.
     */
    public static float largerWidth=1.905f;
    public static float largerHeight=20.0025f;
    public static float largerDepth=9.525f;

    public static float largestWidth=1.905f;
    public static float largestHeight=30.1625f;
    public static float largestDepth=13.97f;

    /**
     * The same scale is passed to each body and also kept for the offsets computed in draw and
     * getVertices.
     */
    public SmallToLargeShape(float scale) {
        // Each body gets its own width, height and depth at the same scale.
        smallestSet=new DominoBody(scale,smallestWidth,smallestHeight,smallestDepth);
        smallerSet=new DominoBody(scale,smallerWidth,smallerHeight,smallerDepth);
        largerSet=new DominoBody(scale,largerWidth,largerHeight,largerDepth);
        largestSet=new DominoBody(scale,largestWidth,largestHeight,largestDepth);
        this.scale=scale;
    }

    // horizontal spacing of every set is based on the smallest domino width
    public static Vector3f offsetOf(DominoSize size,float scale)
    {
        // x is spaced five smallest widths apart and symmetric about 0. At scale 1 that is -9.525,
        // -3.175, 3.175 and 9.525. y is half the set's own height, e.g. 15.08125 for LARGEST.
        switch(size) {
            case SMALLEST:
                return new Vector3f(-7.5f*smallestWidth*scale,smallestHeight*scale/2f,0);
            case SMALLER:
                return new Vector3f(-2.5f*smallestWidth*scale,smallerHeight*scale/2f,0);
            case LARGER:
                return new Vector3f(2.5f*smallestWidth*scale,largerHeight*scale/2f,0);
            case LARGEST:
                return new Vector3f(7.5f*smallestWidth*scale,largestHeight*scale/2f,0);
        }
        // Reached for no enum constant. A null size throws NullPointerException at the switch
        // instead.
        return new Vector3f(0,0,0);
    }

    @Override
    public void load(GL10 gl, Context context) {
        // Every body is loaded in turn, since a body's draw uses GL state that only its own load
        // creates.
        smallestSet.load(gl,context);
        smallerSet.load(gl,context);
        largerSet.load(gl,context);
        largestSet.load(gl,context);

    }

    @Override
    public void drawTransformed(GL10 gl, List<float[]> objectMatrix) {
        // objectMatrix needs at least four 4x4 column-major matrices in SMALLEST, SMALLER, LARGER,
        // LARGEST order; fewer throws IndexOutOfBoundsException. Each push/pop pair stops one
        // matrix compounding onto the next set.
        gl.glPushMatrix();
        gl.glMultMatrixf(objectMatrix.get(0),0);
        smallestSet.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glMultMatrixf(objectMatrix.get(1),0);
        smallerSet.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glMultMatrixf(objectMatrix.get(2),0);
        largerSet.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glMultMatrixf(objectMatrix.get(3),0);
        largestSet.draw(gl);
        gl.glPopMatrix();
    }

    @Override
    public void setColor(int color) {
        // One color goes to all four sets; this class cannot color them separately.
        smallestSet.setColor(color);
        smallerSet.setColor(color);
        largerSet.setColor(color);
        largestSet.setColor(color);
    }

    @Override
    public void draw(GL10 gl)
    {
        // Same layout as drawTransformed, but uses the fixed offsetOf positions instead of caller
        // matrices.
        Vector3f smallestOffset=offsetOf(DominoSize.SMALLEST,scale);
        // Pushing before the translation and popping after it keeps each set's offset from adding
        // to the next set's.
        gl.glPushMatrix();
        gl.glTranslatef(smallestOffset.x,smallestOffset.y,smallestOffset.z);
        smallestSet.draw(gl);
        gl.glPopMatrix();

        Vector3f smallerOffset=offsetOf(DominoSize.SMALLER,scale);
        gl.glPushMatrix();
        // At scale 2, SMALLER is translated to (-6.35, 15.24, 0): x = -2.5 * 1.27 * 2 and y =
        // 15.24 * 2 / 2.
        gl.glTranslatef(smallerOffset.x,smallerOffset.y,smallerOffset.z);
        smallerSet.draw(gl);
        gl.glPopMatrix();

        Vector3f largerOffset=offsetOf(DominoSize.LARGER,scale);
        gl.glPushMatrix();
        gl.glTranslatef(largerOffset.x,largerOffset.y,largerOffset.z);
        largerSet.draw(gl);
        gl.glPopMatrix();

        Vector3f largestOffset=offsetOf(DominoSize.LARGEST,scale);
        gl.glPushMatrix();
        gl.glTranslatef(largestOffset.x,largestOffset.y,largestOffset.z);
        largestSet.draw(gl);
        gl.glPopMatrix();
    }

    /**
     * Collects the points of all four sets, moved by the same offsets draw uses, into one list in
     * SMALLEST to LARGEST order, and returns what AppUtils.distinctVectors makes of that list.
     */
    public List<Vector3f> getVertices()
    {
        // 32 is only the initial capacity; the list grows as needed.
        List<Vector3f> list=new ArrayList<Vector3f>(32);
        // smallest set
        List<Vector3f> smallest=smallestSet.getPoints();
        // Uses the same offsets as draw, so the returned vectors line up with what is rendered.
        Vector3f smallestOffset=offsetOf(DominoSize.SMALLEST,scale);
        // Each point gets its set's offset, e.g. a SMALLEST point at the origin ends up at
        // (-9.525, 5.08, 0) at scale 1.
        for (Vector3f v:smallest)
            AppUtils.addToVector(v,smallestOffset);
        list.addAll(smallest);
        // smaller set
        List<Vector3f> smaller=smallerSet.getPoints();
        Vector3f smallerOffset=offsetOf(DominoSize.SMALLER,scale);
        for (Vector3f v:smaller)
            AppUtils.addToVector(v,smallerOffset);
        list.addAll(smaller);
        // larger set
        List<Vector3f> larger=largerSet.getPoints();
        Vector3f largerOffset=offsetOf(DominoSize.LARGER,scale);
        for (Vector3f v:larger)
            AppUtils.addToVector(v,largerOffset);
        list.addAll(larger);
        // largest set
        List<Vector3f> largest=largestSet.getPoints();
        Vector3f largestOffset=offsetOf(DominoSize.LARGEST,scale);
        for (Vector3f v:largest)
            AppUtils.addToVector(v,largestOffset);
        list.addAll(largest);
        return AppUtils.distinctVectors(list);
    }

}
