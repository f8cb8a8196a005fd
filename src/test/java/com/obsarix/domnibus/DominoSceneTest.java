/*
 * Drives the DominoScene activity under Robolectric, both for bundled tricks in view mode and for
 * a custom trick in creator mode. It reads the activity's editor, renderer and lists back through
 * reflection. Every UI action is followed by idle, so queued main-looper work has run before any
 * assertion. GL work goes through Launch.drawFrames, and taps are only resolved when a frame is
 * drawn. Creator-mode tests start from startCreator, so their step and index numbers count from
 * ROW's five dominoes. Static purchase, billing and locale state is reset after every test.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.PurchaseRecords;
import com.obsarix.domnibus.Activities.DominoScene;
import com.obsarix.domnibus.Activities.StructureGenerator;
import com.obsarix.domnibus.Activities.VariationEdit;
import com.obsarix.domnibus.Simulation.PhysicsWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.vecmath.Vector3f;

import com.obsarix.domnibus.Simulation.TrickType;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.database.TrickDao;
import app.domino.AppUtils;
import app.domino.BillingHelper;
import app.domino.DominoEditor;
import app.domino.ScreenUtils;
import app.level.Level;
import app.listener.EditListener;
import app.model.Frame;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.Sprite;
import app.model.Variation;
import app.render.SceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class DominoSceneTest {
    /** Five upright dominoes along x, 1.5 units apart: one step each once pasted. */
    private static final String ROW = "0,2.4,0,0,0,0,1,3,2.4,0,0,0,0,1,6,2.4,0,0,0,0,1,9,2.4,0,0,0,0,1,12,2.4,0,0,0,0,1";
    private DominoScene scene;
    /**
     * Id of the custom trick made by startCustom; it stays 0 in tests that open a bundled trick.
     */
    private long trickId;

    @After
    public void reset() {
        // PurchaseRecords, the default locale and BillingHelper's client are static. Without this
        // reset they would carry a purchase, the German locale or a live connection into the next
        // test. The client is read through reflection so that disconnect runs only after a
        // connect.
        PurchaseRecords.clear();
        Locale.setDefault(Locale.US);
        if (ReflectionHelpers.getStaticField(BillingHelper.class, "billingClient") != null) BillingHelper.disconnect();
    }

    private void start(SourceType source, long trick, boolean editing) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DominoScene.class).putExtra("enableEditing", editing)
                .putExtra("trickSource", source).putExtra("trickId", trick).putExtra("title", "Trick");
        // setup() takes the activity through create, start and resume. The idle afterwards runs
        // whatever it posted to the main looper.
        scene = Robolectric.buildActivity(DominoScene.class, intent).setup().get();
        idle();
    }

    /** A custom trick as TrickMenu makes one, opened with Creator Mode bought. */
    private void startCustom() {
        Context context = RuntimeEnvironment.getApplication();
        // Creator Mode is recorded as bought and billing is connected before the activity starts.
        // The editing extra comes from ScreenUtils.isAllowed for CUSTOM rather than being forced,
        // so the app's own gate decides.
        PurchaseRecords.recordPurchase(context.getString(R.string.sku_creator_mode));
        BillingHelper.connect(BillingHelper.getBillingClient(context), context);
        idle();
        DatabaseManager db = new DatabaseManager(context);
        // Made the way TrickMenu makes one: first the trick row, then its default scene.
        trickId = TrickDao.insertTrick(db, SourceType.CUSTOM);
        SceneDao.createScene(trickId, db, SourceType.CUSTOM);
        start(SourceType.CUSTOM, trickId, ScreenUtils.isAllowed(SourceType.CUSTOM, context));
    }

    /** The custom trick in creator mode with ROW pasted. */
    private void startCreator() {
        startCustom();
        click(R.id.creator_switch);
        EditText setup = scene.findViewById(R.id.dominosetup);
        setup.setText(ROW);
        // The Done action is what loads the pasted text. The count of five below confirms that
        // every ROW domino was read.
        setup.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Setup Loaded", setup.getText().toString());
        assertEquals(5, entries().size() / 8);
    }

    private static void idle() {
        // Robolectric holds main-looper work until told to run it, so each helper idles after it
        // acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        scene.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private DominoEditor editor() {
        // editor, renderer, variations and the rest are private fields of the activity read
        // through ReflectionHelpers. If a field is renamed, these reads fail at run time rather
        // than at compile time.
        return ReflectionHelpers.getField(scene, "editor");
    }

    private SceneRenderer renderer() {
        return ReflectionHelpers.getField(scene, "renderer");
    }

    private List<Float> entries() {
        return editor().getState().getFloats();
    }

    private List<Integer> selected() {
        List<Integer> selected = new ArrayList<>();
        // A domino counts as selected when the first of its eight floats is non-zero. i / 8 turns
        // the float offset back into a domino index, so offset 24 is domino 3.
        for (int i = 0; i < entries().size(); i += 8) if (entries().get(i) != 0) selected.add(i / 8);
        return selected;
    }

    private String stepText() {
        return ((TextView) scene.findViewById(R.id.current_step)).getText().toString();
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, so n pointers take 2n numbers and get the pointer
        // ids 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, there is no meta or button state, precision is 1 by 1, and
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the middle of pasted domino i (camera straight down -z, unturned) and lets a frame serve the pick. */
    private void tap(int i) {
        View view = scene.findViewById(R.id.MyGLSurfaceViewID);
        // The first frame passes the view's size to the renderer through onSurfaceChanged. The
        // frame after the touch is the one that serves the pick.
        Launch.drawFrames(scene, 1);
        Vector3f eye = renderer().getCameraPos();
        eye.add(new Vector3f(1.5f * i, 1.2f, 0));
        // Projects the domino's centre by hand for a 45-degree vertical field of view, with
        // tan(pi/8) as the half-angle's tangent, scaled by the view's aspect ratio. Dividing by -z
        // gives normalised coordinates in -1..1, which are then mapped to pixels with y flipped.
        float t = (float) Math.tan(Math.PI / 8), w = view.getWidth(), h = view.getHeight();
        float x = (eye.x / -eye.z / (t * w / h) + 1) / 2 * w, y = (1 - eye.y / -eye.z / t) / 2 * h;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        Launch.drawFrames(scene, 1);
    }

    @Test
    public void variationsStepsAndCamera() {
        // Bundled trick 3 opens with editing off and has two variations. Choosing one in the
        // spinner loads that variation's scene into the editor.
        start(SourceType.INTERNAL, 3, false);
        Spinner spinner = scene.findViewById(R.id.variation_spinner);
        List<Variation> variations = ReflectionHelpers.getField(scene, "variations");
        assertEquals(2, spinner.getCount());
        assertEquals(variations.get(0).getId(), editor().getState().getId());
        spinner.setSelection(1);
        idle();
        assertEquals(variations.get(1).getId(), editor().getState().getId());
        click(R.id.next_step_button);
        click(R.id.next_step_button);
        assertEquals(2, editor().getCurrentStepIndex());
        click(R.id.previous_step_button);
        assertEquals(1, editor().getCurrentStepIndex());
        // A pinch that spreads and shifts two fingers zooms in and pans; reset goes back to the scene's camera.
        View view = scene.findViewById(R.id.MyGLSurfaceViewID);
        // Worked pinch: fingers at (100,100) and (200,200) are 141.4 apart and move to (60,40) and
        // (260,240), 282.8 apart. The gap grows by 141.4 px and the midpoint moves from (150,150)
        // to (160,140). At the asserted 25 px per unit, z rises by 141.4 / 25 = 5.66, and x and y
        // each rise by 10 / 25 = 0.4, the upward screen shift giving positive y.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // POINTER_DOWN carries the new pointer's index, 1, in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40, 260, 240));
        Vector3f origin = editor().getState().getOrigin(), moved = renderer().getCameraPos();
        assertEquals(origin.z + 141.4f / 25, moved.z, 0.01f);
        assertEquals(origin.x + 10f / 25, moved.x, 0.01f);
        assertEquals(origin.y + 10f / 25, moved.y, 0.01f);
        click(R.id.reset_camera);
        // Reset puts the camera exactly back on the scene's origin, so the equality holds with no
        // tolerance.
        assertEquals(origin, renderer().getCameraPos());
    }

    @Test
    public void physicsSwitchTopplesTheRow() {
        // Every step shown, every domino falls, none put to sleep mid-fall: the Row, and Direction
        // Changer's first variation, Lead-in, whose first domino leans 15 degrees.
        for (int[] trickCount : new int[][]{{1, 8}, {3, 5}}) {
            start(SourceType.INTERNAL, trickCount[0], false);
            // A long click on next jumps to the last step before physics starts. Once the physics
            // switch is on, the step button is hidden.
            scene.findViewById(R.id.next_step_button).performLongClick();
            click(R.id.physics_switch);
            assertEquals(View.GONE, scene.findViewById(R.id.next_step_button).getVisibility());
            // 400 frames give the row time to topple. An m[5] below 0.5 means each up axis has
            // tipped more than 60 degrees from vertical, since cos 60 = 0.5.
            Launch.drawFrames(scene, 400);
            List<float[]> dominoes = ReflectionHelpers.<PhysicsWorld>getField(renderer(), "physics").getDominoTransforms();
            assertEquals(trickCount[1], dominoes.size());
            // Column 1 of each matrix is the domino's up axis; its y part drops as the domino falls.
            for (float[] m : dominoes) assertTrue(m[5] < 0.5f);
            // A surface resized mid-run builds the world again from the level: no domino is lost.
            Launch.drawFrames(scene, 1);
            assertEquals(trickCount[1], ReflectionHelpers.<PhysicsWorld>getField(renderer(), "physics").getDominoTransforms().size());
        }
        click(R.id.physics_switch);
        assertEquals("static", renderer().mode);
    }
    @Test
    public void creatorModePicksSelectsAndRestructures() {
        startCreator();
        assertEquals(View.VISIBLE, scene.findViewById(R.id.creatorpanel).getVisibility());
        assertEquals(View.GONE, scene.findViewById(R.id.variation_spinner).getVisibility());
        // Steps count from 0: ROW's five dominoes make steps 0 to 4, and a long click on next
        // jumps to step 4.
        click(R.id.next_step_button);
        assertEquals("Step 1", stepText());
        click(R.id.previous_step_button);
        assertEquals("Step 0", stepText());
        scene.findViewById(R.id.next_step_button).performLongClick();
        assertEquals("Step 4", stepText());
        // In single mode a tap replaces the selection. After select_plurality switches to
        // multiple, a tap adds to it. A second switch returns the tag to SINGLE.
        tap(1);
        assertEquals(Arrays.asList(1), selected());
        click(R.id.select_plurality);
        tap(3);
        assertEquals(Arrays.asList(1, 3), selected());
        click(R.id.select_plurality);
        assertEquals("SINGLE", scene.findViewById(R.id.select_plurality).getTag());
        // The select button selects the first item, then the middle one, then the last.
        click(R.id.selecttoggle);
        assertEquals(Arrays.asList(0), selected());
        // With five dominoes the middle one is index 2.
        click(R.id.selecttoggle);
        assertEquals(Arrays.asList(2), selected());
        click(R.id.selecttoggle);
        assertEquals(Arrays.asList(4), selected());
        // Left and right move a single selection one domino down or up the list, here from 4 to 3
        // and back again.
        click(R.id.selectleft);
        assertEquals(Arrays.asList(3), selected());
        click(R.id.selectright);
        assertEquals(Arrays.asList(4), selected());
        // A domino added to step 0, then a new step past the last one with a domino in it.
        scene.findViewById(R.id.previous_step_button).performLongClick();
        // A long click on previous goes to step 0, and the new domino joins that step. As in the
        // editor helper, a frame's duration is where its step ends in the entry list, so step 0's
        // end rises from 1 to 2.
        click(R.id.newdomino);
        chooseDomino();
        assertEquals(6, entries().size() / 8);
        assertEquals(2, steps().get(0).getDuration());
        scene.findViewById(R.id.next_step_button).performLongClick();
        // Next on the last step, step 4, makes step 5 holding the new domino: 7 dominoes, 6 steps,
        // selection at index 6. Copy then adds an 8th domino in a 7th step and selects it at 7.
        click(R.id.next_step_button);
        chooseDomino();
        assertEquals(Arrays.asList(7, 6, 6), Arrays.asList(entries().size() / 8, steps().size(), selected().get(0)));
        assertEquals("Step 5", stepText());
        click(R.id.copy);
        assertEquals(Arrays.asList(8, 7, 7), Arrays.asList(entries().size() / 8, steps().size(), selected().get(0)));
        // Moving the copy to step 0 leaves its own step empty, which the empty-step button drops.
        click(R.id.inserttext);
        ((NumberPicker) dialog().findViewById(R.id.insertnumberpicker)).setValue(0);
        // The picker chooses the target step. Moving the copy into step 0 makes it entry 0 and
        // raises step 0's end to 3. This leaves step 6 empty, and delete_empty_steps removes it,
        // taking 7 steps down to 6.
        click(dialog(), R.id.insertbutton);
        assertEquals(Arrays.asList(0), selected());
        assertEquals(3, steps().get(0).getDuration());
        click(R.id.delete_empty_steps);
        assertEquals(6, steps().size());
        // Deleting the selected entry 0 brings step 0's end back to 2 and leaves 7 dominoes.
        click(R.id.deletedomino);
        assertEquals(7, entries().size() / 8);
        assertEquals(2, steps().get(0).getDuration());
    }

    @Test
    public void cancelledTouchAndBareSignsLeaveTheSceneAlone() {
        startCreator();
        scene.findViewById(R.id.next_step_button).performLongClick();
        List<Float> before = new ArrayList<>(entries());
        // A lone minus sign or dot is not a number. Rotation and translation run with either in
        // both fields must leave every entry as it was.
        for (String text : new String[]{"-", "."}) {
            ((EditText) scene.findViewById(R.id.rotangleedit)).setText(text);
            ((EditText) scene.findViewById(R.id.transmultiplier)).setText(text);
            click(R.id.executerotation);
            click(R.id.executetranslation);
        }
        assertEquals(before, entries());
        // A touch cancelled mid-gesture (a dialog took it) leaves no finger down: the next tap picks.
        View view = scene.findViewById(R.id.MyGLSurfaceViewID);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
        tap(1);
        assertEquals(Arrays.asList(1), selected());
    }

    /** An editor over float entries and bodies at the given joint indices, with steps ending at ends; step 0 selected. */
    private static DominoEditor editor(int entries, int[] bodies, int... ends) {
        List<Float> floats = new ArrayList<>();
        // Each entry is selection flag 0, position 0, 0, 0, then 0, 0, 0, 1, the unturned rotation
        // that zeroing also yields.
        for (int i = 0; i < entries; i++) floats.addAll(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f));
        List<Sprite> sprites = new ArrayList<>();
        // The third Sprite argument is the body's joint index, which getSize reads back.
        for (int body : bodies) sprites.add(new Sprite(1, TrickType.FIELD_STARTER, body));
        List<Frame> frames = new ArrayList<>();
        for (int end : ends) {
            frames.add(new Frame());
            frames.get(frames.size() - 1).setDuration(end);
        }
        DominoEditor editor = new DominoEditor();
        editor.setState(new Level(1, 0, "s", null, new Vector3f(), new Vector3f(), floats, null, sprites, frames));
        editor.selectFirst();
        return editor;
    }

    @Test
    public void editorKeepsBodiesAndStepsInPlace() {
        // A domino put at the end of step 0 moves step 1's body up a joint index.
        DominoEditor editor = editor(2, new int[]{2}, 2, 3);
        editor.placeDomino(TrickType.DOMINO);
        assertEquals(3, editor.getBodies().get(0).getSize());
        // Deleting the later of two bodies leaves the earlier one at its joint index.
        editor = editor(2, new int[]{2, 3}, 4);
        // The second body is made visible before removeSelected. The first body keeps joint index
        // 2 afterwards.
        editor.getBodies().get(1).setVisible(true);
        editor.removeSelected();
        assertEquals(2, editor.getBodies().get(0).getSize());
        // Deleting all of the selected step 0 leaves the next step selected as step 0.
        editor = editor(2, new int[0], 1, 2);
        // Step 0 ends at 1, so focusing entry 0 covers the whole step. Removing it leaves one
        // entry in one step.
        editor.focusItem(0);
        editor.removeSelected();
        assertEquals(0, editor.getCurrentStepIndex());
        // A level with no colour list saves.
        assertEquals(7, editor.snapshot().getWeights().size());
    }

    private void chooseDomino() {
        ((Spinner) dialog().findViewById(R.id.accessory_spinner)).setSelection(4);
        click(dialog(), R.id.accessory_ok);
    }

    private List<Frame> steps() {
        return editor().getState().getFrames();
    }

    @Test
    public void creatorModeMovesTurnsZeroesAndColours() {
        startCreator();
        scene.findViewById(R.id.next_step_button).performLongClick();
        assertEquals(Arrays.asList(4), selected());
        for (int zero : new int[]{R.id.zero_trans, R.id.zero_rotation, R.id.zero_whole}) {
            // Index 33 is 4 * 8 + 1, the first value after domino 4's flag, and subList(33, 40)
            // holds its seven values.
            float x = entries().get(33);
            // Translation moves x 4.8 to the left by default. The rotation leaves a unit
            // quaternion in values 3 to 6 whose last part is cos 45 = 0.7071, a quarter turn.
            click(R.id.executetranslation);
            click(R.id.executerotation);
            List<Float> e = entries().subList(33, 40);
            assertEquals(x - 4.8f, e.get(0), 0.001f);
            assertEquals(1f, e.get(3) * e.get(3) + e.get(4) * e.get(4) + e.get(5) * e.get(5) + e.get(6) * e.get(6), 0.001f);
            assertEquals(0.7071f, Math.abs(e.get(6)), 0.001f);
            // zero_trans clears only the position, zero_rotation only restores the last part to 1,
            // and zero_whole does both. The zero_whole at the end of each pass makes the next pass
            // start from the same place.
            click(zero);
            e = entries().subList(33, 40);
            assertEquals(zero != R.id.zero_rotation, e.get(0) == 0);
            assertEquals(zero != R.id.zero_trans, e.get(6) == 1);
            click(R.id.zero_whole);
        }
        // A tap on the direction button turns it from left to right.
        View direction = scene.findViewById(R.id.trans_direction);
        direction.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        direction.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        // Starting from the zeroed position, a move to the right gives +4.8.
        click(R.id.executetranslation);
        assertEquals(4.8f, entries().get(33), 0.001f);
        click(R.id.color_button);
        GridView grid = dialog().findViewById(R.id.color_grid);
        // Clicking grid cell 1 colours the selected domino 4 with palette entry 1.
        grid.getAdapter().getView(1, null, grid).performClick();
        List<Integer> palette = ReflectionHelpers.getField(scene, "colorPalette");
        assertEquals(palette.get(1), editor().getState().getColors().get(4));
        int colours = palette.size();
        click(R.id.color_button);
        click(dialog(), R.id.add_color_button);
        click(dialog(), R.id.add_color_button);
        assertEquals(Arrays.asList(colours + 1, 0xFFFFFFFF), Arrays.asList(palette.size(), palette.get(colours)));
        click(R.id.step_edit);
        ((Spinner) dialog().findViewById(R.id.animate_spinner)).setSelection(0);
        click(dialog(), R.id.step_ok);
        assertEquals(Frame.Direction.X, editor().getCurrentStepType());
        click(R.id.executetranslation);
        // Zeroes works on every entry, not only the selected one, once its dialog is confirmed.
        click(R.id.zeroes);
        click(dialog(), R.id.positive_button);
        for (int i = 0; i < entries().size(); i += 8) assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 1f), entries().subList(i + 1, i + 8));
        assertEquals(new Vector3f(0, 0, -21), renderer().getCameraPos());
    }

    @Test
    public void creatorModeSavesLeavesAndEditsVariations() {
        startCreator();
        long sceneId = editor().getState().getId();
        // getarray writes the snapshot's weights to the scene row and also puts them on the
        // clipboard, formatted by AppUtils.formatFloatsGrid.
        click(R.id.getarray);
        List<Float> saved = SceneDao.getScene(sceneId, new DatabaseManager(scene), SourceType.CUSTOM).getWeights();
        assertEquals(editor().snapshot().getWeights(), saved);
        ClipboardManager clipboard = (ClipboardManager) scene.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppUtils.formatFloatsGrid(saved), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Leaving creator mode without saving brings the saved scene back.
        scene.findViewById(R.id.next_step_button).performLongClick();
        click(R.id.executetranslation);
        click(R.id.creator_switch);
        click(dialog(), R.id.negative_button);
        assertEquals(View.GONE, scene.findViewById(R.id.creatorpanel).getVisibility());
        assertEquals(saved, editor().snapshot().getWeights());
        // Adding, editing and deleting a variation through the spinner's edit menu.
        EditListener menu = ReflectionHelpers.getField(ReflectionHelpers.getField(scene, "variationAdapter"), "editListener");
        menu.onAdd();
        // onAdd creates the new scene at once, so the trick already has two scenes before
        // VariationEdit returns, and it passes that scene's id in sceneId.
        Intent edit = shadowOf(scene).getNextStartedActivity();
        long added = edit.getLongExtra("sceneId", 0);
        assertEquals(Arrays.asList(VariationEdit.class.getName(), 2), Arrays.asList(edit.getComponent().getClassName(),
                SceneDao.getSceneSummaries(trickId, new DatabaseManager(scene), SourceType.CUSTOM).size()));
        // RESULT_OK reloads the rows: three rows for two scenes, one more row than there are
        // scenes. Deleting the added scene, once confirmed, brings the count back to two.
        shadowOf(scene).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Spinner spinner = scene.findViewById(R.id.variation_spinner);
        assertEquals(3, spinner.getCount());
        menu.onEdit(sceneId);
        assertEquals(sceneId, shadowOf(scene).getNextStartedActivity().getLongExtra("sceneId", 0));
        menu.onDelete(added);
        click(dialog(), R.id.positive_button);
        assertEquals(2, spinner.getCount());
    }

    @Test
    public void cancelledNewVariationKeepsTheRowsAndTheirScenesInStep() {
        startCustom();
        DatabaseManager db = new DatabaseManager(scene);
        long first = editor().getState().getId();
        // A second scene is made behind the activity's back. The RESULT_OK from editing the first
        // scene is what reloads the rows.
        SceneDao.createScene(trickId, db, SourceType.CUSTOM);
        // The first scene made a field in VariationEdit: the rows sort it after the straight one.
        Scene field = SceneDao.getScene(first, db, SourceType.CUSTOM);
        field.setType(QueryScope.FIELD);
        SceneDao.updateScene(first, field, db, SourceType.CUSTOM);
        EditListener menu = ReflectionHelpers.getField(ReflectionHelpers.getField(scene, "variationAdapter"), "editListener");
        menu.onEdit(first);
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // "+", then Cancel in VariationEdit; a row tapped then loads the scene it shows.
        menu.onAdd();
        // Cancel comes back with a null intent. The rows and the scenes they show must stay
        // matched, so choosing row 1 loads exactly row 1's scene.
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((Spinner) scene.findViewById(R.id.variation_spinner)).setSelection(1);
        idle();
        List<Variation> rows = ReflectionHelpers.getField(ReflectionHelpers.getField(scene, "variationAdapter"), "variations");
        assertEquals(rows.get(1).getId(), editor().getState().getId());
        assertEquals(rows.get(1), ((Spinner) scene.findViewById(R.id.variation_spinner)).getSelectedItem());
    }

    @Test
    public void structuresExportAndModels() throws Exception {
        startCreator();
        click(R.id.domino_scene_structure_generator);
        // The generator is only started, never run. Its result is fed back by hand: a setup of two
        // dominoes and a colour plan with one colour per domino.
        Intent generator = shadowOf(scene).getNextStartedActivity();
        assertEquals(StructureGenerator.class.getName(), generator.getComponent().getClassName());
        // A comma-decimal locale reads the setup's dots all the same.
        Locale.setDefault(Locale.GERMANY);
        shadowOf(scene).receiveResult(generator, Activity.RESULT_OK, new Intent()
                .putExtra("dominoSetup", "0,2.4,5,0,0,0,1,3,2.4,5,0,0,0,1").putExtra("colorPlan", "-65536,-16711936"));
        // The two new dominoes are appended as 5 and 6 and both selected in multiple mode. They
        // sit in a sixth step ending at 7, and domino 5 takes the plan's first colour.
        assertEquals(Arrays.asList(5, 6), selected());
        // 5 * 8 + 2 is domino 5's second value, the setup's 2.4, still read from its dot under the
        // German locale.
        assertEquals(2.4f, entries().get(5 * 8 + 2), 0);
        assertEquals(Arrays.asList(6, 7, -65536), Arrays.asList(steps().size(), steps().get(5).getDuration(),
                editor().getState().getColors().get(5)));
        assertEquals("MULTIPLE", scene.findViewById(R.id.select_plurality).getTag());
        // Export writes the dominoes' boxes to Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.INTERNET");
        // Export needs the write permission and mounted storage, both granted through
        // Robolectric's shadows. The files land in the public Downloads folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        click(R.id.export_button);
        ((EditText) dialog().findViewById(R.id.file_name_edit)).setText("scene");
        click(dialog(), R.id.export_button);
        List<String> obj = Files.readAllLines(new File(downloads, "scene.obj").toPath());
        // Seven dominoes with eight box corners each give 56 vertex lines.
        assertEquals(7 * 8, obj.stream().filter(line -> line.startsWith("v ")).count());
        // The German locale set above still writes dots, so each coordinate reads back.
        for (String line : obj) if (line.startsWith("v ")) for (String number : line.substring(2).split(" ")) Float.parseFloat(number);
        // The plan's -65536 is named in the material file by its red, green and blue parts.
        assertTrue(Files.readString(new File(downloads, "scene.mtl").toPath()).contains("newmtl 255,0,0"));
        // A typed triangle strip is shown as a model, a comma and a space parting its numbers.
        click(R.id.triangle_strip);
        ((EditText) dialog().findViewById(R.id.triangle_strip_edit)).setText("0, 0, 0, 1, 0, 0, 0, 1, 0");
        ((EditText) dialog().findViewById(R.id.normals_edit)).setText("0,0,1,0,0,1,0,0,1");
        click(dialog(), R.id.triangle_strip_ok);
        assertEquals("model", renderer().mode);
        // Three vertices of three coordinates each make nine floats in the model mesh.
        assertEquals(9, ((float[]) ReflectionHelpers.getField(ReflectionHelpers.getField(renderer(), "modelMesh"), "vertices")).length);
        // Draws one frame so the model mode also renders on the no-op GL.
        Launch.drawFrames(scene, 1);
    }
}
