/*
 * Checks PhysicsWorld by building a Level by hand with row(), passing it to build, stepping the
 * simulation a fixed number of times and then reading back the transforms or pick results. The
 * boolean given to build picks the metric build (true) or the inch build (false), and the two give
 * different body counts for the same sprites. Every read or pick here happens only after build.
 * The pick test calls build twice on the same world before its second pick.
 */
package com.obsarix.domnibus.Simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.junit.Test;

import app.level.Level;
import app.model.Sprite;

public class PhysicsWorldTest {
    /** A row of upright dominoes along -z, 3 cells apart; the first tipped by tilt radians about x. */
    private static Level row(int count, double tilt, List<Sprite> sprites) {
        List<Float> floats = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each domino adds eight floats: an x, y, z position at y 2.4 and z = -3 * index, then
            // a quaternion x, y, z, w. A turn by t about x is (sin(t/2), 0, 0, cos(t/2)), so a
            // tilt of 0.35 gives about (0.174, 0, 0, 0.985). Every later domino gets the identity
            // (0, 0, 0, 1).
            float s = i == 0 ? (float) Math.sin(tilt / 2) : 0f, c = i == 0 ? (float) Math.cos(tilt / 2) : 1f;
            for (float f : new float[]{0, 0, 2.4f, -3f * i, s, 0, 0, c}) floats.add(f);
        }
        Level level = new Level(1, 0, "row", null, new Vector3f(), new Vector3f(), floats, null, sprites, new ArrayList<>());
        level.setDominoCount(count);
        level.setSpriteCount(sprites.size());
        return level;
    }

    @Test
    public void tippedFirstDominoTopplesTheRow() {
        // The check below needs every domino, the last at z = -15 included, to have fallen within
        // these 600 steps.
        PhysicsWorld physics = new PhysicsWorld(0.5f);
        physics.build(row(6, 0.35, new ArrayList<>()), false);
        for (int i = 0; i < 600; i++) physics.stepSimulation();
        // Column 1 of each matrix is the domino's up axis; its y part drops as the domino leans.
        for (float[] m : physics.getDominoTransforms()) assertTrue(m[5] < 0.8f);
    }

    @Test
    public void pickReportsTheDominoHitAndNothingOnAMiss() {
        PhysicsWorld physics = new PhysicsWorld(0.5f);
        // This is the metric build, with four upright dominoes at z = 0, -3, -6 and -9.
        physics.build(row(4, 0, new ArrayList<>()), true);
        List<Integer> picks = new ArrayList<>();
        // A ray straight down over z = -3 hits the second domino in the row, which pick reports as
        // 2.
        physics.pick(new Vector3f(0, 10, -3f), new Vector3f(0, -1, 0), picks::add);
        // The same origin aimed upward hits nothing, so the callback is not called and the list
        // keeps its single entry.
        physics.pick(new Vector3f(0, 10, -3f), new Vector3f(0, 1, 0), picks::add);
        assertEquals(List.of(2), picks);
        // A piece of an inch build is picked as -1 - its sprite index, as in the metric build.
        List<Sprite> starter = new ArrayList<>(List.of(new Sprite(0, 0, TrickType.FIELD_STARTER, new Vector3f(30f, 0, 0), new Quat4f(0, 0, 0, 1), 0, 1, false)));
        physics.build(row(1, 0, starter), false);
        // The lone domino stands at the origin and the starter at x = 30, and a downward ray at x
        // = 15 must hit the starter. Sprite index 0 is reported as -1 - 0 = -1.
        physics.pick(new Vector3f(15f, 10, 0), new Vector3f(0, -1, 0), picks::add);
        assertEquals(List.of(2, -1), picks);
    }

    @Test
    public void eachSpriteKindGivesOneTransformPerBody() {
        // The four kinds are placed 60 apart along x, at 60, 120, 180 and 240, so their pieces
        // start apart.
        TrickType[] kinds = {TrickType.FIELD_STARTER, TrickType.BRIDGE, TrickType.SMALL_TO_LARGE, TrickType.DIRECTION_CHANGER};
        // The same four sprites go through both builds. The inch build's body counts 1 + 1 + 4 + 2
        // add up to the 8 checked below.
        for (boolean metric : new boolean[]{false, true}) {
            List<Sprite> sprites = new ArrayList<>();
            for (int i = 0; i < kinds.length; i++)
                sprites.add(new Sprite(i, 0, kinds[i], new Vector3f(60f * (i + 1), 0, 0), new Quat4f(0, 0, 0, 1), 0, i, false));
            PhysicsWorld physics = new PhysicsWorld(0.5f);
            physics.build(row(1, 0, sprites), metric);
            // The transforms are read after 120 steps, so the hinge check covers the simulated
            // state and not only the start.
            for (int i = 0; i < 120; i++) physics.stepSimulation();
            // In the inch build the direction changer comes last with two bodies, so index 7 is
            // its flipper. Element 13 of the column-major matrix is the y translation, compared
            // with partOffset at the same 0.5 the world was built with.
            List<float[]> pieces = physics.getPieceTransforms();
            // The inch build makes 1, 1, 4 and 2 bodies, as SceneRenderer reads them; the metric
            // build (for picking) makes one per sprite.
            assertEquals(metric ? 4 : 8, pieces.size());
            // The hinge holds the direction changer's flipper up on its base.
            if (!metric) assertEquals(FlipperShape.partOffset(FlipperShape.Part.FLIPPER, 0.5f).y, pieces.get(7)[13], 0.1f);
        }
    }
}
