/*
 * Builds and runs a JBullet rigid-body scene from a Level, and exposes it for rendering and
 * picking. build creates a new dynamics world with a ground plane, then adds one box body per
 * domino and bodies for the level's sprite pieces. For pieces it uses convex hulls when metric is
 * true and box shapes, some joined by hinges, when it is false. stepSimulation advances the world
 * in fixed steps, and the two transform getters read each body's pose as a 16-float OpenGL matrix.
 * pick casts a ray and reports the hit body's user pointer: dominoes carry their index n, while
 * bodies of sprite k carry -k - 1. Nothing is simulated or pickable until build has run.
 */
package com.obsarix.domnibus.Simulation;

import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.CollisionWorld.ClosestRayResultCallback;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;

import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.HingeConstraint;

import com.bulletphysics.util.ObjectArrayList;

import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;

import app.level.Level;

import app.model.Sprite;

import app.domino.AppUtils;
import app.domino.DominoEditor;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.collision.shapes.ConvexHullShape;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.collision.shapes.CollisionShape;

import app.render.PairVisitor;
import app.render.PickListener;

import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

/**
 * Owns the dynamics world and the body arrays that build fills and that stepSimulation, pick and
 * the transform getters then read.
 */
public class PhysicsWorld
{
    /**
     * Replaced by a new world on every build call, and null until the first call, which is why
     * stepSimulation checks it.
     */
    private DiscreteDynamicsWorld world;

    /**
     * Entry n is the body of level domino n, and setUserPointer stores that same n on it.
     */
    private RigidBody[] dominoes;
    /**
     * Holds one body per sprite in the metric branch of build, and one body per unit of sprite
     * weight in the other branch.
     */
    private RigidBody[] pieces;

    /**
     * When set, it is handed the ray's start and end points after each pick.
     */
    private PairVisitor rayListener;

    /**
     * Multiplies every length, position and gravity, and the linear damping, so the whole scene
     * keeps its proportions at a different size.
     */
    private float scale;

    public PhysicsWorld(float scale)
    {
        this.scale = scale;
    }

    /**
     * Adds one box child to a compound shape. Size holds half extents, as BoxShape expects. Offset
     * is the child's centre. Both are multiplied by 2.54 when metric is false and then by scale.
     */
    private void addBox(CompoundShape container, Vector3f size, boolean metric, Vector3f offset, float scale)
    {
        if (!metric) offset = AppUtils.scaleVector(offset, 2.54f);

        offset = AppUtils.scaleVector(offset, scale);

        BoxShape shape = createBox(size, metric, scale);

        // The quaternion (0, 0, 0, 1) is the identity rotation, so every child box stays aligned
        // with the compound's axes.
        container.addChildShape(new Transform(new Matrix4f(new Quat4f(0.0f, 0.0f, 0.0f, 1.0f), offset, 1.0f)), shape);
    }

    /**
     * Builds the bridge as one convex hull. The vertices are a six-point profile in the xy plane,
     * copied at z = +0.8125 and z = -0.8125. That profile is already convex, so the hull is a
     * solid prism with a flat top from x = -2 to 2 at y = 2.5. Passing false means createMeshShape
     * applies the 2.54 factor before scale.
     */
    private CollisionShape createBridgeMesh()
    {
        CollisionShape shape = createMeshShape(
                new float[] {-5.0f, 0.0f, 0.8125f,
                        -5.0f, 0.5f, 0.8125f,
                        -2.0f, 2.5f, 0.8125f,
                        2.0f, 2.5f, 0.8125f,
                        5.0f, 0.5f, 0.8125f,
                        5.0f, 0.0f, 0.8125f,
                        -5.0f, 0.0f, -0.8125f,
                        -5.0f, 0.5f, -0.8125f,
                        -2.0f, 2.5f, -0.8125f,
                        2.0f, 2.5f, -0.8125f,
                        5.0f, 0.5f, -0.8125f,
                        5.0f, 0.0f, -0.8125f}, false);

        return shape;
    }

    /**
     * Builds the box-based bridge: four stacked steps on each side and a top slab. Each step is
     * 0.5 tall, with centres at y 0.25, 0.75, 1.25 and 1.75. Every left step ends at x = -1.25,
     * for example -3.125 + 1.875 = -1.25 for the lowest one. The slab spans x -2..2 and y
     * 2.0..2.5. Unlike the hull, this leaves an open gap between x = -1.25 and 1.25 below y = 2.
     */
    private CollisionShape createBridgeBoxes()
    {
        CompoundShape group = new CompoundShape();
        addBox(group, new Vector3f(1.875f, 0.25f, 0.8125f), false, new Vector3f(-3.125f, 0.25f, 0.0f), scale);
        addBox(group, new Vector3f(1.5f, 0.25f, 0.8125f), false, new Vector3f(-2.75f, 0.75f, 0.0f), scale);
        addBox(group, new Vector3f(1.125f, 0.25f, 0.8125f), false, new Vector3f(-2.375f, 1.25f, 0.0f), scale);
        addBox(group, new Vector3f(0.75f, 0.25f, 0.8125f), false, new Vector3f(-2.0f, 1.75f, 0.0f), scale);
        addBox(group, new Vector3f(1.875f, 0.25f, 0.8125f), false, new Vector3f(3.125f, 0.25f, 0.0f), scale);
        addBox(group, new Vector3f(1.5f, 0.25f, 0.8125f), false, new Vector3f(2.75f, 0.75f, 0.0f), scale);
        addBox(group, new Vector3f(1.125f, 0.25f, 0.8125f), false, new Vector3f(2.375f, 1.25f, 0.0f), scale);
        addBox(group, new Vector3f(0.75f, 0.25f, 0.8125f), false, new Vector3f(2.0f, 1.75f, 0.0f), scale);
        addBox(group, new Vector3f(2.0f, 0.25f, 0.8125f), false, new Vector3f(0.0f, 2.25f, 0.0f), scale);

        return group;
    }

    /**
     * Scales the vertex array in place and adds each consecutive triple as one hull point. The
     * caller's array is changed, so passing the same array twice would scale it twice. Integer
     * division drops any trailing one or two floats that do not make a full triple.
     */
    private CollisionShape createMeshShape(float vertices[], boolean metric)
    {
        // The hull starts with no points, so its extent comes only from the addPoint calls below.
        ConvexHullShape shape = new ConvexHullShape(new ObjectArrayList<>());

        if (!metric)
        {
            for (int i = 0; i < vertices.length; i++)
                vertices[i] *= 2.54f;
        }

        // Runs after the optional 2.54 factor, so a non-metric vertex of 1.0 ends up as 2.54 *
        // scale.
        for (int i = 0; i < vertices.length; i++)
        {
            vertices[i] *= scale;
        }

        // For example, with 36 floats n is 12, and point 2 is read from indices 6, 7 and 8.
        for (int i = 0, n = vertices.length / 3; i < n; i++)
        {
            shape.addPoint(new Vector3f(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]));
        }

        return shape;
    }

    /**
     * Convex hull for the direction changer, using metric coordinates, so only scale is applied.
     * It encloses an upper block spanning x ±6.985 between y 2.54 and 5.715, a point at y 6.0325,
     * and a lower block spanning z ±4.445 between y 0 and 1.27. The hull fills the space between
     * these parts.
     */
    private CollisionShape createDirectionChangerMesh()
    {
        CollisionShape shape = createMeshShape(
                new float[] {0.0f, 6.0325f, 0.0f,
                6.985f, 5.715f, 0.47625f,
                6.985f, 5.715f, -0.47625f,
                -6.985f, 5.715f, 0.47625f,
                -6.985f, 5.715f, -0.47625f,
                6.985f, 2.54f, 0.47625f,
                6.985f, 2.54f, -0.47625f,
                -6.985f, 2.54f, 0.47625f,
                -6.985f, 2.54f, -0.47625f,
                2.2225f, 1.27f, 4.445f,
                -2.2225f, 1.27f, 4.445f,
                2.2225f, 1.27f, -4.445f,
                -2.2225f, 1.27f, -4.445f,
                2.2225f, 0.0f, 4.445f,
                -2.2225f, 0.0f, 4.445f,
                2.2225f, 0.0f, -4.445f,
                -2.2225f, 0.0f, -4.445f}, true);

        return shape;
    }

    /**
     * A box-shaped hull centred on the origin, with half extents 0.238125, 2.38125 and 12.7 in
     * metric units. Its bottom face is 2.38125 below the centre, which is the lift build applies
     * to field starter positions.
     */
    private CollisionShape createFieldStarterMesh()
    {
        CollisionShape shape = createMeshShape(new float[] {0.238125f, -2.38125f, 12.7f,
                        0.238125f, -2.38125f, -12.7f,
                        -0.238125f, -2.38125f, 12.7f,
                        -0.238125f, -2.38125f, -12.7f,
                        0.238125f, 2.38125f, 12.7f,
                        0.238125f, 2.38125f, -12.7f,
                        -0.238125f, 2.38125f, 12.7f,
                        -0.238125f, 2.38125f, -12.7f}, true);

        return shape;
    }

    /**
     * Convex wedge whose end face grows from height 10.16 and half depth 2.2225 at x = -10.16 to
     * height 30.1625 and half depth 6.985 at x = 10.4775, with its base at y = 0.
     */
    private CollisionShape createSmallToLargeMesh()
    {
        CollisionShape shape = createMeshShape(
                new float[] {-10.16f, 0.0f, 2.2225f,
                        -10.16f, 0.0f, -2.2225f,
                        -10.16f, 10.16f, 2.2225f,
                        -10.16f, 10.16f, -2.2225f,
                        10.4775f, 0.0f, 6.985f,
                        10.4775f, 0.0f, -6.985f,
                        10.4775f, 30.1625f, 6.985f,
                        10.4775f, 30.1625f, -6.985f}, true);

        return shape;
    }

    /**
     * Returns one 16-float array per body, in array order, filled from the body's world transform;
     * a null array yields an empty list. The Transform is reused as scratch, but each body gets
     * its own array, so list entries do not share storage.
     */
    private List<float[]> collectTransforms(RigidBody[] components)
    {
        LinkedList<float[]> transforms = new LinkedList<>();

        Transform transform = new Transform();

        if (components != null)
        {
            for (RigidBody component : components)
            {
                float[] transformValues = new float[16];
                component.getMotionState().getWorldTransform(transform);
                transform.getOpenGLMatrix(transformValues);
                transforms.add(transformValues);
            }
        }

        return transforms;
    }

    /**
     * Returns a BoxShape whose half extents are size, multiplied by 2.54 when metric is false and
     * then by scale. For example, (1, 1, 1) with metric false and scale 2 gives (5.08, 5.08,
     * 5.08).
     */
    private BoxShape createBox(Vector3f size, boolean metric, float scale)
    {
        if (!metric)
            size = AppUtils.scaleVector(size, 2.54f);

        size = AppUtils.scaleVector(size, scale);

        return new BoxShape(new Vector3f(size));
    }

    /**
     * Pose matrices of the piece bodies, in the order of the pieces array, which differs between
     * the two build branches.
     */
    public List<float[]> getPieceTransforms()
    {
        return collectTransforms(pieces);
    }

    /**
     * Pose matrices of the domino bodies, where entry n is domino n.
     */
    public List<float[]> getDominoTransforms()
    {
        return collectTransforms(dominoes);
    }

    /**
     * Replaces the world and both body arrays with a scene built from the level. Domino data is a
     * flat float list read with a stride of DominoEditor.VALUES_PER_ENTRY: offsets 1 to 3 hold the
     * position and offsets 4 to 7 hold the rotation quaternion. Sprites become pieces. In metric
     * mode each sprite gives one hull body. Otherwise each sprite gives as many box bodies as its
     * weight, and direction changers are hinged.
     */
    public void build(Level level, boolean metric)
    {
        Float[] values = level.getFloats().toArray(new Float[level.getFloats().size()]);
        int dominoCount = level.getDominoCount();

        // The broadphase, collision configuration, dispatcher and solver are new on each call, so
        // an earlier world shares nothing with the new one.
        DbvtBroadphase broadphase = new DbvtBroadphase();
        DefaultCollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
        CollisionDispatcher dispatcher = new CollisionDispatcher(collisionConfiguration);
        SequentialImpulseConstraintSolver constraintSolver = new SequentialImpulseConstraintSolver();
        world = new DiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver, collisionConfiguration);

        // Gravity is scaled like lengths, so an object falls the same number of its own lengths
        // per second at any scale.
        world.setGravity(new Vector3f(0.0f, -9.8f * scale, 0.0f));
        Quat4f orientation;
        Vector3f position;

        Vector3f groundNormal = new Vector3f(0.0f, 1.0f, 0.0f);
        // The plane lies 1 unit along +y in its body's frame. The ground body is placed at y = -1
        // below, so the surface ends up at world y = 1 + (-1) = 0.
        StaticPlaneShape ground = new StaticPlaneShape(groundNormal, 1.0f);

        // A single box shape is shared by every domino fixture, so the inertia computed below serves
        // all of them.
        Vector3f dominoSize = new Vector3f(1.2f * scale, 2.4f * scale, 0.375f * scale);
        // These are half extents, so each domino is 2.4 by 4.8 by 0.75 times scale.
        CollisionShape dominoShape = new BoxShape(dominoSize);

        // Built in both modes, because both branches give field starters this hull.
        CollisionShape fieldStarterShape = createFieldStarterMesh();

        CollisionShape directionChangerShape = null;
        CollisionShape smallToLargeShape = null;
        CollisionShape bridgeShape = null;

        BoxShape smallestShape = null;
        BoxShape smallerShape = null;
        BoxShape largerShape = null;
        BoxShape largestShape = null;
        BoxShape flipperShape = null;
        BoxShape baseShape = null;
        CollisionShape bridgeBoxes = null;

        // Only one set of shapes is built. The variables for the other mode stay null, so each
        // branch below must use only its own shapes.
        if (metric)
        {
            bridgeShape = createBridgeMesh();
            smallToLargeShape = createSmallToLargeMesh();
            directionChangerShape = createDirectionChangerMesh();
        }
        else
        {
            bridgeBoxes = createBridgeBoxes();

            // SmallToLargeShape and FlipperShape dimensions are halved and passed with metric true,
            // so no 2.54 factor is applied, only scale.
            float halfWidth = SmallToLargeShape.smallestWidth / 2.0f;
            float halfHeight = SmallToLargeShape.smallestHeight / 2.0f;
            float halfDepth = SmallToLargeShape.smallestDepth / 2.0f;

            smallestShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);

            halfWidth = SmallToLargeShape.smallerWidth / 2.0f;
            halfHeight = SmallToLargeShape.smallerHeight / 2.0f;
            halfDepth = SmallToLargeShape.smallerDepth / 2.0f;

            smallerShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);

            halfWidth = SmallToLargeShape.largerWidth / 2.0f;
            halfHeight = SmallToLargeShape.largerHeight / 2.0f;
            halfDepth = SmallToLargeShape.largerDepth / 2.0f;

            largerShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);

            halfWidth = SmallToLargeShape.largestWidth / 2.0f;
            halfHeight = SmallToLargeShape.largestHeight / 2.0f;
            halfDepth = SmallToLargeShape.largestDepth / 2.0f;

            largestShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);

            // The base and flipper boxes become the two bodies of a direction changer, and the
            // second branch joins them with a hinge.
            halfWidth = FlipperShape.baseWidth / 2.0f;
            halfHeight = FlipperShape.baseHeight / 2.0f;
            halfDepth = FlipperShape.baseDepth / 2.0f;

            baseShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);

            halfWidth = FlipperShape.flipperWidth / 2.0f;
            halfHeight = FlipperShape.flipperHeight / 2.0f;
            halfDepth = FlipperShape.flipperDepth / 2.0f;

            flipperShape = createBox(new Vector3f(halfWidth, halfHeight, halfDepth), true, scale);
        }

        Quat4f identity = new Quat4f(0.0f, 0.0f, 0.0f, 1.0f);
        Vector3f groundOrigin = new Vector3f(0.0f, -1.0f, 0.0f);
        Matrix4f groundMatrix = new Matrix4f(identity, groundOrigin, 1.0f);
        Transform groundTransform = new Transform(groundMatrix);
        DefaultMotionState groundCollider = new DefaultMotionState(groundTransform);
        Vector3f groundInertia = new Vector3f(0.0f, 0.0f, 0.0f);
        // Mass 0 with zero inertia makes the ground a static body that gravity and collisions
        // never move.
        RigidBodyConstructionInfo groundFixture = new RigidBodyConstructionInfo(0.0f, groundCollider, ground, groundInertia);
        groundFixture.friction = 0.45f;
        RigidBody groundBody = new RigidBody(groundFixture);
        world.addRigidBody(groundBody);

        // Negating x, y and z gives the conjugate of the stored quaternion. For example, a stored
        // (0, 0, 0.7071, 0.7071) becomes (0, 0, -0.7071, 0.7071), the opposite turn about z.
        Quat4f[] orientations = new Quat4f[dominoCount];
        for (int k = 0; k < dominoCount; k++)
        {
            // Negate the vector part of each stored rotation
            float rx = -(values[k * DominoEditor.VALUES_PER_ENTRY + 4]);
            float ry = -(values[k * DominoEditor.VALUES_PER_ENTRY + 5]);
            float rz = -(values[k * DominoEditor.VALUES_PER_ENTRY + 6]);
            float rw = values[k * DominoEditor.VALUES_PER_ENTRY + 7];

            orientations[k] = new Quat4f(rx, ry, rz, rw);
        }

        DefaultMotionState[] dominoColliders = new DefaultMotionState[dominoCount];
        // Stored positions are multiplied by scale to match the scaled shapes. Offset 0 of each
        // entry is not read here.
        for (int j = 0; j < dominoCount; j++)
        {
            position = new Vector3f(values[j * DominoEditor.VALUES_PER_ENTRY + 1] * scale,
                    values[j * DominoEditor.VALUES_PER_ENTRY + 2] * scale,
                    values[j * DominoEditor.VALUES_PER_ENTRY + 3] * scale);

            orientation = orientations[j];
            Matrix4f dominoMatrix = new Matrix4f(orientation, position, 1.0f);
            Transform dominoTransform = new Transform(dominoMatrix);
            dominoColliders[j] = new DefaultMotionState(dominoTransform);
        }

        // Every domino has the same mass and the same shared shape, so one inertia vector is
        // computed and passed to every fixture.
        Vector3f dominoInertia = new Vector3f(0.0f, 0.0f, 0.0f);
        float dominoMass = 0.0085f;
        dominoShape.calculateLocalInertia(dominoMass, dominoInertia);

        RigidBodyConstructionInfo[] dominoFixtures = new RigidBodyConstructionInfo[dominoCount];
        for (int m = 0; m < dominoCount; m++)
        {
            DefaultMotionState dominoCollider = dominoColliders[m];
            dominoFixtures[m] = new RigidBodyConstructionInfo(dominoMass, dominoCollider, dominoShape, dominoInertia);

            dominoFixtures[m].friction = 0.45f;
        }

        // The body index n is stored as the user pointer, so pick reports domino n as a
        // non-negative number.
        dominoes = new RigidBody[dominoCount];
        for (int n = 0; n < dominoCount; n++)
        {
            dominoes[n] = new RigidBody(dominoFixtures[n]);
            // Only linear damping is applied, at 0.8 times scale. Angular damping is 0, so a
            // tipping domino keeps rotating freely.
            dominoes[n].setDamping(0.8f * scale, 0.0f);
            // DISABLE_DEACTIVATION stops a resting domino from going to sleep, so it still reacts
            // when a neighbour hits it.
            dominoes[n].setActivationState(CollisionObject.DISABLE_DEACTIVATION);
            dominoes[n].setUserPointer(n);
        }

        // Bodies are added only after all of them exist, so the world receives them in index
        // order.
        for (RigidBody domino : dominoes)
        {
            world.addRigidBody(domino);
        }

        final List<Sprite> sprites = level.getSprites();
        final int spriteCount = level.getSpriteCount();

        // The second branch writes one collider slot for field starters, bridges and other kinds,
        // one per DominoSize value for SMALL_TO_LARGE, and two for DIRECTION_CHANGER. Its fixture
        // loop writes four slots for SMALL_TO_LARGE. getWeight must match these counts, or slot
        // and bodyCounter stop lining up with the arrays sized by pieceCount.
        int pieceCount = 0;
        for (int n = 0; n < spriteCount; n++)
        {
            Sprite sp = sprites.get(n);
            pieceCount += sp.getWeight();
        }

        // Metric mode: one body per sprite, placed at its scaled position and rotated by the
        // conjugate of its tint.
        if (metric)
        {
            DefaultMotionState[] pieceColliders = new DefaultMotionState[pieceCount];
            int slot = 0;

            for (int n = 0; n < spriteCount; n++)
            {
                Sprite sp = sprites.get(n);

                switch (sp.getKind())
                {
                    case FIELD_STARTER:
                    {
                        position = AppUtils.scaleVector(sp.getPosition(), scale);

                        // Lifts the body by the field starter's half height, so its bottom face
                        // rests at the sprite's y. This lift is along world y and ignores the
                        // sprite's rotation, unlike the second branch.
                        float y = 2.38125f * scale;
                        position.y += y;

                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                    break;
                    default:
                    {
                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);
                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                }
            }

            Vector3f pieceInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            float pieceMass = 0.0085f;
            // All metric pieces share this inertia, computed from the bridge hull with mass
            // 0.0085.
            bridgeShape.calculateLocalInertia(pieceMass, pieceInertia);
            bridgeShape.calculateLocalInertia(0.0f, new Vector3f(0.0f, 0.0f, 0.0f));

            // Sprite j uses collider slot j here, so this branch assumes one collider per sprite.
            RigidBodyConstructionInfo[] pieceFixtures = new RigidBodyConstructionInfo[spriteCount];
            for (int j = 0; j < spriteCount; j++)
            {
                Sprite sp = sprites.get(j);
                CollisionShape shape = null;

                switch (sp.getKind()) {
                    case FIELD_STARTER:
                        shape = fieldStarterShape;
                        break;
                    case BRIDGE:
                        shape = bridgeShape;
                        break;
                    case SMALL_TO_LARGE:
                        shape = smallToLargeShape;
                        break;
                    case DIRECTION_CHANGER:
                        shape = directionChangerShape;
                        break;
                }

                pieceFixtures[j] = new RigidBodyConstructionInfo(pieceMass, pieceColliders[j], shape, pieceInertia);
                pieceFixtures[j].friction = 0.45f;
            }

            pieces = new RigidBody[spriteCount];
            for (int k = 0; k < spriteCount; k++)
            {
                pieces[k] = new RigidBody(pieceFixtures[k]);
                pieces[k].setDamping(0.8f * scale, 0.0f);
                pieces[k].setActivationState(CollisionObject.DISABLE_DEACTIVATION);
                // User pointers -k - 1 map sprite 0 to -1 and sprite 1 to -2, so they never
                // collide with domino indices, which start at 0.
                pieces[k].setUserPointer(-k - 1);
            }

            for (RigidBody piece : pieces)
            {
                world.addRigidBody(piece);
            }
        }
        else
        {
            // Box-based mode: some sprites become several bodies, written to consecutive collider
            // slots in sprite order.
            DefaultMotionState[] pieceColliders = new DefaultMotionState[pieceCount];
            int slot = 0;

            for (int n = 0; n < spriteCount; n++)
            {
                Sprite sp = sprites.get(n);

                switch (sp.getKind())
                {
                    case FIELD_STARTER:
                    {
                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);

                        float y = 2.38125f * scale;
                        Vector3f offset = new Vector3f(0.0f, y, 0.0f);
                        Vector3f pivot = new Vector3f(0.0f, 0.0f, 0.0f);
                        // The lift (0, 2.38125 * scale, 0) is rotated with the piece, so a tilted
                        // field starter still rests on the face that was its bottom.
                        offset = AppUtils.rotateAroundPivot(offset, pivot, pieceOrientation);
                        position = AppUtils.addVectors(position, offset);

                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                    break;
                    case BRIDGE:
                    {
                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);
                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                    break;
                    case SMALL_TO_LARGE:
                    {
                        // One body per DominoSize value. Each gets the sprite's position plus that
                        // size's rotated offset from offsetOf.
                        SmallToLargeShape.DominoSize[] sizes = SmallToLargeShape.DominoSize.values();

                        for (SmallToLargeShape.DominoSize size : sizes)
                        {
                            Quat4f tint = sp.getTint();
                            Quat4f pieceOrientation = AppUtils.conjugate(tint);
                            position = AppUtils.scaleVector(sp.getPosition(), scale);
                            Vector3f offset = SmallToLargeShape.offsetOf(size, scale);
                            Vector3f pivot = new Vector3f(0.0f, 0.0f, 0.0f);
                            offset = AppUtils.rotateAroundPivot(offset, pivot, pieceOrientation);
                            position = AppUtils.addVectors(position, offset);
                            Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                            Transform pieceTransform = new Transform(pieceMatrix);
                            pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                        }
                    }
                    break;
                    case DIRECTION_CHANGER:
                    {
                        // Fixed part with base shape
                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);
                        // The base collider is written before the flipper collider. The hinge code
                        // later relies on this order when it takes the bodies at bodyCounter - 2
                        // and bodyCounter - 1.
                        Vector3f offset = FlipperShape.partOffset(FlipperShape.Part.BASE, scale);
                        Vector3f pivot = new Vector3f(0.0f, 0.0f, 0.0f);
                        offset = AppUtils.rotateAroundPivot(offset, pivot, pieceOrientation);
                        position = AppUtils.addVectors(position, offset);
                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);

                        // Movable part with flipper shape
                        tint = sp.getTint();
                        pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);
                        offset = FlipperShape.partOffset(FlipperShape.Part.FLIPPER, scale);
                        pivot = new Vector3f(0.0f, 0.0f, 0.0f);
                        offset = AppUtils.rotateAroundPivot(offset, pivot, pieceOrientation);
                        position = AppUtils.addVectors(position, offset);
                        pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                    break;
                    default:
                    {
                        Quat4f tint = sp.getTint();
                        Quat4f pieceOrientation = AppUtils.conjugate(tint);
                        position = AppUtils.scaleVector(sp.getPosition(), scale);
                        Matrix4f pieceMatrix = new Matrix4f(pieceOrientation, position, 1.0f);
                        Transform pieceTransform = new Transform(pieceMatrix);
                        pieceColliders[slot++] = new DefaultMotionState(pieceTransform);
                    }
                }
            }

            Vector3f fieldStarterInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            fieldStarterShape.calculateLocalInertia(0.0085f, fieldStarterInertia);
            fieldStarterShape.calculateLocalInertia(0.02835f, new Vector3f(0.0f, 0.0f, 0.0f));

            // Each inertia below is computed with the same mass its fixture uses. For example, the
            // flipper uses 0.021123 in both places.
            Vector3f flipperInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            flipperShape.calculateLocalInertia(0.021123f, flipperInertia);

            Vector3f smallestInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            smallestShape.calculateLocalInertia(0.02835f, smallestInertia);

            Vector3f smallerInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            smallerShape.calculateLocalInertia(0.085049f, smallerInertia);

            Vector3f largerInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            largerShape.calculateLocalInertia(0.255146f, largerInertia);

            Vector3f largestInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            largestShape.calculateLocalInertia(0.566991f, largestInertia);

            // Mass 0 gives a zero vector, used for the static bridge and base bodies.
            Vector3f staticInertia = new Vector3f(0.0f, 0.0f, 0.0f);
            fieldStarterShape.calculateLocalInertia(0.0f, staticInertia);

            RigidBodyConstructionInfo[] pieceFixtures = new RigidBodyConstructionInfo[pieceCount];
            // The fixture loop walks sprites in the same order as the collider loop, so fixture
            // slot i always pairs with collider slot i.
            slot = 0;
            for (int k = 0; k < spriteCount; k++)
            {
                Sprite sp = sprites.get(k);

                switch (sp.getKind())
                {
                    case FIELD_STARTER:
                    {
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.02835f, pieceColliders[slot], fieldStarterShape, fieldStarterInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                    }
                    break;
                    case BRIDGE:
                    {
                        // Mass 0 makes each bridge a static compound of boxes that dominoes can
                        // collide with but never move.
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.0f, pieceColliders[slot], bridgeBoxes, staticInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                    }
                    break;
                    case SMALL_TO_LARGE:
                    {
                        // The four fixtures take collider slots in the order DominoSize.values()
                        // produced them above, rising in mass from 0.02835 to 0.566991. That
                        // enum's order therefore decides which offset gets which box.
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.02835f, pieceColliders[slot], smallestShape, smallestInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.085049f, pieceColliders[slot], smallerShape, smallerInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.255146f, pieceColliders[slot], largerShape, largerInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.566991f, pieceColliders[slot], largestShape, largestInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                    }
                    break;
                    case DIRECTION_CHANGER:
                    {
                        // The base is static with mass 0, and only the flipper, with mass
                        // 0.021123, can turn.
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.0f, pieceColliders[slot], baseShape, staticInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.021123f, pieceColliders[slot], flipperShape, flipperInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                    }
                    break;
                    default:
                    {
                        // Kinds not listed above become a static body with the bridge boxes.
                        pieceFixtures[slot] = new RigidBodyConstructionInfo(0.0f, pieceColliders[slot], bridgeBoxes, fieldStarterInertia);
                        pieceFixtures[slot++].friction = 0.45f;
                    }
                    break;
                }
            }

            pieces = new RigidBody[pieceCount];
            List<HingeConstraint> hinges = new LinkedList<>();
            int bodyCounter = 0;

            for (int k = 0; k < spriteCount; k++)
            {
                Sprite sp = sprites.get(k);

                // Consumes getWeight fixtures per sprite, in order, so bodyCounter stays equal to
                // the slot index used when the fixtures were filled.
                for (int j = 0; j < sp.getWeight(); j++)
                {
                    pieces[bodyCounter] = new RigidBody(pieceFixtures[bodyCounter]);
                    pieces[bodyCounter].setDamping(0.8f * scale, 0.0f);
                    pieces[bodyCounter].setActivationState(CollisionObject.DISABLE_DEACTIVATION);
                    // Every body of sprite k picks as -k - 1, as the metric branch indexes pieces.
                    pieces[bodyCounter].setUserPointer(-k - 1);

                    bodyCounter++;
                }

                switch (sp.getKind())
                {
                    case DIRECTION_CHANGER:
                    {
                        // The last two bodies created for this sprite are its base and flipper, in
                        // the order their colliders were written.
                        RigidBody base = pieces[bodyCounter - 2];
                        RigidBody flipper = pieces[bodyCounter - 1];

                        // The pivot sits 3.4925 * scale above the base's centre in the base's
                        // frame, and at the flipper's own centre. With the y axis in both frames,
                        // the flipper turns about a vertical line through that point.
                        Vector3f pivotA = new Vector3f(0.0f, 3.4925f * scale, 0.0f);
                        Vector3f pivotB = new Vector3f(0.0f, 0.0f, 0.0f);
                        Vector3f axisA = new Vector3f(0.0f, 1.0f, 0.0f);
                        Vector3f axisB = new Vector3f(0.0f, 1.0f, 0.0f);
                        HingeConstraint hinge = new HingeConstraint(base, flipper, pivotA, pivotB, axisA, axisB);

                        hinges.add(hinge);
                    }
                    break;
                }
            }

            for (RigidBody piece : pieces)
            {
                world.addRigidBody(piece);
            }

            for (HingeConstraint hinge : hinges)
            {
                // The true argument disables collision between the hinged base and flipper, so
                // their overlapping boxes do not push each other apart.
                world.addConstraint(hinge, true);
            }
        }
    }

    /**
     * Casts a ray from from along direction and reports the closest body that was hit. Dominoes
     * report their index, and pieces report -k - 1 for sprite k. A hit with a null user pointer,
     * such as the ground, reports nothing. build must have run first, because the ray test uses
     * world.
     */
    public void pick(Vector3f from, Vector3f direction, PickListener listener)
    {
        // Direction is not normalised, so the ray's length is 1000 times its length. A unit
        // direction reaches 1000 units.
        Vector3f ray = AppUtils.scaleVector(direction, 1000.0f);
        Vector3f to = AppUtils.addVectors(from, ray);
        // The callback and the ray test get their own copies, so the caller's from and the
        // computed to are left as they are.
        ClosestRayResultCallback result = new ClosestRayResultCallback(new Vector3f(from), new Vector3f(to));
        world.rayTest(new Vector3f(from), new Vector3f(to), result);

        if (result.hasHit())
        {
            // The hit body's user pointer must be an Integer, otherwise this throws
            // ClassCastException.
            if (result.collisionObject.getUserPointer() != null)
                listener.onPick((Integer)result.collisionObject.getUserPointer());
        }

        // Called on every pick, whether or not anything was hit.
        if (rayListener != null)
            rayListener.accept(from, to);
    }

    /**
     * Each call reports exactly 1/60 s elapsed with a fixed step of 1/60 s, so it advances one
     * substep. The limit of 10 substeps only matters if leftover time builds up. Before build,
     * world is null and the call does nothing.
     */
    public void stepSimulation()
    {
        if (world != null)
            world.stepSimulation(1.0f / 60.0f, 10, 1.0f / 60.0f);
    }
}
