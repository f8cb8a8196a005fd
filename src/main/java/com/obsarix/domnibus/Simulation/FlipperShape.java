/*
 * Builds a flipper trick from three boxes, a base, a thin upright stalk and a flat flipper, each a
 * DominoBody sized from fixed dimensions times one scale factor. partOffset gives each part's
 * centre height above the shape's origin, and draw and getVertices use it to place parts. draw
 * renders the shape at rest, while drawTransformed takes two matrices, the first for base and
 * stalk together and the second for the flipper alone, so the two can move separately. setColor
 * and load are passed to all three models.
 */
package com.obsarix.domnibus.Simulation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import javax.vecmath.Vector3f;

import app.domino.AppUtils;

import app.render.DominoBody;
import app.render.GLDrawable;

public class FlipperShape implements GLDrawable {

    /**
     * Unscaled sizes, multiplied by scale in the constructor and in partOffset; being static and
     * non-final, a change affects every later shape and offset.
     */
    public static float baseWidth = 4.445F;
    public static float baseHeight = 1.27F;
    public static float baseDepth = 8.89F;

    public static float stalkWidth = 0.3175F, stalkHeight = 6.0325F, stalkDepth = 0.3175F;


    public static float flipperWidth = 13.97F, flipperHeight = 3.175F, flipperDepth = 0.9525F;


    public enum Part {
        BASE, STALK, FLIPPER;
    }

    private DominoBody baseModel, stalkModel, flipperModel;

    /**
     * Builds the base, stalk and flipper models at the given scale
     */
    public FlipperShape(float scale) {
        baseModel = new DominoBody(scale, baseWidth, baseHeight, baseDepth);
        stalkModel = new DominoBody(scale, stalkWidth, stalkHeight, stalkDepth);
        flipperModel = new DominoBody(scale, flipperWidth, flipperHeight, flipperDepth);
        this.scale = scale;
    }



    private float scale;



    /**
     * Centre heights at scale 1: base 1.27/2 = 0.635, stalk 6.0325/2 = 3.01625, flipper 1.27 +
     * 1.27 + 3.175/2 = 4.1275, which leaves a 1.27 gap above the base top.
     */
    public static Vector3f partOffset(Part part, float scale) {
        switch (part) {
            case BASE :
                return new Vector3f(0F, (FlipperShape.baseHeight / 2.0F) * scale, 0F);
            case STALK :
                return new Vector3f(0F, (FlipperShape.stalkHeight / 2.0F) * scale, 0F);
            case FLIPPER :
                return new Vector3f(0F, ((FlipperShape.baseHeight + 1.27F + (FlipperShape.flipperHeight / 2.0F))) * scale,
                0F);
        }
        return new Vector3f(0, 0, 0);
    }

    /**
     * Loads the models of the three flipper parts
     * @param gl OpenGL reference
     * @param context Android context
     */
    @Override
    public void load(GL10 gl, Context context) {
        baseModel.load(gl, context);
        stalkModel.load(gl, context);
        flipperModel.load(gl, context);
    }


    @Override
    public void drawTransformed(GL10 gl, List<float[]> matrices) {
        // Draws on board and calc new stalk position
        gl.glPushMatrix();
        // Matrix 0 places the base centre, so the stalk is moved by its offset minus the base
        // offset; at scale 1 that is 3.01625 - 0.635 = 2.38125 above the base centre.
        gl.glMultMatrixf(matrices.get(0), 0);
        baseModel.draw(gl);
        Vector3f stalkOrigin = partOffset(Part.STALK, scale);
        Vector3f baseModelOffset = partOffset(Part.BASE, scale);
        // Stalk is placed relative to the base's transformed position
        baseModelOffset.negate();
        Vector3f stalkPos = AppUtils.addVectors(stalkOrigin, baseModelOffset);
        gl.glTranslatef(stalkPos.x, stalkPos.y, stalkPos.z);
        stalkModel.draw(gl);
        // Popping here keeps matrix 0 from being multiplied into the flipper's transform.
        gl.glPopMatrix();

        gl.glPushMatrix();
        // No partOffset is added, so the flipper sits wherever matrix 1 alone puts it.
        gl.glMultMatrixf(matrices.get(1), 0);
        flipperModel.draw(gl);
        gl.glPopMatrix();

    }


    @Override
    public void setColor(int color) {
        baseModel.setColor(color);
        stalkModel.setColor(color);
        flipperModel.setColor(color);
    }

    @Override
    public void draw(GL10 gl) {

        // Draws base
        Vector3f baseOffset = partOffset(Part.BASE, scale);
        // Each part gets its own push and pop so its translation doesn't add to the next part's.
        gl.glPushMatrix();
        gl.glTranslatef(baseOffset.x, baseOffset.y, baseOffset.z);
        baseModel.draw(gl);
        gl.glPopMatrix();

        // Draws stalk
        Vector3f stalkPos = partOffset(Part.STALK, scale);
        gl.glPushMatrix();
        gl.glTranslatef(stalkPos.x, stalkPos.y, stalkPos.z);
        stalkModel.draw(gl);
        gl.glPopMatrix();

        // Draws flipper
        Vector3f flipperPos = partOffset(Part.FLIPPER, scale);
        gl.glPushMatrix();
        gl.glTranslatef(flipperPos.x, flipperPos.y, flipperPos.z);
        flipperModel.draw(gl);
        gl.glPopMatrix();

    }

    /**
     * Moves each model's points by its part offset into shape coordinates, joins all three lists
     * and removes duplicate points with distinctVectors.
     */
    public List<Vector3f> getVertices() {
        List<Vector3f> total = new ArrayList<>(24);
        List<Vector3f> baseVec = baseModel.getPoints();
        Vector3f baseVecOffset = FlipperShape.partOffset(FlipperShape.Part.BASE, scale);

        // The return value isn't used, so the shift relies on addToVector changing vec itself.
        for (Vector3f vec : baseVec)
            AppUtils.addToVector(vec, baseVecOffset);

        total.addAll(baseVec);

        List<Vector3f> stalkVec = stalkModel.getPoints();
        Vector3f stalkVecOffset = FlipperShape.partOffset(FlipperShape.Part.STALK, scale);

        for (Vector3f vec : stalkVec)
            AppUtils.addToVector(vec, stalkVecOffset);

        total.addAll(stalkVec);

        List<Vector3f> flipperVec = flipperModel.getPoints();
        Vector3f flipperVecOffset = FlipperShape.partOffset(FlipperShape.Part.FLIPPER, scale);

        for (Vector3f vec : flipperVec)
            AppUtils.addToVector(vec, flipperVecOffset);

        total.addAll(flipperVec);

        return AppUtils.distinctVectors(total);
    }


}
