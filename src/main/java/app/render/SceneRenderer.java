/*
 * Renders a domino level with OpenGL ES 1.x on the GL thread. Each frame applies any queued orbit
 * rotation to the camera and draws a textured box room. It then draws one of three things: a
 * running physics simulation, a single loaded model, or the static level layout with a short
 * drop-in pulse. Calls from outside, such as addRotation, zoom, panCamera, requestPick and
 * setBlueprintMode, mostly set fields that the next onDrawFrame reads. The mode string picks the
 * frame path, and "toPhysics" makes the next frame build the PhysicsWorld from the level and
 * switch to "physics". Meshes for each domino colour and for each trick and colour pair are made
 * lazily and cached, and both caches are emptied whenever the surface is created.
 */
package app.render;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Simulation.SmallToLargeShape;
import com.obsarix.domnibus.Simulation.FlipperShape;
import com.obsarix.domnibus.Simulation.PhysicsWorld;
import com.obsarix.domnibus.Simulation.TrickType;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import app.domino.AppUtils;
import app.domino.Constants;
import app.domino.MatrixState;
import app.model.Frame;
import app.model.Sprite;
import app.level.Level;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
    /**
     * Depth of the orbit pivot on the camera-space Z axis. It is static, so every renderer shares
     * it, and updateCameraDistance recomputes it as zoomOffset plus cameraPos.z.
     */
    private static float cameraDistance = -21;
    private static float zoomOffset = 0f;
    /**
     * Divides raw pan and zoom deltas, so a delta of 50 moves the camera 2 world units.
     */
    public static float zoomScale = 25f;
    /**
     * Grid-to-world factor: level coordinates and the pulse offset are multiplied by it, and the
     * domino and sprite meshes are built with it.
     */
    public static float cellScale = 0.5f;
    private Vector3f cameraPos;

    /**
     * Degrees accumulated by addRotation; the next frame applies them and sets them back to zero.
     */
    private float yawDelta, pitchDelta = 0;

    /**
     * Uptime at which the current pulse began. animDone turns true once the pulse phase has passed
     * and stays true until the level is next marked modified.
     */
    private long animStartTime;
    private boolean animDone = false;
    /**
     * x holds yaw and y holds pitch, in degrees; pitch is kept within -90..90.
     */
    private Vector3f viewAngles = new Vector3f();

    private int[] viewportSize = new int[2];
    /**
     * The "physics" and "model" values take their own paths; every other value, including "static"
     * and "toPhysics", takes the static layout path.
     */
    public String mode = "static";
    private Context context;
    private DominoModel dominoMesh, dominoMeshSelected;
    private VertexMesh modelMesh;
    private TileMesh gridFloorTile, blueprintFloorTile, wallTile, blueprintWallTile;
    private TileMesh activeFloorTile, activeWallTile;
    private Level level;

    /**
     * Domino meshes keyed by the colour int, filled by getDominoRenderer.
     */
    private SparseArray<DominoModel> dominoMeshes = new SparseArray<>();
    /**
     * Sprite meshes cached per trick type and colour, filled by getBlockRenderer.
     */
    private Table<TrickType, Integer, GLDrawable> blockRenderers = HashBasedTable.create();
    private Vector4f pickRay;
    private PickListener pickListener;
    /**
     * Set by requestPick and cleared once the static path has served the pick.
     */
    private boolean pickPending = false;
    private boolean linePending = false;
    private Vector3f lineStart,lineEnd;
    private PhysicsWorld physics;


    /**
     * Builds the meshes and sets their texture resources only; GL uploads wait for
     * onSurfaceCreated, because no GL context exists yet.
     */
    public SceneRenderer(Context ctx) {
        context = ctx;

        dominoMesh = new DominoModel(cellScale);

        dominoMesh.setTextures(R.drawable.domino_face, R.drawable.domino_end, R.drawable.domino_side);
        dominoMeshSelected = new DominoModel(cellScale);
        dominoMeshSelected.setTextures(R.drawable.domino_face_selected, R.drawable.domino_end_selected, R.drawable.domino_side_selected);

        modelMesh = new TexturedMesh(cellScale, GL10.GL_TRIANGLE_STRIP, context);
        gridFloorTile = new TileMesh(100);
        gridFloorTile.setTextureResId(R.drawable.grid_tile);
        // With a tile of size 100, a scale of 100 repeats the texture 100 times each way, once
        // every 2 world units.
        gridFloorTile.scaleTexCoords(100);
        activeFloorTile = gridFloorTile;

        blueprintFloorTile = new TileMesh(100);
        blueprintFloorTile.setTextureResId(R.drawable.blueprint_tile_large);
        blueprintFloorTile.scaleTexCoords(100);

        wallTile = new TileMesh(100);
        wallTile.setTextureResId(R.drawable.wall_tile);

        wallTile.scaleTexCoords(100);
        activeWallTile = wallTile;

        blueprintWallTile = new TileMesh(100);
        blueprintWallTile.setTextureResId(R.drawable.blueprint_wall_tile);
        blueprintWallTile.scaleTexCoords(100);
    }

    private void updateCameraDistance() {
        // Example: zoomOffset 0 and cameraPos.z -21 give a pivot depth of -21, so zooming moves
        // the pivot along with the camera.
        cameraDistance = zoomOffset + cameraPos.z;
    }

    // === Room Geometry Rendering ===
    private void drawBackWall(GL10 gl, float[] scratch) {
        Matrix.setIdentityM(scratch, 0);
        // Rotating the upward-facing tile 90° about X turns its normal to +Z, so at z = -100 it
        // faces into the room.
        Matrix.rotateM(scratch, 0, 90, 1, 0, 0);

        // Apply transformation, draw geometry, restore state
        gl.glPushMatrix();
        // With the tile's half-size of 100, the pieces close a 200-unit cube: floor at y 0,
        // ceiling at y 200, and walls at ±100 in X and Z.
        gl.glTranslatef(0, 100, -100);
        gl.glMultMatrixf(scratch, 0);
        activeWallTile.draw(gl);
        gl.glPopMatrix();
    }

    private void drawFrontWall(GL10 gl, float[] scratch) {
        Matrix.setIdentityM(scratch, 0);
        // -90° about X turns the normal to -Z, so the tile faces inward from z = 100.
        Matrix.rotateM(scratch, 0, -90, 1, 0, 0);

        gl.glPushMatrix();
        gl.glTranslatef(0, 100, 100);
        gl.glMultMatrixf(scratch, 0);
        activeWallTile.draw(gl);
        gl.glPopMatrix();
    }

    private void drawCeiling(GL10 gl, float[] scratch) {
        Matrix.setIdentityM(scratch, 0);
        // A 180° flip points the normal down from y = 200, so back-face culling leaves the inner
        // side visible.
        Matrix.rotateM(scratch, 0, 180, 1, 0, 0);

        gl.glPushMatrix();
        gl.glTranslatef(0, 200, 0);
        gl.glMultMatrixf(scratch, 0);
        activeWallTile.draw(gl);
        gl.glPopMatrix();
    }

    private void drawFloor(GL10 gl) {
        // The tile is already horizontal at y 0, so the floor needs no transform.
        activeFloorTile.draw(gl);
    }

    private void drawLeftWall(GL10 gl, float[] scratch) {
        Matrix.setIdentityM(scratch, 0);
        // -90° about Z turns the normal to +X, so the tile faces inward from x = -100.
        Matrix.rotateM(scratch, 0, -90, 0, 0, 1);

        gl.glPushMatrix();
        gl.glTranslatef(-100, 100, 0);
        gl.glMultMatrixf(scratch, 0);
        activeWallTile.draw(gl);
        gl.glPopMatrix();
    }

    private void drawLine(Vector3f start, Vector3f end, GL10 gl) {
        // A new two-vertex mesh is built on each call from the two end points.
        VertexMesh mesh = new TexturedMesh(1, GL10.GL_LINE_LOOP, context);
        mesh.setVertices(new float[]{start.x,start.y,start.z,end.x,end.y,end.z},false,null);
        mesh.draw(gl);
    }

    private void drawRightWall(GL10 gl, float[] scratch) {
        Matrix.setIdentityM(scratch, 0);
        // +90° about Z turns the normal to -X, so the tile faces inward from x = 100.
        Matrix.rotateM(scratch, 0, 90, 0, 0, 1);

        gl.glPushMatrix();
        gl.glTranslatef(100, 100, 0);
        gl.glMultMatrixf(scratch, 0);
        activeWallTile.draw(gl);
        gl.glPopMatrix();
    }

    private void drawRoom(GL10 gl) {
        // The wall helpers share one scratch matrix, and each resets it to identity before use.
        float[] scratch = new float[16];

        drawFloor(gl);
        drawBackWall(gl, scratch);
        drawLeftWall(gl, scratch);
        drawRightWall(gl, scratch);
        drawFrontWall(gl, scratch);
        drawCeiling(gl, scratch);
    }

    private float easeInOut(float t) {
        // Reversed smoothstep: gives 1 at t = 0, 0.5 at t = 0.5 and 0 at t = 1, with zero slope at
        // both ends.
        return -t * t * (3 - 2 * t) + 1;
    }

    private float getPulseOffset() {
        long now = SystemClock.uptimeMillis();
        float cycle = 4000;
        // Elapsed time wraps every 4 s. Later cycles still yield offsets, but the draw loops
        // ignore them once animDone is true.
        float delta = ((float) now - animStartTime) % cycle;
        float t = delta / cycle;

        float animPhase = 1f / 6f;
        float offset;
        // Only the first sixth of the cycle, about 667 ms, animates. Example: 333 ms in gives
        // t/animPhase 0.5, eased 0.5, offset 2.5, and 1.25 after cellScale.
        if (t > animPhase) {
            offset = 0f;
            animDone = true;
        } else {
            float easedT = easeInOut(t / animPhase);
            offset = easedT * 5f;
        }

        // The offset starts at 5 grid units (2.5 world units) and eases down to 0.
        return offset * cellScale;
    }

    private GLDrawable getBlockRenderer(TrickType trick, int color, GL10 gl) {
        // A cache miss builds the mesh and loads it with gl, so this must run on the GL thread
        // with a current context.
        GLDrawable renderer = blockRenderers.get(trick, color);
        if (renderer == null) {
            switch (trick) {
                case FIELD_STARTER:
                    renderer = new DominoPiece(cellScale);
                    break;
                case BRIDGE:
                    renderer = new BridgeGeometry(cellScale, context);
                    break;
                case SMALL_TO_LARGE:
                    renderer = new SmallToLargeShape(cellScale);
                    break;
                case DIRECTION_CHANGER:
                    renderer = new FlipperShape(cellScale);
                    break;
                // Any other trick type also gets a flipper mesh.
                default:
                    renderer = new FlipperShape(cellScale);
            }
            renderer.setColor(color);
            renderer.load(gl, context);
            blockRenderers.put(trick, color, renderer);
        }
        return renderer;
    }

    private DominoModel getDominoRenderer(List<Integer> colorList, int di, GL10 gl) {
        DominoModel dominoRenderer = dominoMesh;

        // A null list, or an index outside it, falls back to the shared default dominoMesh.
        if (colorList != null && di < colorList.size() && di >= 0) {
            int color = colorList.get(di);

            // Look up a cached renderer for this color
            DominoModel r = dominoMeshes.get(color);

            if (r == null) {
                // Create and cache if not already present
                r = new DominoModel(cellScale);
                r.setColor(color);
                r.load(gl, context); // Load into GPU (now that GL context is active)
                dominoMeshes.append(color, r);
            }

            // Always assign the color's renderer
            dominoRenderer = r;
        }
        return dominoRenderer;
    }

    // Unprojects the pick ray into world space and casts it into the physics world
    private void pickAt(Vector4f pickRay, Level level, GL10 gl, PickListener pickListener) {
        // Runs after applyCamera, so the modelview read here is the camera transform alone and its
        // inverse maps eye space to world space.
        MatrixState ms = new MatrixState();
        ms.read(gl);
        float[] P = ms.projection;
        float[] invP = new float[16];
        Matrix.invertM(invP, 0, P, 0);
        float[] mv = ms.modelView;
        float[] invV = new float[16];
        Matrix.invertM(invV, 0, mv, 0);
        // pickRay is treated as a clip-space point. The inverse projection takes it to eye space
        // and the inverse view takes it to world space, with a divide by w after each step.
        float[] nearPoint = new float[]{pickRay.x, pickRay.y, pickRay.z, pickRay.w};

        float[] eyePoint = new float[4];
        Matrix.multiplyMV(eyePoint, 0, invP, 0, nearPoint, 0);
        AppUtils.dehomogenize(eyePoint);

        float[] worldPoint = new float[4];
        Matrix.multiplyMV(worldPoint, 0, invV, 0, eyePoint, 0);
        AppUtils.dehomogenize(worldPoint);
        // The translation column of the inverse view is the camera's position in world space.
        Vector3f worldCamPos = new Vector3f(invV[12], invV[13], invV[14]);

        // The ray runs from the camera through the unprojected point and is normalised to unit
        // length.
        Vector3f dir = new Vector3f(worldPoint[0] - worldCamPos.x, worldPoint[1] - worldCamPos.y, worldPoint[2] - worldCamPos.z);
        dir.normalize();

        // The physics world is rebuilt from the current level before every pick, with true as the
        // second argument; the frame path's build passes false.
        physics.build(level,true);
        physics.pick(new Vector3f(worldPoint), dir, pickListener);
    }

    private void applyCamera(GL10 gl) {
        // Loading identity first stops transforms from the previous frame from stacking up.
        gl.glLoadIdentity();
        gl.glTranslatef(cameraPos.x, cameraPos.y, cameraPos.z);

        float m[] = new float[16];
        Matrix.setIdentityM(m, 0);
        // The matrix applies translate, then pitch about X, then yaw about Y. So the scene is
        // yawed first, then pitched, then offset by cameraPos.
        Matrix.rotateM(m, 0, viewAngles.y, 1, 0, 0);
        Matrix.rotateM(m, 0, viewAngles.x, 0, 1, 0);
        gl.glMultMatrixf(m, 0);
    }

    public void addRotation(double yawRotationDegrees, double pitchRotationDegrees) {
        // Deltas add up until the next frame applies them, so several gestures between frames act
        // as one rotation.
        yawDelta += yawRotationDegrees;
        pitchDelta += pitchRotationDegrees;
    }

    /**
     * Resets the camera from the level; setLevelOnly swaps the level without moving the camera.
     */
    public void loadLevel(Level l) {
        level = l;
        // Also reset the camera to the level position
        resetToLevel();
    }

    public void zoom(double d) {
        // Example: d = 50 moves the camera 2 units along Z, and the orbit pivot moves with it.
        cameraPos.z += (float) d / zoomScale;
        updateCameraDistance();
    }

    public void setLevelOnly(Level l) {
        level = l;
    }

    public Vector3f getCameraPos() {
        // Returns a copy, so changing the result leaves the camera where it is.
        return new Vector3f(cameraPos);
    }

    public Vector3f getViewAngles() {
        return new Vector3f(viewAngles);
    }

    public int[] getViewportSize() {
        return viewportSize;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs every frame
        Level level = this.level;
        // Returns before any clear, so nothing is drawn until a level is set.
        if (level == null) return;

        // Set up screen
        float[] lightAmbient = new float[]{0.6f, 0.6f, 0.6f, 1.0f};
        // w = 0 makes LIGHT0 a directional light shining along this vector, not a point light.
        float[] lightPosition = new float[]{1.0f, 0.7f, 3f, 0.0f};
        float[] lightNone = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        float[] lightDiffuse = new float[]{0.3f, 0.3f, 0.3f, 1.0f};
        float[] emission = new float[]{0.5f, 0.5f, 0.5f, 1.0f};

        gl.glClearColor(0, 0, 0, 1.0f);
        gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        gl.glLightfv(gl.GL_LIGHT0, gl.GL_POSITION, lightPosition, 0);
        gl.glLightfv(gl.GL_LIGHT0, gl.GL_AMBIENT, lightAmbient, 0);
        gl.glLightfv(gl.GL_LIGHT0, gl.GL_DIFFUSE, lightDiffuse, 0);

// Set up the shine partameters for the light
        gl.glLightfv(gl.GL_LIGHT0, gl.GL_SPECULAR, lightNone, 0);
        // GLES 1.x takes material settings only for front and back faces together.
        gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_SPECULAR, lightNone, 0);
        gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_DIFFUSE, lightDiffuse, 0);
        // The grey emission adds a constant base brightness to every face regardless of the
        // light.
        gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_EMISSION, emission, 0);

        // Apply pending yaw/pitch by orbiting the camera
        if (yawDelta != 0 || pitchDelta != 0) {
            // Java % keeps the sign of the left operand, so yaw stays within -360..360.
            viewAngles.x = (viewAngles.x + yawDelta) % 360;

            // The delta is trimmed so total pitch stays within -90..90. Example: pitch 80 with
            // delta 15 becomes delta 10, and pitch ends at 90.
            if (viewAngles.y + pitchDelta > 90) {
                pitchDelta = 90 - viewAngles.y;
            } else if (viewAngles.y + pitchDelta < -90) {
                pitchDelta = -90 - viewAngles.y;
            }

            viewAngles.y += pitchDelta;

            // Pitch around viewer's local X-axis
            Vector3f orbitedCameraPos = new Vector3f(cameraPos);

            // The camera orbits a pivot on the Z axis at depth cameraDistance.
            Vector3f pivot = new Vector3f(0, 0, cameraDistance);
            Vector3f pitchAxis = new Vector3f(1, 0, 0); // Local X-axis in camera space

            orbitedCameraPos = AppUtils.rotateAroundAxis(
                    orbitedCameraPos,
                    pivot,
                    pitchAxis,
                    (float) (-pitchDelta * Math.PI / 180)
            );

            // Yaw around vertical axis (after pitch correction)
            Vector3f yawPivot = new Vector3f(0, 0, cameraDistance);
            // Builds the yaw axis: a point 1000 above the pivot is rotated by the total pitch
            // about X, and the pivot is then subtracted.
            Vector3f abovePivot = new Vector3f(0, 1000, cameraDistance);
            Vector3f totalPitchAxis = new Vector3f(1, 0, 0); // Local X-axis in camera space

            Vector3f yawAxis = AppUtils.subtractVectors(
                    AppUtils.rotateAroundAxis(
                            abovePivot,
                            yawPivot,
                            totalPitchAxis,
                            (float) (-viewAngles.y * Math.PI / 180)
                    ),
                    yawPivot
            );

            // Yaw turns about that tilted axis, so it follows the room's vertical as seen at the
            // current pitch.
            orbitedCameraPos = AppUtils.rotateAroundAxis(
                    orbitedCameraPos,
                    yawPivot,
                    yawAxis,
                    (float) (-yawDelta * Math.PI / 180)
            );

            // Update camera position after rotation
            cameraPos = new Vector3f(orbitedCameraPos);

            // Reset deltas to avoid continuous rotation

            yawDelta = 0;
            // Zeroing both deltas makes each queued rotation apply only once.
            pitchDelta = 0;
        }

        // Physics path: advances the simulation each frame and draws every body from the
        // transforms it reports.
        if (mode.equals("physics")) {
            // Get domino colors
            List<Integer> domColorList = level.getColors();
            physics.stepSimulation();
            List<float[]> dominoTransforms = physics.getDominoTransforms();

            // Here the domino count comes from the physics world, not from the level.
            int dcount = dominoTransforms.size();

            //Sprite part transforms
            List<float[]> physicsTransforms = physics.getPieceTransforms();

            int numSprites = level.getSpriteCount();
            // Cursor into physicsTransforms. Each sprite consumes one transform per part, in
            // sprite order, so that list must use the same order and counts.
            int physicsIndex = 0;

            applyCamera(gl);
            drawRoom(gl);

            // --- Dominoes ---
            for (int di = 0; di < dcount; di++) {
                gl.glPushMatrix();
                gl.glMultMatrixf(dominoTransforms.get(di), 0);

                // Level colours are matched to physics dominoes by index.
                DominoModel dominoRenderer = getDominoRenderer(domColorList, di, gl);
                dominoRenderer.draw(gl);

                gl.glPopMatrix();
            }

            // === Sprites ===
            List<Sprite> sprites = level.getSprites();

            for (int j = 0; j < numSprites; j++) {
                Sprite spr = sprites.get(j);
                TrickType type = spr.getKind();
                // On this path sprites keep their own colour.
                GLDrawable renderer = getBlockRenderer(type, spr.getColor(), gl);

                // A trick type outside these four consumes no transforms and draws nothing.
                switch (type) {
                    case FIELD_STARTER: {
                        // 1 part
                        float[] dominoT = physicsTransforms.get(physicsIndex++);
                        renderer.drawTransformed(gl, Arrays.asList(dominoT));
                        break;
                    }
                    case BRIDGE: {
                        float[] bridgeT = physicsTransforms.get(physicsIndex++);
                        renderer.drawTransformed(gl, Arrays.asList(bridgeT));
                        break;
                    }
                    case SMALL_TO_LARGE: {
                        // 4 parts
                        float[] smallestT = physicsTransforms.get(physicsIndex++);
                        float[] smallerT = physicsTransforms.get(physicsIndex++);
                        float[] largerT = physicsTransforms.get(physicsIndex++);
                        float[] largestT = physicsTransforms.get(physicsIndex++);
                        renderer.drawTransformed(gl, Arrays.asList(smallestT, smallerT, largerT, largestT));
                        break;
                    }
                    case DIRECTION_CHANGER: {
                        // 2 parts
                        float[] baseT = physicsTransforms.get(physicsIndex++);
                        float[] flipperT = physicsTransforms.get(physicsIndex++);
                        renderer.drawTransformed(gl, Arrays.asList(baseT, flipperT));
                        break;
                    }
                }
            }
        } else if (mode.equals("model")) {
            // The model path draws only the room and the mesh set by showModel.
            applyCamera(gl);
            drawRoom(gl);
            modelMesh.draw(gl);
        } else {
            // On the switch frame the physics world is built from the level, and this frame is
            // still drawn as the static layout.
            if (mode.equals("toPhysics")) {
                physics.build(level, false);
                mode = "physics";
            }
            // Eight floats per domino: a selection flag, then x, y and z in grid units, then a
            // rotation quaternion x, y, z, w.
            List<Float> domData = level.getFloats();
            Float[] dominoValues = new Float[domData.size()];
            dominoValues = domData.toArray(dominoValues);

            // Get domino colors
            List<Integer> domColorList = level.getColors();

            applyCamera(gl);

            // Picks are served only on this path, after applyCamera and before any object
            // transform is pushed.
            if (pickPending) {
                pickAt(pickRay, level, gl, pickListener);
                pickPending = false;
            }

            // The line is drawn on every frame while the flag is set.
            if (linePending) {
                drawLine(lineStart,lineEnd,gl);
            }

            drawRoom(gl);

            int dcount = level.getDominoCount();

            // Restart the pulse animation if requested
            if (level.isModified()) {
                animStartTime = SystemClock.uptimeMillis();
                animDone = false;
                level.setModified(false);
            }

            float offset = getPulseOffset();
            Frame.Direction dir = level.getDirection();
            Vector3f fallStart;

            // Set up fall direction
            switch (dir) {
                case Y:
                    fallStart = new Vector3f(0, -offset, 0);
                    break;
                case NEG_Y:
                    fallStart = new Vector3f(0, offset, 0);
                    break;
                case X:
                    fallStart = new Vector3f(-offset, 0, 0);
                    break;
                case NEG_X:
                    fallStart = new Vector3f(offset, 0, 0);
                    break;
                case NEG_Z:
                    fallStart = new Vector3f(0, 0, offset);
                    break;
                case Z:
                    fallStart = new Vector3f(0, 0, -offset);
                    break;
                default:
                    fallStart = new Vector3f(0, 0, 0);
            }

            int fi = 0;
            int dominoFallStart = level.getDominoFallStart();

            // Draw dominoes
            for (int di = 0; di < dcount; di++) {
                // Get renderer
                DominoModel dominoRenderer = getDominoRenderer(domColorList, di, gl);

                // Get selection flag

                float selectionFlag = dominoValues[fi++].floatValue();

                // A non-zero flag swaps in the selected-texture mesh in place of the colour mesh.
                if (selectionFlag != 0) {
                    dominoRenderer = dominoMeshSelected;
                }

                gl.glPushMatrix();

                Vector3f pos = new Vector3f(0, 0, 0);

                // Only dominoes from dominoFallStart onward are offset, and only until the pulse
                // ends.
                if (di >= dominoFallStart && !animDone) {
                    pos = new Vector3f(fallStart);
                }

                // Grid coordinates are scaled to world units; for example, x = 4 becomes 2.
                float x = dominoValues[fi++].floatValue() * cellScale;
                float y = dominoValues[fi++].floatValue() * cellScale;
                float z = dominoValues[fi++].floatValue() * cellScale;

                pos.x += x;
                pos.y += y;
                pos.z += z;
                gl.glTranslatef(pos.x, pos.y, pos.z);

                float rotX = dominoValues[fi++].floatValue();
                float rotY = dominoValues[fi++].floatValue();
                float rotZ = dominoValues[fi++].floatValue();
                float rotW = dominoValues[fi++].floatValue();

                float m[] = AppUtils.rotationMatrixFromQuaternion(rotX, rotY, rotZ, rotW);
                gl.glMultMatrixf(m, 0);

                dominoRenderer.draw(gl);

                gl.glPopMatrix();
            }

            List<Sprite> sprites = level.getSprites();
            int spriteCount = level.getSpriteCount();

            int spriteFallStart = level.getSpriteFallStart();

            // Draw sprites
            for (int spriteIndex = 0; spriteIndex < spriteCount; spriteIndex++) {
                Vector3f pos = new Vector3f(0, 0, 0);

                //All entities fall with the same offset.
                if (spriteIndex >= spriteFallStart && !animDone) {
                    pos = new Vector3f(fallStart);
                }

                Sprite s = sprites.get(spriteIndex);
                TrickType type = s.getKind();

                int color;

                // Visible sprites are drawn in yellow instead of their own color, and that color
                // is the cache key.
                if (s.isVisible()) color = Color.YELLOW;
                else color = s.getColor();

                GLDrawable renderer = getBlockRenderer(type, color, gl);

                gl.glPushMatrix();
                Vector3f domPos = s.getPosition();
                float domX = domPos.x * cellScale;
                float domY = domPos.y * cellScale;
                float domZ = domPos.z * cellScale;
                pos.x += domX;
                pos.y += domY;
                pos.z += domZ;
                gl.glTranslatef(pos.x, pos.y, pos.z);
                // The value from getTint goes through quaternionMatrix and is applied as the
                // sprite's rotation.
                float[] mm = AppUtils.quaternionMatrix(s.getTint());
                gl.glMultMatrixf(mm, 0);
                renderer.draw(gl);
                gl.glPopMatrix();
            }
        }

        // glFinish blocks until all GL commands issued so far have completed.
        gl.glFinish();
    }

    public void showModel(float[] vecs, boolean scaled, float[] uvs) {
        modelMesh.setVertices(vecs, scaled, uvs);
        // The next frame takes the model path.
        mode = "model";
    }

    /**
     * Served by the next static-path frame, which reaches the listener through physics.pick.
     */
    public void requestPick(Vector4f pickRay, PickListener pickListener) {
        this.pickRay = pickRay;
        this.pickListener = pickListener;
        pickPending = true;
    }

    public void resetToLevel() {
        // Needs a level to be set; the level's extent is used as the view angles.
        setCameraPos(level.getOrigin());
        setViewAngles(level.getExtent());
    }

    public void resetToDefault() {
        setCameraPos(Constants.defaultCameraPos);
        setViewAngles(new Vector3f(0, 0, 0));
    }

    public void setBlueprintMode(boolean blueprintMode) {
        // Swaps only the tile textures; the room geometry stays the same.
        activeFloorTile = blueprintMode ? blueprintFloorTile : gridFloorTile;
        activeWallTile = blueprintMode ? blueprintWallTile : wallTile;
    }

    public void setCameraPos(Vector3f cp) {
        cameraPos = new Vector3f(cp);
    }

    public void panCamera(double dx, double dy) {
        // Example: a 25-unit drag moves the camera 1 unit. Unlike zoom, panning leaves
        // cameraDistance as it is.
        cameraPos.x += (float) dx / zoomScale;
        cameraPos.y += (float) dy / zoomScale;
    }

    public void setViewAngles(Vector3f ang) {
        // Copies the components, so later changes to ang do not move the view.
        viewAngles.set(ang.x, ang.y, ang.z);
    }

    public void setZoomOffset(float offset) {
        zoomOffset = offset;
        updateCameraDistance();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Save screen info
        viewportSize[0] = width;
        viewportSize[1] = height;

        // With colour material on, the current glColor drives the ambient and diffuse material
        // colours.
        gl.glEnable(gl.GL_COLOR_MATERIAL);

        // Enable lighting
        gl.glEnable(gl.GL_LIGHTING);
        gl.glEnable(gl.GL_LIGHT0);

        // Normals need to be normalized to work with transformations
        gl.glEnable(gl.GL_NORMALIZE);

        // Front faces are wound clockwise
        gl.glFrontFace(gl.GL_CW);

        // Cull back faces
        gl.glEnable(gl.GL_CULL_FACE);
        gl.glCullFace(gl.GL_BACK);

        // Reset the viewport to the surface size
        gl.glViewport(0, 0, width, height);

        // Select the projection matrix
        gl.glMatrixMode(gl.GL_PROJECTION);

        // Reset the projection matrix to identity
        gl.glLoadIdentity();

        // Set up a perspective projection with the surface's aspect ratio
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 1000.0f);

// Select the modelview matrix
        gl.glMatrixMode(gl.GL_MODELVIEW);

// Reset the modelview matrix
        gl.glLoadIdentity();

        // Replaces the physics world made in onSurfaceCreated, so a level loaded before a resize
        // is not carried over; a running simulation is built again from the level on the next
        // frame.
        physics = new PhysicsWorld(cellScale);
        if (mode.equals("physics")) mode = "toPhysics";
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("MyOpenGLRenderer", "Surface created");

        // GL objects belong to the context, so every mesh and tile texture is reloaded whenever
        // the surface is created, and the cached per-colour meshes are made again when drawn.
        dominoMeshes.clear();
        blockRenderers.clear();
        dominoMesh.load(gl, context);
        dominoMeshSelected.load(gl, context);
        modelMesh.load(gl, context);
        gridFloorTile.loadTexture(gl, context);
        blueprintFloorTile.loadTexture(gl, context);
        wallTile.loadTexture(gl, context);
        blueprintWallTile.loadTexture(gl, context);

        // Enable Texture Mapping (must)
        gl.glEnable(gl.GL_TEXTURE_2D);

        // Enable smooth shading
        gl.glShadeModel(gl.GL_SMOOTH);

        // Black background
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Set the depth buffer to farthest
        gl.glClearDepthf(1.0f);

        // Enables depth testing
        gl.glEnable(gl.GL_DEPTH_TEST);

        // What type of depth testing?
        gl.glDepthFunc(gl.GL_LEQUAL);

        // Nicest perspective correction
        gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_NICEST);

        physics = new PhysicsWorld(cellScale);
    }
}
