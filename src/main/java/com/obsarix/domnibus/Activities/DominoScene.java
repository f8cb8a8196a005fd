/*
 * Runs the screen that shows a trick's domino scene on an OpenGL view and, when editing is
 * enabled, lets the user change it in a creator mode. Scene state lives in a DominoEditor. After
 * each edit the activity pushes the editor's state to the SceneRenderer through refreshSceneView
 * or reloadSceneView. Variations are read and written through SceneDao and a DatabaseManager.
 * Touches on the GL view become rotation, pinch zoom, panning, or a tap that picks a domino or
 * accessory. Dialogs handle steps, accessories, colors, variation deletion and saving, and an
 * export path writes the scene as .mtl and .obj files to the Download folder.
 */
package com.obsarix.domnibus.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Simulation.SmallToLargeShape;
import com.obsarix.domnibus.Simulation.FlipperShape;
import com.obsarix.domnibus.Simulation.GLViewPlus;
import com.obsarix.domnibus.Simulation.TrickType;
import com.obsarix.domnibus.Views.CutCopyPasteEditText;
import com.obsarix.domnibus.Views.ImageButtonPlus;
import com.obsarix.domnibus.Views.ImageSwitch;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.SpinnerPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector4f;
import javax.vecmath.Vector3f;

import app.tricks.adapter.VariationAdapter;

import androidx.core.app.ActivityCompat;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.database.StepDao;

import app.domino.AppUtils;
import app.domino.DialogBuilder;
import app.domino.DominoEditor;
import app.domino.GLWrapper;
import app.domino.ScreenUtils;

import app.level.Level;

import app.listener.EditListener;

import app.model.ButtonSettings;
import app.model.Frame;
import app.model.Scene;
import app.model.SourceType;
import app.model.Sprite;
import app.model.Variation;

import app.render.BridgeGeometry;
import app.render.DominoModel;
import app.render.DominoPiece;
import app.render.SceneRenderer;
import app.render.TouchListener;

/**
 * Main canvas activity for visual authoring of Dominoes trick scenes.
 * <p>
 * This screen hosts all UI interactions for previewing, creating,
 * and editing Dominoes variations on the OpenGL canvas.
 */
public class DominoScene extends Activity implements OnItemSelectedListener {

    /**
     * Gesture state for handleTouch. pinchDistance and the pinch midpoint hold the last two-finger
     * measurement, so each move event applies only the change since the previous one. lastTouchX
     * and lastTouchY do the same for one-finger drags.
     */
    private double pinchDistance, pinchMidX, pinchMidY, lastTouchX, lastTouchY;
    /**
     * Screen density from ScreenUtils, set in onCreate. One-finger drag distances are divided by
     * it before they become rotation.
     */
    private float viewScale;
    /**
     * Running totals of zoom and pan across two-finger moves, compared with touchSlop to decide
     * whether the gesture counts as movement rather than a tap. Only panY has an explicit
     * initializer, but the others also start at the field default of zero.
     */
    private double zoomAccum, panX, panY = 0;
    /**
     * Number of fingers currently down, as counted by handleTouch. ACTION_CANCEL resets it to
     * zero.
     */
    private int pointerCount = 0;
    /**
     * Set when a second finger lands. While it is set, single-finger moves do not rotate the view.
     */
    private boolean pinched = false;
    /**
     * Set once a gesture has moved past touchSlop. A finger lifted while it is false is treated as
     * a tap.
     */
    private boolean hasMoved = false;

    /**
     * Last quarter-turn bucket (0 to 3) seen by the orientation listener. -1 matches no bucket, so
     * the first reading always shows or hides the rotate prompt.
     */
    private int lastOrientation = -1;
    private int touchSlop;
    private OrientationEventListener orientationListener;
    private Dialog rotatePrompt;

    private boolean creatorMode = false;
    /**
     * Direction used by executeTranslation: 0 is +x, 1 is -z, 2 is +y, 3 is -x, 4 is +z, 5 is -y,
     * and anything else gives no movement. It starts at 3 (negative x), and only setTransDirection
     * changes it.
     */
    private int transDirection = 3;
    /**
     * Advanced by changeRotateAngle, which also writes the matching number of degrees into
     * rotAngleEdit.
     */
    private int rotAngleMode = 0; //0 = 90 degrees, 1 = 45 degrees, 2 = 60 degrees
    private int rotAxis = 0; //0 = right, 1 = up, 2 = depth
    private int selectMode = 2; //0 = first, 1 = middle, 2 = last
    /**
     * Read by executeTranslation to choose 4.8, 2.4 or 0.75 centimeters per unit of multiplier.
     * Cycled by transLengthListener.
     */
    private int transLengthMode = 0; //0 = length, 1 = width, 2 = thickness

    private GLViewPlus glView;
    private SceneRenderer renderer;
    private DominoEditor editor;
    private SpinnerPlus variationSpinner;

    private DatabaseManager database;

    private RadioGroup buttonPanelGroup;
    private ImageButtonPlus stepEditButton, transLengthButton, transFractionButton, executeTransButton, rotDirectionButton,
            insertTextButton, handButton, rotAngleButton, executeRotButton, deleteEmptyStepsButton, zeroWholeButton,
            zeroRotationButton, zeroTransButton;
    private ImageButtonPlus structureButton;
    private CutCopyPasteEditText dominoSetupEdit;
    private ImageButtonPlus selectLeftButton, selectRightButton, selectToggleButton, pluralityButton, newDominoButton, deleteDominoButton, arrayButton;

    private Button exportButton;
    private EditText transMultiplierEdit, rotAngleEdit;

    private LinearLayout addSubPanel, transPanel, rotPanel, zeroPanel, creatorPanel, selectPanel;
    private TextViewPlus stepText;
    private RadioButton addSubRadio, transRadio, rotRadio, zeroRadio, selectRadio;
    private ImageViewPlus nextStepButton, previousStepButton;

    /**
     * Colors offered by the color dialog, shown by position. onItemSelected replaces the list with
     * the scene's colors followed by the ScreenUtils colors. The color picker appends custom
     * colors to it.
     */
    private ArrayList<Integer> colorPalette = new ArrayList<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE));

    /**
     * Summaries of the trick's scenes that back the spinner. Positions in this list line up with
     * spinner positions, and reloadVariations replaces the list and hands it to the adapter.
     */
    private List<Variation> variations ;
    private VariationAdapter variationAdapter;

    /**
     * Extras from the launching intent. trickSource and title are also saved and restored with the
     * instance state, while trickId is read only from the intent.
     */
    private long trickId;
    private String title;
    private SourceType trickSource;
    /**
     * skipFirstSelection starts true and is set false only when state is restored. onItemSelected
     * then ignores one selection event and sets it back to true, so the restored scene is not
     * replaced by a reload from the database.
     */
    private boolean enableEditing = false, skipFirstSelection = true;

    /**
     * Six quad faces of a box, each given as four 1-based OBJ vertex numbers relative to the box's
     * first vertex. Each box shape written by the export methods supplies 8 vertices, and these
     * numbers index them.
     */
    int[] faceIndices = {1, 2, 4, 3, 3, 4, 6, 5, 5, 6, 8, 7, 7, 8, 2, 1, 2, 8, 6, 4, 7, 1, 3, 5};

    private static void dismissColorPicker(Dialog dialog, View source) {
        dialog.dismiss();
    }

    /**
     * Adds the picker's current preview color to the palette, then reopens the color dialog so the
     * new swatch appears at the end of the grid. The color is read back from the preview's
     * background, which the seek bar listeners set with setBackgroundColor.
     */
    private void onAddCustomColor(FrameLayout colorPicker, Dialog dialog, View source) {
        int rgb = ((ColorDrawable) colorPicker.getBackground()).getColor();
        colorPalette.add(rgb);
        showColorDialog(null);
        dialog.dismiss();
    }

    public void selectDomino(View source) {
        // The mode cycles last → first → middle → last. It starts at 2, so the first press selects
        // the first item.
        selectMode = ++selectMode % 3;

        switch (selectMode) {
            case 0: //first
                ((ImageButtonPlus) source).setSettings(new ButtonSettings(R.drawable.select_first));
                break;
            case 1: //middle
                ((ImageButtonPlus) source).setSettings(new ButtonSettings(R.drawable.select_middle));
                break;
            case 2: //last
                ((ImageButtonPlus) source).setSettings(new ButtonSettings(R.drawable.select_last));
                break;
        }

        // Mode 0 clears the selection rather than focusing a first item. Modes 1 and 2 move focus
        // to the middle or last item.
        switch (selectMode) {
            case 0: //first
                editor.clearSelection();
                break;
            case 1: //middle
                editor.focusMiddleItem();
                break;
            case 2: //last
                editor.focusLastItem();
                break;
        }

        refreshSceneView();
        updateStepText();
    }

    /**
     * Copies the current selection into a new step. The step label is updated only in creator
     * mode, where it is visible.
     */
    private void onCopyGroupClick(View view) {
        editor.copySelectionToNewStep();
        if (creatorMode) {
            updateStepText();
        }
        refreshSceneView();
    }

    private void onExecuteRotClick(View view) {
        executeRotation();
    }

    private void onExecuteTransClick(View view) {
        executeTranslation();
    }

    /**
     * Hides all five tool panels, then shows the one that matches the clicked radio button, so one
     * panel is visible after a known radio is clicked. An unknown id leaves every panel hidden.
     */
    public void buttonPanelGroupListener(View view) {
        addSubPanel.setVisibility(View.GONE);
        selectPanel.setVisibility(View.GONE);
        transPanel.setVisibility(View.GONE);
        rotPanel.setVisibility(View.GONE);
        zeroPanel.setVisibility(View.GONE);

        switch (view.getId()) {

            case R.id.selectradio: {
                selectPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.addsubradio: {
                addSubPanel.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.transradio: {
                transPanel.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.rotradio: {
                rotPanel.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.zeroradio: {
                zeroPanel.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Saving goes through the array button. Its click handler, copyObjToClipboard, writes the
     * scene to the database with exportState, copies the setup text to the clipboard and shows a
     * toast before the activity closes.
     */
    private void onSaveAndBack(View view) {
        arrayButton.performClick(); //Updates database
        super.onBackPressed();
    }

    private void onDiscardAndBack(View view) {
        super.onBackPressed();
    }

    /**
     * In creator mode the back key asks whether to save, and no listener is passed for dismissal.
     * Outside creator mode the back key closes the screen at once.
     */
    @Override
    public void onBackPressed() {
        if (creatorMode) {
            showSaveChangesDialog(this::onSaveAndBack, this::onDiscardAndBack, null);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * A null variation means a new one. A scene is created for the trick, the list is reloaded so
     * the new summary is present, and the variation is looked up by the returned id before
     * VariationEdit starts. Request code 2 is matched in onActivityResult, which reloads the
     * variations on RESULT_OK.
     */
    public void openVariationEdit(Variation variation) {
        if (variation == null) { //Make new scene if variation is null
            long id = SceneDao.createScene(trickId, database, trickSource);
            reloadVariations();
            variation = findVariation(variations, id);
        }
        Intent intent = new Intent(DominoScene.this, VariationEdit.class);
        intent.putExtra("sceneId", variation.getId());
        intent.putExtra("variationTitle", variation.getName());
        intent.putExtra("variationType", variation.getType());
        intent.putExtra("trickSource", trickSource);
        startActivityForResult(intent, 2);
    }

    private void onExportButtonClick(View view) {
        checkPermissionsAndExport();
    }

    /**
     * Request code 3 brings the generated setup back to onActivityResult, which appends it through
     * applyStructureResult.
     */
    public void openStructureGenerator(){
        Intent intent = new Intent(DominoScene.this, StructureGenerator.class);
        startActivityForResult(intent, 3);
    }

    private void onNextStepClick(View view) {
        addSubtractItem(view);
    }

    private void onPreviousStepAddClick(View view) {
        addSubtractItem(view);
    }

    private void onNewDominoClick(View view) {
        newDeleteItem(view);
    }

    private void onDeleteDominoClick(View view) {
        newDeleteItem(view);
    }

    /**
     * The tag is set to the enum's string form, which togglePlurality compares with "SINGLE" on
     * the next click, so this method keeps the image and the tag in step.
     */
    private void setPluralityButton(DominoEditor.SelectionMode selMode, ImageButtonPlus imgButton){
        if (selMode == DominoEditor.SelectionMode.SINGLE) {
            imgButton.setSettings(new ButtonSettings(R.drawable.select_one));
        }
        else {
            imgButton.setSettings(new ButtonSettings(R.drawable.select_many));
        }
        imgButton.setTag(selMode.toString());
    }


    private void onAddSubRadioClick(View view) {
        buttonPanelGroupListener(view);
    }

    /**
     * Linear search by id that returns null when no summary matches.
     */
    private Variation findVariation(List<Variation> variations, long id) {
        for (Variation v : variations) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * The angle mode cycles through 90, 45 and 60 degrees, and the sign of the current text is
     * kept. For example, a field holding "-45" becomes "-60" when the mode moves from 45 to 60. An
     * empty field counts as positive.
     */
    public void changeRotateAngle(View view) {
        rotAngleMode = ++rotAngleMode % 3;
        String rotAngle = rotAngleEdit.getText().toString();
        boolean negAngle = rotAngle.isEmpty() ? false : (rotAngle.charAt(0) == '-');

        switch (rotAngleMode) {
            case 0: //0 = 90 degrees
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.ninety_angle));
                rotAngle = "90";
                break;
            case 1: //1 = 45 degrees
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.forty_five_angle));
                rotAngle = "45";
                break;
            case 2: //2 = 60 degrees
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.sixty_angle));
                rotAngle = "60";
                break;
            default: //Out of bounds
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.ninety_angle));
                rotAngle = "90";
        }
        rotAngle = negAngle ? "-".concat(rotAngle) : rotAngle;
        rotAngleEdit.setText(rotAngle);
    }

    /**
     * The button's tag records the current fraction. A tag of "one" switches to half and writes .5
     * into the multiplier field; any other tag switches back to one and writes 1. The field is
     * looked up by id and is the same view held in transMultiplierEdit.
     */
    public void toggleFraction(View view) {
        String fractionMode = (String) view.getTag();
        EditText transField = findViewById(R.id.transmultiplier);

        if (fractionMode.equals("one")) {
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.half_fraction));
            view.setTag("half");
            transField.setText(".5");
        } else {
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.one_fraction));
            view.setTag("one");
            transField.setText("1");
        }
    }

    private void onZeroesClick(View view) {
        confirmResetAll();
    }

    private void onFractionClick(View view) {
        toggleFraction(view);
    }

    private void onSelectLeftClick(View view){
        selectLeftRightListener(view);
    }

    private void onSelectRightClick(View view){
        selectLeftRightListener(view);
    }

    private void onSelectToggleClick(View view) {
        selectDomino(view);
    }

    private void onSelectRadioClick(View view) {
        buttonPanelGroupListener(view);
    }

    private void onRotRadioClick(View view) {
        buttonPanelGroupListener(view);
    }

    private void onTransRadioClick(View view) {
        buttonPanelGroupListener(view);
    }

    private void onZeroRadioClick(View view) {
        buttonPanelGroupListener(view);
    }

    /**
     * Saves with overwrite off, so saveStructureFiles can stop and either show the overwrite
     * dialog or reopen this dialog with an error.
     */
    private void onExportOk(EditText fileNameEditText, Dialog dialog, View view) {
        String userEnteredName = fileNameEditText.getText().toString();
        saveStructureFiles(userEnteredName, false);
        dialog.dismiss();
    }

    private static void onExportCancel(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Confirms the overwrite by calling saveStructureFiles again with overwrite on. The name is
     * passed through unchanged.
     */
    private void onOverwriteOk(String userEnteredName, Dialog dialog, View view){
        saveStructureFiles(userEnteredName, true);
        dialog.dismiss();
    }

    /**
     * The cancel button of the overwrite dialog lands here. It reopens the export dialog with the
     * same name filled in, so the user can choose another.
     */
    private void onOverwriteRename(String userEnteredName, Dialog dialog, View view){
        showExportDialog(null, userEnteredName);
        dialog.dismiss();
    }

    /**
     * Parses both fields into float arrays and hands them to the renderer to draw. The switch
     * state is passed as the inches flag.
     */
    private void onTriangleStripOk(EditText triangleStripEditText, EditText normalsEditText, Switch unitSwitch, Dialog dialog, View view) {
        String triangleStrip = triangleStripEditText.getText().toString();
        String normalsStrip = normalsEditText.getText().toString();

        float[] triangles = AppUtils.parseFloatArray(triangleStrip);
        float[] normals = AppUtils.parseFloatArray(normalsStrip);
        boolean inches = unitSwitch.isChecked(); //inches is on the left

        renderer.showModel(triangles, inches, normals);
        dialog.dismiss();
    }

    private static void onTriangleStripCancel(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onRotDirectionClick(View view) {
        changeRotateAxis(view);
    }

    private void onHandClick(View view) {
        flipRotation(view);
    }

    private void onRotAngleClick(View view) {
        changeRotateAngle(view);
    }

    private void onTransLengthClick(View view) {
        transLengthListener(view);
    }

    private void onZeroWholeClick(View view) {
        zeroItem(view);
    }

    private void onZeroRotationClick(View view) {
        zeroItem(view);
    }

    private void onZeroTransClick(View view) {
        zeroItem(view);
    }

    private void onInsertTextClick(View view) {
        showInsertDialog();
    }

    private void onPluralityClick(View view) {
        togglePlurality(view);
    }

    private void onStructureClick(View view) {
        openStructureGenerator();
    }

    private void onArrayClick(View view) {
        copyObjToClipboard();
    }

    private void onDominoSetupClick(View view) {
        clearText(view);
    }

    private void onDeleteEmptyStepsClick(View view){
        editor.removeDuplicateSteps();
        refreshSceneView();
    }

    /**
     * Loads the chosen variation into the editor and renderer. The scene is fetched by the id at
     * the chosen position; the editor selects the first step and clears the selection, and the
     * full level is reloaded. The zoom offset is set to the negated z of the center of mass. The
     * palette is rebuilt from the scene's colors plus the ScreenUtils colors, which drops any
     * custom colors added earlier.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (!skipFirstSelection) { // Skip the selection fired after restoring state.
            skipFirstSelection = true;
            return;
        }
        long sceneId = variations.get(position).getId();
        Scene scene = SceneDao.getScene(sceneId, database, trickSource);
        editor.loadSnapshot(scene);
        editor.selectFirst();
        editor.deselectAll();
        reloadSceneView();

        renderer.setZoomOffset(-editor.getCenterOfMass().z);
        colorPalette = SceneDao.mergeItemIndexes(editor.snapshot(), editor.getBodies());
        colorPalette.addAll(ScreenUtils.getColors(this));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Reads the launch extras, binds the views, restores saved state if there is any, then wires
     * up the renderer, database, variation spinner and listeners. The renderer and editor are
     * created before the restore block because that block loads the saved level into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.domino_scene);

        Intent intent = getIntent();
        // trickSource is cast from a Serializable extra. trickId falls back to 0 and enableEditing
        // to false when the extras are absent.
        enableEditing = intent.getBooleanExtra("enableEditing", false);
        trickSource = (SourceType) intent.getSerializableExtra("trickSource");
        trickId = intent.getLongExtra("trickId", 0L);
        title = intent.getStringExtra("title");

        renderer = new SceneRenderer(this);
        editor = new DominoEditor();
        glView = findViewById(R.id.MyGLSurfaceViewID);
        buttonPanelGroup = findViewById(R.id.buttonpanelgroup);

        stepEditButton = findViewById(R.id.step_edit);
        nextStepButton = findViewById(R.id.next_step_button);
        stepText = findViewById(R.id.current_step);
        previousStepButton = findViewById(R.id.previous_step_button);
        rotAngleEdit = findViewById(R.id.rotangleedit);
        ImageSwitch creatorSwitch = findViewById(R.id.creator_switch);
        transMultiplierEdit = findViewById(R.id.transmultiplier);
        dominoSetupEdit = findViewById(R.id.dominosetup);
        addSubPanel = findViewById(R.id.addsubpanel);
        selectPanel = findViewById(R.id.selectpanel);
        transPanel = findViewById(R.id.transpanel);
        rotPanel = findViewById(R.id.rotpanel);
        zeroPanel = findViewById(R.id.zeropanel);
        creatorPanel = findViewById(R.id.creatorpanel);

        newDominoButton = findViewById(R.id.newdomino);
        deleteDominoButton = findViewById(R.id.deletedomino);
        deleteEmptyStepsButton = findViewById(R.id.delete_empty_steps);
        structureButton = findViewById(R.id.domino_scene_structure_generator);
        arrayButton = findViewById(R.id.getarray);

        selectLeftButton = findViewById(R.id.selectleft);
        selectRightButton = findViewById(R.id.selectright);
        selectToggleButton = findViewById(R.id.selecttoggle);
        pluralityButton = findViewById(R.id.select_plurality);

        insertTextButton = findViewById(R.id.inserttext);
        transLengthButton = findViewById(R.id.translength);
        transFractionButton = findViewById(R.id.transfraction);
        executeTransButton = findViewById(R.id.executetranslation);
        rotDirectionButton = findViewById(R.id.rotdirection);
        handButton = findViewById(R.id.hand);
        rotAngleButton = findViewById(R.id.rotangle);
        executeRotButton = findViewById(R.id.executerotation);
        zeroWholeButton = findViewById(R.id.zero_whole);
        zeroRotationButton = findViewById(R.id.zero_rotation);
        zeroTransButton = findViewById(R.id.zero_trans);

        addSubRadio = findViewById(R.id.addsubradio);
        selectRadio = findViewById(R.id.selectradio);
        rotRadio = findViewById(R.id.rotradio);
        transRadio = findViewById(R.id.transradio);
        zeroRadio = findViewById(R.id.zeroradio);

        exportButton = findViewById(R.id.export_button);

        // A saved bundle overrides the intent extras for editing, source, title and creator mode.
        if (savedInstanceState != null) {
            // Restore scene from saved instance state
            skipFirstSelection = false;
            // These keys must match the ones written in onSaveInstanceState: "pans" holds the
            // camera position and "rotation" holds the view angles.
            enableEditing = savedInstanceState.getBoolean("enableEditing");
            trickSource = (SourceType) savedInstanceState.getSerializable("trickSource");
            title = savedInstanceState.getString("title");
            creatorMode = savedInstanceState.getBoolean("inCreatorMode");
            Level viewScene = savedInstanceState.getParcelable("viewScene");
            Vector3f cameraPos = (Vector3f) savedInstanceState.getSerializable("pans");
            Vector3f rotation = (Vector3f) savedInstanceState.getSerializable("rotation");
            if (viewScene != null) {
                editor.setState(viewScene);
                reloadSceneView();
                renderer.setCameraPos(cameraPos);
                renderer.setViewAngles(rotation);
            }
            // The palette saved with the state replaces the default colors.
            colorPalette = savedInstanceState.getIntegerArrayList("colorPalette");
            viewScene.setModified(true);
            refreshSceneView();
        }

        // Set scene on GL view
        glView.setGLWrapper(GLWrapper::new);
        glView.setRenderer(renderer);
        // Density is read before any touch can arrive, because handleTouch divides drag distances
        // by it.
        viewScale = ScreenUtils.getDensity(this);
        setupButtonListeners();

        database = new DatabaseManager(this);
        // The system touch slop, in pixels, is the threshold handleTouch uses to tell a drag or
        // pinch from a tap.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        //Set up adapters lambdas, and listeners for components
        variations = SceneDao.getSceneSummaries(trickId, database, trickSource);
        variationSpinner = findViewById(R.id.variation_spinner);
        // The adapter receives the tag-click handler, an edit listener for edit, delete and add,
        // the enableEditing flag and a white color resource.
        variationAdapter = new VariationAdapter(this, R.layout.variation_spinner, variations,
                this::onVariationTagClick, new EditListener() {
            @Override
            public void onEdit(long sceneId) {
                openVariationEdit(findVariation(variations, sceneId));
            }

            @Override
            public void onDelete(long sceneId) {
                // Deletion is offered only when the spinner reports more than two entries.
                // Otherwise a toast says that a variation must remain.
                if (variationSpinner.getCount() > 2) {
                    confirmDeleteVariation(sceneId);
                } else {
                    Toast.makeText(DominoScene.this, "Can't delete, must have at" +
                            " least one variation.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdd() {
                openVariationEdit(null);
            }
        }, enableEditing, false, R.color.white);
        variationSpinner.setAdapter(variationAdapter);
        variationSpinner.setOnItemSelectedListener(this);

        // The creator switch is shown only when editing is enabled. Checking it enters creator
        // mode; unchecking it asks whether to save before leaving.
        if (enableEditing) {
            creatorSwitch.setVisibility(View.VISIBLE);
            creatorSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                onCreatorSwitchChanged(creatorSwitch, button, isChecked);
            });
        }
        else {
            creatorSwitch.setVisibility(View.GONE);
        }

        // After a restore into creator mode the switch is set to checked here. enterCreatorMode is
        // called further down, once all listeners are in place.
        if (creatorMode) {
            creatorSwitch.setChecked(true, false);
        }

        // The physics switch also receives the creator switch, so it can hide that switch during
        // physics and bring it back afterwards.
        ImageSwitch physicsSwitch = findViewById(R.id.physics_switch);
        physicsSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            onPhysicsSwitchChanged(creatorSwitch, button, isChecked);
        });

        rotAngleEdit.setOnEditorActionListener(this::onDegreesEditorAction);
        transMultiplierEdit.setOnEditorActionListener(this::onTransEditorAction);
        findViewById(R.id.zeroes).setOnClickListener(this::onZeroesClick);
        findViewById(R.id.color_button).setOnClickListener(this::showColorDialog);
        findViewById(R.id.copy).setOnClickListener(this::onCopyGroupClick);
        dominoSetupEdit.setOnEditorActionListener(this::onDominoSetupEditorAction);
        // Only paste is handled. It loads the pasted text as a setup, as the editor action does,
        // and replaces the field text with the status message.
        dominoSetupEdit.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onCut() {}
            @Override
            public void onCopy() {}
            @Override
            public void onPaste() {
                AppUtils.hideKeyboard(getApplicationContext(), dominoSetupEdit);
                String dominoSetup = reloadDominoSetup(dominoSetupEdit.getText().toString());
                dominoSetupEdit.setText(dominoSetup);
            }
        });
        // Long presses jump to the first or last step. Short clicks are wired in
        // setupButtonListeners.
        nextStepButton.setOnLongClickListener(this::onNextStepLongClick);
        previousStepButton.setOnLongClickListener(this::onPreviousStepLongClick);
        glView.setOnTouchEventCallback(new TouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                return handleTouch(event);
            }
        });

        if (creatorMode) {
            enterCreatorMode(true);
        }

        // Show a prompt to rotate the phone while it is held upright; hide it once it is turned sideways.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // A device lying flat has no known orientation, and no bucket.
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Rounds the angle to the nearest quarter turn. For example, 350 gives (350 + 45)
                // / 90 = 4 and 4 % 4 = 0, which is upright; 100 gives 145 / 90 = 1, which is
                // sideways. Buckets 0 and 2 count as upright and show the prompt, while 1 and 3
                // hide it.
                int quarterTurn = (orientation + 45) / 90 % 4;

                // Acting only when the bucket changes keeps the dialog from being shown or
                // dismissed on every sensor reading.
                if (lastOrientation != quarterTurn) {
                    if (quarterTurn == 0 || quarterTurn == 2) {
                        showRotatePrompt();
                    } else {
                        dismissRotatePrompt();
                    }
                    lastOrientation = quarterTurn;
                }
            }
        };

        // Without an orientation sensor the listener is dropped; onDestroy checks for null before
        // disabling it.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener = null;
        }
    }

    /**
     * Jumps to the first step. In creator mode, focus moves to the current step and the label
     * follows. Returning true consumes the long press, so no click follows it.
     */
    private boolean onPreviousStepLongClick(View view) {
        editor.selectFirst();

        if (creatorMode) {
            editor.focusCurrent();
            updateStepText();
        }

        refreshSceneView();
        return true;
    }

    /**
     * Mirror of the previous long-press handler, jumping to the last step instead.
     */
    private boolean onNextStepLongClick(View view) {
        editor.selectLast();
        if (creatorMode) {
            editor.focusCurrent();
            updateStepText();
        }
        refreshSceneView();
        return true;
    }

    /**
     * Checking the switch sets the renderer mode to "toPhysics" and hides every editing and
     * navigation control. Unchecking sets the mode to "static" and brings back the step buttons.
     * It then shows either the creator controls or the variation spinner, depending on the creator
     * switch.
     */
    private void onPhysicsSwitchChanged(ImageSwitch creatorSwitch, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            renderer.mode = "toPhysics";
            previousStepButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.GONE);
            creatorPanel.setVisibility(View.GONE);
            variationSpinner.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            buttonPanelGroup.setVisibility(View.GONE);
            creatorSwitch.setVisibility(View.GONE);

        }
        else {
            renderer.mode = "static";
            previousStepButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.VISIBLE);
            if (enableEditing) {
                creatorSwitch.setVisibility(View.VISIBLE);
            }
            if (creatorSwitch.isChecked()) {
                creatorPanel.setVisibility(View.VISIBLE);
                stepText.setVisibility(View.VISIBLE);
                buttonPanelGroup.setVisibility(View.VISIBLE);
            } else {
                variationSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checking enters creator mode without the default-variation flag, so focus moves to the
     * current step. Unchecking asks whether to save. Save writes the scene and exits, Don't Save
     * reloads the stored state and exits, and dismissing calls toggle on the switch while creator
     * mode is still on.
     */
    private void onCreatorSwitchChanged(ImageSwitch creatorSwitch, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            enterCreatorMode(false);
        }
        else {
            showSaveChangesDialog(this::onSaveAndExitCreatorMode, this::onRevertClick,
                    (View v) -> uncheckSwitch(creatorSwitch, v));
        }

    }

    /**
     * The array button's handler writes the scene to the database before exitCreatorMode reloads
     * it, so the reload picks up the saved edits.
     */
    private void onSaveAndExitCreatorMode(View view) {
        arrayButton.performClick();
        exitCreatorMode();
    }

    private static void uncheckSwitch(ImageSwitch creatorSwitch, View v) {
        creatorSwitch.toggle(false);
    }

    /**
     * Discards edits by importing the stored state and reloading the renderer before leaving
     * creator mode.
     */
    private void onRevertClick(View v) {
        editor.importState(database, trickSource);
        reloadSceneView();
        exitCreatorMode();
    }

    /**
     * Returns false, so the action is not marked as consumed and the field's default action
     * handling also runs.
     */
    private boolean onDominoSetupEditorAction(TextView view, int i, KeyEvent keyEvent) {
        AppUtils.hideKeyboard(getApplicationContext(), dominoSetupEdit);
        String dominoSetup = reloadDominoSetup(dominoSetupEdit.getText().toString());
        dominoSetupEdit.setText(dominoSetup);
        return false;
    }

    /**
     * When the field has text, the fraction button's image is reset to the one-fraction icon. Its
     * tag, which toggleFraction reads, is left as it was. Returning true consumes the action.
     */
    private boolean onTransEditorAction(TextView v, int actionId, KeyEvent event) {
        AppUtils.hideKeyboard(getApplicationContext(), v);
        if (!v.getText().toString().equals("")) {
            transFractionButton.setSettings(new ButtonSettings(R.drawable.one_fraction));
        }
        return true;
    }

    /**
     * Only hides the keyboard. The angle itself is read when the rotate button is pressed.
     */
    private boolean onDegreesEditorAction(TextView v, int actionId, KeyEvent event) {
        AppUtils.hideKeyboard(getApplicationContext(), v);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Code 3 is the structure generator: the setup and color plan extras are appended as new
     * dominoes, and the plurality button's image and tag switch to multiple. Code 2 is variation
     * editing: the list is reloaded and the spinner is opened. Any result other than RESULT_OK is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setPluralityButton(DominoEditor.SelectionMode.MULTIPLE, pluralityButton);
                String dominoSetup = data.getStringExtra("dominoSetup");
                String colorPlan = data.getStringExtra("colorPlan");
                applyStructureResult(dominoSetup, colorPlan);
                refreshSceneView();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                reloadVariations();
                variationSpinner.performClick();
            }
        }
    }

    /**
     * Stops orientation updates and closes the rotate prompt if it was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (rotatePrompt != null) {
            rotatePrompt.dismiss();
        }
    }

    /**
     * Parses both strings and appends the dominoes and colors to the editor. It then selects the
     * last step before narrowing the selection to the new entries.
     */
    private void applyStructureResult(String dominoSetup, String colorPlan) {
        List<Float> entries = AppUtils.parseRoundedFloatList(dominoSetup);
        List<Integer> colors = AppUtils.parseIntList(colorPlan);
        editor.appendDominoes(entries, colors);
        editor.selectLast();
        // appendDominoes has padded entries to VALUES_PER_ENTRY floats per domino, so this selects
        // the new dominoes. For example, 14 floats of setup become 16, and the last 2 are selected.
        editor.selectLastItems(entries.size() / DominoEditor.VALUES_PER_ENTRY);
    }

    /**
     * Every key written here is read back in onCreate. The level is stored as a Parcelable, and
     * the camera position and view angles as Serializable vectors.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("enableEditing", enableEditing);
        outState.putSerializable("trickSource", trickSource);
        outState.putString("title", title);
        outState.putBoolean("inCreatorMode", creatorMode);
        outState.putIntegerArrayList("colorPalette", colorPalette);
        outState.putParcelable("viewScene", editor.getState());
        outState.putSerializable("pans", renderer.getCameraPos());
        outState.putSerializable("rotation", renderer.getViewAngles());
    }

    /**
     * Wires the click handlers for every button and radio. Each is a thin wrapper that forwards
     * the clicked view, and the shared handlers tell buttons apart by id or tag.
     */
    private void setupButtonListeners() {
        nextStepButton.setOnClickListener(this::onNextStepClick);
        previousStepButton.setOnClickListener(this::onPreviousStepAddClick);
        newDominoButton.setOnClickListener(this::onNewDominoClick);
        deleteDominoButton.setOnClickListener(this::onDeleteDominoClick);
        deleteEmptyStepsButton.setOnClickListener(this::onDeleteEmptyStepsClick);
        structureButton.setOnClickListener(this::onStructureClick);
        arrayButton.setOnClickListener(this::onArrayClick);
        dominoSetupEdit.setOnClickListener(this::onDominoSetupClick);
        selectLeftButton.setOnClickListener(this::onSelectLeftClick);
        selectRightButton.setOnClickListener(this::onSelectRightClick);
        selectToggleButton.setOnClickListener(this::onSelectToggleClick);
        pluralityButton.setOnClickListener(this::onPluralityClick);
        insertTextButton.setOnClickListener(this::onInsertTextClick);
        transLengthButton.setOnClickListener(this::onTransLengthClick);
        transFractionButton.setOnClickListener(this::onFractionClick);
        executeTransButton.setOnClickListener(this::onExecuteTransClick);
        rotDirectionButton.setOnClickListener(this::onRotDirectionClick);
        handButton.setOnClickListener(this::onHandClick);
        rotAngleButton.setOnClickListener(this::onRotAngleClick);
        executeRotButton.setOnClickListener(this::onExecuteRotClick);
        zeroWholeButton.setOnClickListener(this::onZeroWholeClick);
        zeroRotationButton.setOnClickListener(this::onZeroRotationClick);
        zeroTransButton.setOnClickListener(this::onZeroTransClick);
        addSubRadio.setOnClickListener(this::onAddSubRadioClick);
        selectRadio.setOnClickListener(this::onSelectRadioClick);
        rotRadio.setOnClickListener(this::onRotRadioClick);
        transRadio.setOnClickListener(this::onTransRadioClick);
        zeroRadio.setOnClickListener(this::onZeroRadioClick);
        exportButton.setOnClickListener(this::onExportButtonClick);
    }

    /**
     * Pushes the editor state to the renderer with setLevelOnly and clears the editor's changed
     * flag. It is used after edits within one scene; reloadSceneView uses loadLevel instead when a
     * whole scene is replaced, such as after a variation change, a revert or a setup load.
     */
    private void refreshSceneView() {
        renderer.setLevelOnly(editor.getState());
        editor.markUnchanged();
    }

    private void reloadSceneView() {
        renderer.loadLevel(editor.getState());
        editor.markUnchanged();
    }

    /**
     * Refetches the summaries from the database and gives the new list to the adapter. Because the
     * field is replaced, any list held elsewhere becomes stale.
     */
    private void reloadVariations() {
        variations = SceneDao.getSceneSummaries(trickId, database, trickSource);
        variationAdapter.setVariations(variations);
    }

    /**
     * The dialog is built once and then reused. The animation starts only when the dialog is
     * built, turning the phone image from 90 to 0 degrees about its center over 2000 ms. The clear
     * background is applied after every show.
     */
    private void showRotatePrompt() {
        // Create the dialog if it's the first time showing.
        if (rotatePrompt == null) {
            rotatePrompt = new Dialog(this);
            rotatePrompt.setContentView(R.layout.rotate_phone_pop_up);
            rotatePrompt.setCanceledOnTouchOutside(false);
            ImageView phoneRotateImageView = rotatePrompt.findViewById(R.id.rotate_phone_image);

            // Rotates the phone image from horizontal to vertical.
            RotateAnimation rotateAnimation = new RotateAnimation(90,
                    0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimation.setDuration(2000);
            phoneRotateImageView.startAnimation(rotateAnimation);
        }
        rotatePrompt.show();
        rotatePrompt.getWindow().setBackgroundDrawableResource(R.color.clear);
    }

    /**
     * Besides hiding the dialog, this disables the orientation listener, so orientation is no
     * longer tracked once the device has been turned sideways.
     */
    private void dismissRotatePrompt() {
        orientationListener.disable();
        if (rotatePrompt != null) {
            rotatePrompt.dismiss();
        }
    }

    /**
     * Turns raw touch events into camera moves. One finger rotates the view by the drag divided by
     * density and 1.2. Two fingers zoom by the change in their spacing and pan by the change in
     * their midpoint. A gesture that never passes touchSlop ends in handleTap. Every event returns
     * true, so the GL view keeps receiving the gesture.
     */
    private boolean handleTouch(MotionEvent event) {
        float x, y;
        // Masking drops the pointer index bits, so secondary-pointer down and up events reach
        // their own cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

            // Touch down of first touch
            case MotionEvent.ACTION_DOWN:
                pointerCount++;
                if (pointerCount == 1) {
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                    hasMoved = false;
                }
                else if (pointerCount == 2) {
                    // ACTION_DOWN normally takes the count from 0 to 1. The two-finger branch
                    // records the starting spacing and midpoint if the count was already 1.
                    pinchDistance = pointerDistance(event, 0, 1);
                    pinchMidX = midpointX(event);
                    pinchMidY = midpointY(event);
                }
                break;

            // Touch drag with first finger
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1 && !pinched) {
                    x = event.getX();
                    y = event.getY();
                    // Example: with density 2, a 24-pixel move gives 24 / 2 / 1.2 = 10 units of
                    // rotation.
                    double dy = (y - lastTouchY) / viewScale / 1.2f;
                    double dx = (x - lastTouchX) / viewScale / 1.2f;
                    // Once hasMoved is set, it stays set for the rest of the gesture. The distance
                    // compared here is the step of this event, not the total drag.
                    if (hasMoved || Math.sqrt(dx*dx + dy*dy) > touchSlop) {
                        hasMoved = true;
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    renderer.addRotation(dx, dy);
                }
                else if (pointerCount >= 2) {
                    // Zoom
                    double newDistance = pointerDistance(event, 0, 1);
                    double deltaDistance = newDistance - pinchDistance;
                    pinchDistance = newDistance;

                    // Pan
                    double newXMid = midpointX(event);
                    double newYMid = midpointY(event);
                    double deltaX = newXMid - pinchMidX;
                    double deltaY = pinchMidY - newYMid; // Invert Y to map to world y value
                    pinchMidX = newXMid;
                    pinchMidY = newYMid;

                    // Zoom counts as movement once the summed spacing change plus this step passes
                    // touchSlop. Panning is tested the same way against the summed midpoint shift.
                    if (hasMoved || zoomAccum + deltaDistance > touchSlop) {
                        hasMoved = true;
                    }
                    renderer.zoom(deltaDistance);
                    zoomAccum += deltaDistance;

                    renderer.panCamera(deltaX, deltaY);
                    panX += deltaX;
                    panY += deltaY;
                    if (hasMoved || Math.sqrt(panX*panX + panY*panY) > touchSlop) {
                        hasMoved = true;
                    }
                }
                break;

            // Finger lifted
            case MotionEvent.ACTION_UP:
                pointerCount--;
                // The pinch ends only when fewer than two fingers remain, and a tap fires then if
                // nothing moved.
                if (pointerCount < 2) {
                    pinched = false;
                    if (!hasMoved) {
                        handleTap(event);
                    }
                }
                break;

            // Second finger going down
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                // A second finger starts a pinch. The current spacing and midpoint become the base
                // for the deltas of later move events.
                if (pointerCount >= 2) {
                    pinchDistance = pointerDistance(event, 0, 1);
                    pinched = true;
                    pinchMidX = midpointX(event);
                    pinchMidY = midpointY(event);
                }
                break;

            // Second finger going up
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;

            // Gesture taken away, e.g. by a dialog: no up events follow, so no finger is left down.
            case MotionEvent.ACTION_CANCEL:
                pointerCount = 0;
                pinched = false;
                break;

        }
        return true;
    }

    /**
     * Converts the tap position to clip coordinates using the renderer's viewport width and
     * height, then asks the renderer to pick at that point. The result arrives in onPickIndex.
     */
    private void handleTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Vector4f r = new Vector4f();
        int[] wh = renderer.getViewportSize();
        AppUtils.screenToClip(x, y, wh[0], wh[1], r);
        renderer.requestPick(r, idx -> onPickIndex(idx));
    }

    /**
     * A non-negative index toggles that domino entry. A negative one encodes accessory body -idx -
     * 1, so -1 is body 0 and -3 is body 2. Outside creator mode, taps select nothing. The label
     * update is posted with runOnUiThread, so it runs on the UI thread whichever thread delivers
     * the pick.
     */
    private void onPickIndex(int idx) {
        if (creatorMode) {
            if (idx >= 0) {
                editor.toggleFloatEntry(idx);
            } else {
                editor.toggleBody(-idx - 1);
            }
            runOnUiThread(this::updateStepText);
            refreshSceneView();
        }
    }

    /**
     * Shows the step controls and creator panel, hides the spinner, then switches the renderer to
     * blueprint mode. defaultVariation is true when restoring in onCreate, and in that case the
     * editor's restored focus is left alone.
     */
    public void enterCreatorMode(boolean defaultVariation) {
        creatorMode = true;
        stepEditButton.setVisibility(View.VISIBLE);
        stepText.setVisibility(View.VISIBLE);
        updateStepText();
        variationSpinner.setVisibility(View.GONE);
        creatorPanel.setVisibility(View.VISIBLE);
        buttonPanelGroup.setVisibility(View.VISIBLE);
        if (!defaultVariation) {
            editor.focusCurrent();
        }
        refreshSceneView();
        renderer.setBlueprintMode(true);
    }

    /**
     * Hides the creator controls and drops blueprint mode. It then reloads the scene stored in the
     * database, selects the first step and clears the selection, so unsaved edits are lost unless
     * they were written first.
     */
    public void exitCreatorMode() {
        creatorMode = false;
        stepEditButton.setVisibility(View.GONE);
        stepText.setVisibility(View.GONE);
        creatorPanel.setVisibility(View.GONE);
        variationSpinner.setVisibility(View.VISIBLE);
        buttonPanelGroup.setVisibility(View.GONE);
        renderer.setBlueprintMode(false);
        editor.importState(database, trickSource);
        editor.selectFirst();
        editor.deselectAll();
        reloadSceneView();
    }

    /**
     * On Android M and later, a missing write-storage or internet permission triggers a request
     * with code 4, whose result comes to onRequestPermissionsResult. Otherwise, and on older
     * versions, the export dialog opens.
     */
    public void checkPermissionsAndExport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.INTERNET)
                                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 4);
        } else {
            showExportDialog(null, null);
        }
    }

    /**
     * Only the first grant result, the write-storage one, is examined. On success
     * checkPermissionsAndExport runs again and checks both permissions afresh. A denial, or a
     * result for another request code, shows an error toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionsAndExport(); // Permission granted, retry the export
        } else {
            Toast.makeText(this, "Error, permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders continuously while the screen is visible. onPause below switches the view to
     * redrawing only on request.
     */
    @Override
    public void onResume() {
        super.onResume();
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Straight-line distance in pixels between two pointers of the event. handleTouch always
     * passes indices 0 and 1.
     */
    public double pointerDistance(MotionEvent event, int index1, int index2) {
        double deltaX = event.getX(index1) - event.getX(index2);
        double deltaY = event.getY(index1) - event.getY(index2);
        return Math.sqrt(deltaX*deltaX + deltaY*deltaY);
    }

    /**
     * Adds half the gap to the smaller x, which is the average of the two pointer x values. For
     * example, pointers at 100 and 300 give 100 + 100 = 200.
     */
    public double midpointX(MotionEvent event) {
        double halfDistance = Math.abs((event.getX(0) - event.getX(1)) / 2.0F);
        return (event.getX(0) < event.getX(1) ? event.getX(0) : event.getX(1)) + halfDistance;
    }

    /**
     * Same calculation as midpointX, applied to the y values.
     */
    public double midpointY(MotionEvent event) {
        double halfDistance = Math.abs((event.getY(0) - event.getY(1)) / 2.0F);
        return (event.getY(0) < event.getY(1) ? event.getY(0) : event.getY(1)) + halfDistance;
    }

    public void resetCamera(View view) {
        renderer.resetToLevel();
    }

    /**
     * The clicked tag in a spinner row holds the position as an Integer, which becomes the spinner
     * selection. The spinner's onDetachedFromWindow is then called directly.
     */
    private void onVariationTagClick(View view) {
        variationSpinner.setSelection((Integer) view.getTag());
        variationSpinner.onDetachedFromWindow();
    }

    /**
     * Writes one box's six faces by offsetting the 1-based numbers in faceIndices by begin, and
     * returns the offset for the next box. With begin 16, the first face is "f 17 18 20 19" and
     * the method returns 24.
     */
    private int appendDominoFaces(StringBuilder builder, int begin) {
        for (int i = 0; i < faceIndices.length; i += 4) {
            builder.append("f ");
            builder.append(faceIndices[i] + begin);
            builder.append(" ");
            builder.append(faceIndices[i + 1] + begin);
            builder.append(" ");
            builder.append(faceIndices[i + 2] + begin);
            builder.append(" ");
            builder.append(faceIndices[i + 3] + begin);
            builder.append("\n");
        }
        return begin + 8;
    }

    /**
     * Exports the scene as .mtl and .obj files to the Download directory.
     *
     * @param fileNamePrefix User-entered base file name for the export.
     * @param overWrite Signal that existing files may be overwritten.
     */
    public void saveStructureFiles(String fileNamePrefix, boolean overWrite) {
        String externalStoragePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // A name with invalid characters reopens the export dialog with an error title and the
        // typed name, and nothing is written.
        if (fileNamePrefix != null && AppUtils.hasInvalidFileChars(fileNamePrefix)) {
            showExportDialog("Error, file name cannot contain the following characters: "
                    + "|?*\":'<>+[]/\\", fileNamePrefix);

            return;
        }
        // A null prefix falls back to Domino1.mtl and Domino1.obj. The dialog path always passes
        // the field text, which is never null.
        String materialFileName = (fileNamePrefix != null ? fileNamePrefix + ".mtl" : "Domino1.mtl");
        String objFileName = (fileNamePrefix != null ? fileNamePrefix + ".obj" : "Domino1.obj");

        // The material file is checked first. If either file exists and overwrite is off, the
        // overwrite dialog names that file and nothing is written. Choosing overwrite calls this
        // method again with overWrite true, which skips both checks.
        if (fileExists(externalStoragePath, materialFileName) && !overWrite) {
            showOverwriteDialog(null, fileNamePrefix, materialFileName);
            return;
        }
        if (fileExists(externalStoragePath, objFileName) && !overWrite) {
            showOverwriteDialog(null, fileNamePrefix, objFileName);
            return;
        }
        // The .obj text names the material file in its mtllib line, so the .mtl name must be
        // settled before the .obj text is built.
        String mtlFileText = buildMtlFile();
        saveFileToDownloads(externalStoragePath, materialFileName, mtlFileText, false);

        String objText = buildObjText(materialFileName);
        saveFileToDownloads(externalStoragePath, objFileName, objText, false);
    }

    private boolean fileExists(String storagePath, String fileName) {
        File file = new File(storagePath + "/" + fileName);
        return file.exists();
    }

    /**
     * Displays the file export dialog.
     *
     * @param message Optional title text. Set to {@code null} to leave default title.
     * @param text Optional default file name text. Set to {@code null} to leave default file name.
     */
    public void showExportDialog(String message, String text) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.export_dialog);
        Button exportButton = dialog.findViewById(R.id.export_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        EditText fileNameEditText = dialog.findViewById(R.id.file_name_edit);
        if (message != null) {
            TextView textView = dialog.findViewById(R.id.file_name_title);
            textView.setText(message);
        }
        if (text != null) {
            fileNameEditText.setText(text);
        }
        exportButton.setOnClickListener((View v) -> onExportOk(fileNameEditText, dialog, v));
        cancelButton.setOnClickListener((View v) -> onExportCancel(dialog, v));
        dialog.show();
    }

    /**
     * Displays an alert dialog asking user if they want to overwrite a file.
     *
     * @param fileNamePrefix User-entered base file name for the export.
     * @param messageFileNamePlusExtension File name being checked for existence in Download directory.
     */
    public void showOverwriteDialog(View view, String fileNamePrefix, String messageFileNamePlusExtension) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.overwrite_dialog);
        Button overwriteButton = dialog.findViewById(R.id.file_overwrite_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        TextView textView = dialog.findViewById(R.id.file_overwrite_title);
        textView.setText(messageFileNamePlusExtension + " exists. Overwrite?");

        overwriteButton.setOnClickListener((View v) -> onOverwriteOk(fileNamePrefix, dialog, v));
        cancelButton.setOnClickListener((View v) -> onOverwriteRename(fileNamePrefix, dialog, v));
        dialog.show();
    }

    /**
     * Saves a file to the Downloads folder.
     *
     * @param path: Location of Downloads folder provided as a String.
     * @param fileNamePlusExtension: File name with extension included.
     * @param text: Text to be written to the file.
     * @param writeOver: Signal that the text is appended instead of replacing the file contents.
     */
    private void saveFileToDownloads(String path, String fileNamePlusExtension, String text, boolean writeOver) {
        // Check that external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error, no external media found", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Creates the file if it is missing, then writes it. writeOver is the FileOutputStream
            // append flag; the callers shown pass false, so existing contents are replaced.
            File file = new File(path + "/" + fileNamePlusExtension);
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fileWriter = new FileOutputStream(
                    path + "/" + fileNamePlusExtension, writeOver)) {
                fileWriter.write(text.getBytes());
                fileWriter.flush();
            }

            // The saved file is passed to AppUtils.scanMediaFile, then registered with
            // DownloadManager as a completed download so it appears in the system download list.
            AppUtils.scanMediaFile(this, path + "/" + fileNamePlusExtension);

            // Register the file with the download manager.
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadManager.addCompletedDownload(fileNamePlusExtension, "Exported from Domnibus app",
                        true, "application/octet-stream", file.getPath(), file.length(), true);
            }
        } catch (IOException fileNotSavedException) {
            // A failed write is logged and named to the user.
            Toast.makeText(this, "Error, could not save " + fileNamePlusExtension, Toast.LENGTH_SHORT).show();
            fileNotSavedException.printStackTrace();
        }
    }

    /**
     * Loads a domino setup from text into the editor.
     *
     * @param input Domino setup data as a String.
     * @return Status message to show in the setup field.
     */
    private String reloadDominoSetup(String input) {
        // Parses first, then replaces the editor's domino data, builds fresh steps from the new
        // snapshot with StepDao.createSteps, and reloads the scene at the first step. An empty
        // parse is still passed to the editor and is reported as "Error".
        List<Float> dominoes = AppUtils.parseRoundedFloatList(input);

        editor.setFloatData(dominoes);
        Scene newState = editor.snapshot();
        List<Frame> dominoSteps = StepDao.createSteps(newState, newState.getId());
        editor.setSteps(dominoSteps);
        editor.selectFirst();
        reloadSceneView();

        return dominoes.size() != 0 ? "Setup Loaded" : "Error";
    }

    /**
     * Builds the MTL material file text from the colors of the current scene.
     *
     * @return String representation of the materials formatted according to the
     * MTL file type, one material per distinct color, or a default material.
     */
    public String buildMtlFile() {
        // Layer colors are ARGB ints, one per domino in order, matching how buildDominoGeometry
        // reads them.
        List<Integer> colors = editor.snapshot().getLayers();
        StringBuilder stringBuilder = new StringBuilder();
        // With no colors, a single Default material is written; that is the name the .obj uses
        // when a scene has no colors.
        if (colors == null || colors.size() == 0) {
            stringBuilder.append("newmtl Default\n" +
                    "Ka 1.000000 1.000000 1.000000\n" +
                    "Kd 0.500000 0.500000 0.500000\n" +
                    "Ks 0.000000 0.000000 0.000000\n" +
                    "Ns 500.000000\n" +
                    "d 1.000000\n");
            return stringBuilder.toString();
        }
        // Tracks colors already written, so each distinct color produces one material. A stored
        // value of 1 marks a color as seen.
        SparseIntArray processed = new SparseIntArray();
        int r, g, b;

        for (int color : colors) {
            // Check if color has already been processed.
            if (processed.get(color, 0) != 0) {
                continue;
            }
            processed.append(color, 1);

            // Fetch red, green, and blue color values from ARGB int color.
            r = (color >> 16) & 0xFF;
            g = (color >> 8) & 0xFF;
            b = color & 0xFF;

            // This name format must match the usemtl lines written in buildDominoGeometry, so that
            // each domino's material name has an entry in the .mtl text.
            stringBuilder.append("newmtl ");
            stringBuilder.append(r).append(",")
                    .append(g).append(",")
                    .append(b).append("\n");

            // Ambient color.
            stringBuilder.append("Ka ")
                    .append("1.000000")
                    .append(" ")
                    .append("1.000000")
                    .append(" ")
                    .append("1.000000").append("\n");

            // Diffuse color.
            stringBuilder.append("Kd ")
                    .append(new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(r * 1.0 / 255.0))
                    .append(" ")
                    .append(new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(g * 1.0 / 255.0))
                    .append(" ")
                    .append(new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(b * 1.0 / 255.0))
                    .append("\n");

            // Specular color.
            stringBuilder.append("Ks ")
                    .append("0.000000")
                    .append(" ")
                    .append("0.000000")
                    .append(" ")
                    .append("0.000000").append("\n");

            // Specular exponent ("shininess").
            stringBuilder.append("Ns ")
                    .append("500.000000")
                    .append("\n");

            // Opacity of the material.
            stringBuilder.append("d ")
                    .append("1.000000")
                    .append("\n");

        }
        return stringBuilder.toString();
    }

    /**
     * Builds the geometry data for all accessories in the scene.
     *
     * @param start Vertex index offset for the first accessory.
     * @return The accessory groups formatted as .obj text.
     */
    private String buildAccessoryGeometry(int start) {
        // Each sprite becomes an OBJ group named accessory0, accessory1 and so on. Its shape's
        // vertices are rotated about the origin by its quaternion, moved to its scaled position,
        // and followed by faces numbered from start. Vertex lists for the four known kinds are
        // built once, before the loop.
        List<Sprite> list = editor.getBodies();
        if (list == null || list.size() == 0) {
            return "";
        }
        Vector3f origin = new Vector3f(0.0f, 0.0f, 0.0f);
        StringBuilder stringBuilder = new StringBuilder();
        DominoPiece trickStarter = new DominoPiece(SceneRenderer.cellScale);
        List<Vector3f> trickStarterVertices = trickStarter.getPoints();
        FlipperShape dirChanger = new FlipperShape(SceneRenderer.cellScale);
        List<Vector3f> dirChangerVertices = dirChanger.getVertices();
        BridgeGeometry bridgeGeometry = new BridgeGeometry(SceneRenderer.cellScale, this);
        List<Vector3f> bridgeVertices = bridgeGeometry.getVertices();
        SmallToLargeShape smallToLarge = new SmallToLargeShape(SceneRenderer.cellScale);
        List<Vector3f> smallToLargeVertices = smallToLarge.getVertices();
        int i = 0;
        for (Sprite sprite : list) {
            stringBuilder.append("g");
            stringBuilder.append(" ").append("accessory").append(i).append("\n");
            stringBuilder.append("\n");
            // Position is scaled by the renderer's cell scale, the same scale the shape geometry
            // is built with.
            Vector3f pos = AppUtils.scaleVector(sprite.getPosition(), SceneRenderer.cellScale);
            Quat4f rot = sprite.getTint();
            rot.normalize();
            List<Vector3f> vertices;
            switch (sprite.getKind()) {
                case FIELD_STARTER: {
                    vertices = trickStarterVertices; break;
                }
                case DIRECTION_CHANGER: {
                    vertices = dirChangerVertices; break;
                }
                case BRIDGE: {
                    vertices = bridgeVertices; break;
                }
                case SMALL_TO_LARGE: {
                    vertices = smallToLargeVertices; break;
                }
                // An unknown kind writes a group with no vertices and no faces and does not
                // advance start, so numbering for later accessories is unaffected.
                default: vertices = new ArrayList<>();
            }
            // Rotation comes before translation; rotating after moving would swing the shape
            // around the world origin instead of its own.
            vertices = AppUtils.copyVectors(vertices);
            for (Vector3f v : vertices) {
                v.set(AppUtils.rotateAroundPivot(v, origin, rot));
                v.set(AppUtils.addVectors(pos, v));
            }
            // Six decimals and the US locale produce plain dot-decimal numbers whatever the device
            // locale is.
            DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
            for (Vector3f v : vertices) {
                stringBuilder.append("v");
                stringBuilder.append(" ");
                stringBuilder.append(df.format(v.x));
                stringBuilder.append(" ");
                stringBuilder.append(df.format(v.y));
                stringBuilder.append(" ");
                stringBuilder.append(df.format(v.z));
                stringBuilder.append("\n");
            }
            stringBuilder.append("usemtl Default");
            stringBuilder.append("\n");
            // Each face writer advances start by the number of vertices its shape supplied, so the
            // face numbers of later accessories stay aligned with their vertices.
            switch (sprite.getKind()) {
                case FIELD_STARTER: {
                    start = appendFieldFaces(stringBuilder, start); break;
                }
                case DIRECTION_CHANGER: {
                    start = appendDirectionFaces(stringBuilder, start); break;
                }
                case BRIDGE: {
                    start = appendBridgeFaces(stringBuilder, start); break;
                }
                case SMALL_TO_LARGE: {
                    start = appendSmallToLargeFaces(stringBuilder, start); break;
                }
                default:
                    break;
            }
            stringBuilder.append("\n");
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * The field starter is a single box: 8 vertices and one set of box faces.
     */
    private int appendFieldFaces(StringBuilder stringBuilder, int start) {
        return appendDominoFaces(stringBuilder, start);
    }

    /**
     * Three boxes in one vertex run, 24 vertices in all. Each call offsets its faces 8 further
     * than the one before.
     */
    private int appendDirectionFaces(StringBuilder stringBuilder, int start) {
        start = appendDominoFaces(stringBuilder, start);
        start = appendDominoFaces(stringBuilder, start);
        start = appendDominoFaces(stringBuilder, start);
        return start;
    }

    /**
     * Four boxes in one vertex run, 32 vertices in all.
     */
    private int appendSmallToLargeFaces(StringBuilder stringBuilder, int start) {
        start = appendDominoFaces(stringBuilder, start);
        start = appendDominoFaces(stringBuilder, start);
        start = appendDominoFaces(stringBuilder, start);
        start = appendDominoFaces(stringBuilder, start);
        return start;
    }

    /**
     * Four 12-sided polygons cover vertices 1 to 48, and 26 quads join them, some of them through
     * vertices 49 to 52. Every number is 1-based and shifted by start.
     */
    private int appendBridgeFaces(StringBuilder stringBuilder, int start) {
        int[] polygonFaces = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
                26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,
                39, 40, 41, 42, 43, 44, 45, 46, 47, 48};

        int[] quadFaces =
                {1, 2, 48, 37,
                1, 51, 52, 37,
                49, 51, 52, 50,
                13, 49, 50, 25,
                13, 24, 26, 25,
                2, 3, 47, 48,
                3, 4, 46, 47,
                4, 5, 45, 46,
                5, 6, 44, 45,
                6, 7, 43, 44,
                7, 8, 42, 43,
                8, 9, 41, 42,
                9, 10, 40, 41,
                10, 11, 39, 40,
                11, 15, 35, 39,
                15, 16, 34, 35,
                16, 17, 33, 34,
                17, 18, 32, 33,
                18, 19, 31, 32,
                19, 20, 30, 31,
                20, 21, 29, 30,
                21, 22, 28, 29,
                22, 23, 27, 28,
                23, 24, 26, 27,
                12, 14, 49, 51,
                36, 38, 52, 50};

        // Each polygon face is one "f" line of twelve numbers, taken from consecutive slices of
        // polygonFaces: 1 to 12, 13 to 24, 25 to 36 and 37 to 48.
        stringBuilder.append("f ");
        for (int i = 0; i < 12; ++i) {
            stringBuilder.append(polygonFaces[i] + start);
            stringBuilder.append(" ");
        }
        stringBuilder.append("\n");
        stringBuilder.append("f ");
        for (int i = 12; i < 24; ++i) {
            stringBuilder.append(polygonFaces[i] + start);
            stringBuilder.append(" ");
        }
        stringBuilder.append("\n");

        stringBuilder.append("f ");
        for (int i = 24; i < 36; ++i) {
            stringBuilder.append(polygonFaces[i] + start);
            stringBuilder.append(" ");
        }
        stringBuilder.append("\n");

        stringBuilder.append("f ");
        for (int i = 36; i < 48; ++i) {
            stringBuilder.append(polygonFaces[i] + start);
            stringBuilder.append(" ");
        }
        stringBuilder.append("\n");

        // Each quad reads four numbers from quadFaces starting at 4i. With start 8, the first quad
        // is "f 9 10 56 45".
        for (int i = 0; i < 26; ++i) {
            stringBuilder.append("f ");
            for (int j = i * 4; j < i * 4 + 4; ++j) {
                stringBuilder.append(quadFaces[j] + start);
                stringBuilder.append(" ");
            }
            stringBuilder.append("\n");
        }
        // The bridge has 52 vertices
        return start + 52;
    }


    /**
     * Builds a Wavefront Object string object representing domino
     * and accessory geometry.
     *
     * @param mtlFileName Reference to the original mtl file material.
     * @return An .obj file formatted String.
     */
    private String buildObjText(String mtlFileName) {
        // The .obj first names its material file, then writes the domino groups and then the
        // accessory groups, which matches the vertex numbering each part assumes.
        StringBuilder objBuilder = new StringBuilder();
        objBuilder.append("mtllib").append(" ").append(mtlFileName).append("\n");
        objBuilder.append("\n");
        objBuilder.append(buildDominoGeometry()).append("\n");
        // The accessory vertex numbering starts after the dominoes: countFloatEntries is the number of
        // domino entries, and buildDominoGeometry writes 8 vertices for each.
        return objBuilder.append(buildAccessoryGeometry(editor.countFloatEntries() * 8)).toString();
    }

    /**
     * Creates geometry data representing the current variation in a
     * WaveFront Object file.
     *
     * @return String collection of the data representing the current
     * variation. Includes description of vertices and faces.
     */
    private String buildDominoGeometry() {
        // Weights hold seven floats per domino. Integer division ignores any trailing floats that
        // do not fill a whole domino.
        List<Float> dominoes = editor.snapshot().getWeights();
        if (dominoes == null || dominoes.size() == 0) {
            return "";
        }
        final int NUM_COMPONENTS = 7; // Three for position, four for rotation
        int numDominoes = dominoes.size() / NUM_COMPONENTS;
        Vector3f origin = new Vector3f(0.0f, 0.0f, 0.0f);
        StringBuilder objBuilder = new StringBuilder();

        DominoModel dominoGeometry = new DominoModel(SceneRenderer.cellScale);
        List<Vector3f> dominoVertices = dominoGeometry.getPoints();
        Vector3f pos;
        Quat4f rot;
        List<Integer> layers;
        for (int i = 0; i < numDominoes; ++i) {
            objBuilder.append("g").append(" ").append("domino").append(i).append("\n").append("\n");
            // Domino i reads floats 7i to 7i + 2 as its position and 7i + 3 to 7i + 6 as the
            // quaternion's x, y, z and w.
            pos = AppUtils.scaleVector(new Vector3f(dominoes.get(i * NUM_COMPONENTS), dominoes.get(i * NUM_COMPONENTS + 1), dominoes.get(i * NUM_COMPONENTS + 2)), SceneRenderer.cellScale);
            rot = new Quat4f(dominoes.get(i * NUM_COMPONENTS + 3), dominoes.get(i * NUM_COMPONENTS + 4), dominoes.get(i * NUM_COMPONENTS + 5), dominoes.get(i * NUM_COMPONENTS + 6));
            rot.normalize();
            List<Vector3f> vertices = AppUtils.copyVectors(dominoVertices);
            for (Vector3f v : vertices) {
                v.set(AppUtils.rotateAroundPivot(v, origin, rot));
                v.set(AppUtils.addVectors(pos, v));
            }
            DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
            for (Vector3f v : vertices) {
                objBuilder.append("v");
                objBuilder.append(" ");
                objBuilder.append(df.format(v.x));
                objBuilder.append(" ");
                objBuilder.append(df.format(v.y));
                objBuilder.append(" ");
                objBuilder.append(df.format(v.z));
                objBuilder.append("\n");
            }
            // Domino i uses layer color i, named the same way buildMtlFile names materials. With
            // no layers, every domino uses Default.
            layers = editor.snapshot().getLayers();
            if (layers == null || layers.size() == 0) {
                objBuilder.append("usemtl Default");
            } else {
                int color = layers.get(i);
                objBuilder.append("usemtl ");
                objBuilder.append((color >> 16) & 0xFF).append(",")
                        .append((color >> 8) & 0xFF).append(",")
                        .append(color & 0xFF);
            }
            objBuilder.append("\n");

            // Define faces, order of labels is relevant
            for (int fIdx = 0; fIdx < 6; ++fIdx) {
                // Each face number is offset by i * 8, the number of vertices written before this
                // domino. For example, domino 1's first face is "f 9 10 12 11".
                objBuilder.append("f").append(" ")
                        .append(faceIndices[fIdx * 4] + i * 8).append(" ")
                        .append(faceIndices[fIdx * 4 + 1] + i * 8).append(" ")
                        .append(faceIndices[fIdx * 4 + 2] + i * 8).append(" ")
                        .append(faceIndices[fIdx * 4 + 3] + i * 8).append(" ").append("\n");
            }
            objBuilder.append("\n");
        }
        return objBuilder.toString();
    }

    /**
     * Copies the domino setup to the clipboard and saves the scene.
     */
    public void copyObjToClipboard() {
        // Formats the setup as a grid of floats for the clipboard. The same call then stores the
        // scene, with the camera position and view angles, through exportState; this is why the
        // save paths click the array button.
        String objSetup = AppUtils.formatFloatsGrid(editor.snapshot().getWeights());
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", objSetup);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), "Saved and copied to clipboard!", Toast.LENGTH_SHORT).show();

        editor.exportState(database, trickSource, renderer.getCameraPos(), renderer.getViewAngles());
    }

    /**
     * Resets the editor and the renderer's camera, then selects and focuses the first step.
     */
    public void resetEverything() {
        editor.resetAll();
        renderer.resetToDefault();
        editor.selectFirst();
        editor.focusCurrent();
        refreshSceneView();
    }

    /**
     * Creates an empty scene for the trick and reloads the spinner list. The new variation is not
     * selected.
     */
    public void addDefaultScene(View view) {
        SceneDao.createScene(trickId, database, trickSource);
        reloadVariations();
    }

    /**
     * Moves to the next or previous step.
     *
     * At the last step in creator mode, the next button offers to add a new step.
     *
     * @param view the next or previous step button
     */
    public void addSubtractItem(View view) {
        // selectNext returning false signals the last step. The dialog does not block, so the
        // focus, label and refresh below run before the user chooses, and OK refreshes again after
        // the step is added.
        boolean isNext = view.getId() == R.id.next_step_button;
        if (isNext) {
            if (!editor.selectNext() && creatorMode) {
                showAccessoryDialog(true);
            }
        }
        else {
            editor.selectPrevious();
        }
        if (creatorMode) {
            editor.focusCurrent();
            updateStepText();
        }
        refreshSceneView();
    }

    /**
     * plus decides what OK does: true adds a new step of the chosen type, and false calls
     * placeDomino with it. The spinner lists the TrickType labels and its position indexes
     * TrickType.values(), so the labels must be in enum order.
     */
    private void showAccessoryDialog(boolean plus) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choose_accessory_dialog);
        if (plus) {
            TextView t = dialog.findViewById(R.id.textView);
            t.setText("New step?\nChoose an accessory");
        }
        Spinner spinner = dialog.findViewById(R.id.accessory_spinner);
        spinner.setPopupBackgroundResource(R.drawable.blueprint);
        String[] names = TrickType.getLabels();
        spinner.setAdapter(new ArrayAdapter<>(DominoScene.this, R.layout.text_edit_spinner_item, names));
        Button ok = dialog.findViewById(R.id.accessory_ok);
        ok.setOnClickListener((View v) -> onAccessoryOk(spinner, plus, dialog, v));
        dialog.show();
    }

    /**
     * After all selection is cleared, focus moves to the index the editor returned for the new
     * step or item.
     */
    private void onAccessoryOk(Spinner spinner, boolean plus, Dialog dialog, View v) {
        TrickType type = TrickType.values()[spinner.getSelectedItemPosition()];
        int idx;
        if (plus) {
            idx = editor.addStep(type);
        }
        else {
            idx = editor.placeDomino(type);
        }
        editor.setAllSelected(false);
        editor.focusItem(idx);
        refreshSceneView();
        updateStepText();
        dialog.dismiss();
    }

    /**
     * Shows the editor's current step index as "Step n".
     */
    private void updateStepText() {
        stepText.setText("Step " + editor.getCurrentStepIndex());
    }

    /**
     * Left moves focus back and right moves it forward. Any other id only refreshes the scene and
     * the label.
     */
    public void selectLeftRightListener(View view) {
        switch (view.getId()) {
            case R.id.selectleft: //left
                editor.stepFocus(false);
                break;
            case R.id.selectright: //right
                editor.stepFocus(true);
                break;
        }
        refreshSceneView();
        updateStepText();
    }

    /**
     * Adds a new item or deletes the selected one.
     *
     * @param view the new or delete button
     */
    public void newDeleteItem(View view) {
        // New opens the accessory dialog in place mode. Delete removes the selection at once,
        // without confirmation.
        if (view.getId() == R.id.newdomino) {
            showAccessoryDialog(false);
        }
        else {
            editor.removeSelected();
            refreshSceneView();
        }
    }

    private void moveSelection(int destIdx) {
        editor.moveSelectionTo(destIdx);
    }

    /**
     * The tag, written by setPluralityButton, holds the current mode, and a click switches both
     * the button and the editor to the other mode. Any tag other than "SINGLE" switches to SINGLE.
     */
    public void togglePlurality(View view) {
        ImageButtonPlus switchPlural = (ImageButtonPlus)view;
        if (view.getTag().equals("SINGLE")) {
            DominoEditor.SelectionMode selMode = DominoEditor.SelectionMode.MULTIPLE;
            setPluralityButton(selMode, switchPlural);
            editor.setSelectionMode(selMode);
        } else {
            DominoEditor.SelectionMode selMode = DominoEditor.SelectionMode.SINGLE;
            setPluralityButton(selMode, switchPlural);
            editor.setSelectionMode(selMode);
        }
    }

    /**
     * Displays a number picker dialog to move the selection to a chosen step.
     *
     * The picker ranges from step 0 to the last step and starts at the current step.
     *
     * @see #moveSelection(int)
     */
    public void showInsertDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.insert_dialog);
        Button insertButton = dialog.findViewById(R.id.insertbutton);
        Button cancelButton = dialog.findViewById(R.id.cancelbutton);
        NumberPicker numPick = dialog.findViewById(R.id.insertnumberpicker);
        // The picker's maximum is the last step index and it starts at the current step. OK moves
        // the selection to the picked step.
        numPick.setMaxValue(editor.countSteps() - 1);
        numPick.setMinValue(0);
        numPick.setValue(editor.getCurrentStepIndex());
        numPick.setWrapSelectorWheel(true);
        insertButton.setOnClickListener((View v) -> onInsertOk(numPick, dialog, v));
        cancelButton.setOnClickListener((View v) -> dismissInsertDialog(dialog, v));
        dialog.show();
    }

    private void onInsertOk(NumberPicker numberPicker, Dialog dialog, View v) {
        moveSelection(numberPicker.getValue());
        refreshSceneView();
        dialog.dismiss();
    }

    private static void dismissInsertDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shows a dialog to enter a triangle strip and its normals and display them as a model.
     */
    public void showTriangleStripDialog(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.triangle_strip_dialog);
        EditText triangleStripEditText = dialog.findViewById(R.id.triangle_strip_edit);
        EditText normalEditText = dialog.findViewById(R.id.normals_edit);
        Switch unitSwitch = dialog.findViewById(R.id.units_switch);
        Button okButton = dialog.findViewById(R.id.triangle_strip_ok);
        Button cancelButton = dialog.findViewById(R.id.triangle_strip_cancel);
        okButton.setOnClickListener((View v) -> onTriangleStripOk(
                triangleStripEditText, normalEditText, unitSwitch, dialog, v));
        cancelButton.setOnClickListener((View v) -> onTriangleStripCancel(dialog, v));
        dialog.show();
    }

    /**
     * Opens a dialog to choose the animation type of the current step.
     *
     * @param view initialized widget
     */
    public void showEditStepDialog(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.step_edit_dialog);
        Spinner animateSpinner = dialog.findViewById(R.id.animate_spinner);
        animateSpinner.setPopupBackgroundResource(R.drawable.blueprint);
        String[] directionLabels = Frame.Direction.getLabels();
        animateSpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.text_edit_spinner_item, directionLabels));
        // The current step type's code is used as a spinner position, and onStepEditOk maps the
        // position back through Frame.Direction.values(). The codes, labels and enum order must
        // therefore agree.
        animateSpinner.setSelection(editor.getCurrentStepType().getCode());
        Button okButton = dialog.findViewById(R.id.step_ok);
        okButton.setOnClickListener((View v) -> onStepEditOk(animateSpinner, dialog, v));
        dialog.show();
    }

    private void onStepEditOk(Spinner animateSpinner, Dialog dialog, View v) {
        Frame.Direction direction;
        direction = Frame.Direction.values()[animateSpinner.getSelectedItemPosition()];
        editor.setStepMode(direction);
        editor.setModified(true);
        refreshSceneView();
        updateStepText();
        dialog.dismiss();
    }

    /**
     * Asks the user to confirm resetting the whole project.
     */
    public void confirmResetAll() {
        // The No button gets a null listener, and no neutral button is given.
        new DialogBuilder(this)
            .setMessage("Are you sure you want to zero your project completely?")
            .setPositiveButton("Yes", this::onResetAllClick)
            .setNegativeButton("No", null)
            .setNeutralButton(null)
            .show();
    }

    private void onResetAllClick(View v) {
        resetEverything();
        updateStepText();
    }

    /**
     * Shows dialog to confirm user wants to delete a variation.
     *
     * Upon confirmation, the deletion is processed.
     *
     * @param sceneId Domino scene ID of the variation.
     * @see #onDeleteVariationConfirmed(long, View)
     */
    private void confirmDeleteVariation(long sceneId) {
        new DialogBuilder(this)
                .setMessage("Are you sure you want to delete this variation?")
                .setPositiveButton("Delete", (View v) -> onDeleteVariationConfirmed(sceneId, v))
                .setNegativeButton("Cancel", null)
                .setNeutralButton(null)
                .show();
    }

    /**
     * After deletion the list is reloaded, and if the selected position is now the last index, the
     * selection moves back by one. For example, with 4 entries and position 3 selected, position 2
     * becomes selected.
     */
    private void onDeleteVariationConfirmed(long sceneId, View v) {
        SceneDao.deleteScene(sceneId, database, trickSource);
        reloadVariations();
        // Move the selection back if the last item is selected
        int count = variationSpinner.getCount();
        if (variationSpinner.getSelectedItemPosition() == count - 1) {
            variationSpinner.setSelection(count - 2);
        }
    }

    /**
     * Clears the text of the given field.
     *
     * @param view the EditText to clear
     */
    public void clearText(View view) {
        // Clicking the setup field empties it, so text typed or pasted next replaces the old text
        // instead of adding to it.
        EditText calledEditText = (EditText)view;
        calledEditText.setText("");
    }

    /**
     * Cycles the rotation axis and updates the button image.
     *
     * @param view initialized widget
     */
    public void changeRotateAxis(View view) {
        // Cycles through right, up and depth; executeRotation maps these to the x, y and z axes.
        rotAxis = ++rotAxis % 3;

        switch (rotAxis) {
            case 0: //0 = right
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.right_n_right_rotation));
                break;
            case 1: //1 = up
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.up_n_right_rotation));
                break;
            case 2: //2 = depth
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.downleft_n_right_rotation));
                break;
            default:
                //out of bounds
                ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.right_n_right_rotation));
        }
    }

    /**
     * Flips the hand from Right to Left or vice versa and the sign of the rotation angle with it.
     *
     * @param view represents the hand that needs flip
     */
    public void flipRotation(View view) {
        // The tag holds "right" or "left". Switching to left adds a minus sign to a non-empty
        // unsigned angle, so "90" becomes "-90". Switching to right strips a leading minus. An
        // empty field stays empty.
        String handState = (String) view.getTag();
        String rotAngle = rotAngleEdit.getText().toString();

        if (handState.equals("right")) {
            view.setTag("left");
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.left_hand));
            if(!rotAngle.isEmpty() && rotAngle.charAt(0) != '-') {
                rotAngleEdit.setText("-" + rotAngleEdit.getText());
            }
        }
        else {
            view.setTag("right");
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.right_hand));
            int angleLength = rotAngleEdit.getText().toString().length();

            if(!rotAngle.isEmpty() && rotAngle.charAt(0) == '-') {
                rotAngleEdit.setText(rotAngleEdit.getText().subSequence(1, angleLength));
            }
        }
    }

    /**
     * Cycles through length, width and thickness; executeTranslation reads the mode to pick the
     * distance per unit.
     */
    public void transLengthListener(View view) {
        transLengthMode = ++transLengthMode % 3;

        if (transLengthMode == 0) {
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.length_distance));
        } else if (transLengthMode == 1) {
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.width_distance));
        } else if (transLengthMode == 2) {
            ((ImageButtonPlus) view).setSettings(new ButtonSettings(R.drawable.thick_distance));
        }
    }

    /**
     * Sets the direction executeTranslation moves along. Values outside 0 to 5 make the move zero.
     */
    public void setTransDirection(int direction) {
        transDirection = direction;
    }

    /**
     * Rotates the selection about the chosen axis by the angle entered in degrees.
     *
     * Nothing happens if no angle has been entered, or only a sign or a dot.
     */
    public void executeRotation() {
        String rotAngle = rotAngleEdit.getText().toString();
        // Requiring a digit keeps Float.parseFloat from receiving text such as "-" or ".".
        if (!rotAngle.matches(".*\\d.*")) {
            return;
        }

        // Degrees are converted to radians with the sign flipped. For example, 90 gives -π/2 ≈
        // -1.5708. The field takes only a sign, digits and a dot, so text with a digit parses.
        float radians = -1 * Float.parseFloat(rotAngle) * (float) Math.PI / 180.0f;
        Vector3f v;

        // Axis 2, and any other value, uses z.
        switch (rotAxis) {
            case 0: //0 = right
                v = new Vector3f(1, 0, 0);
                break;
            case 1: //1 = up
                v = new Vector3f(0, 1, 0);
                break;
            default: //2 = depth
                v = new Vector3f(0, 0, 1);
                break;
        }
        editor.rotateSelection(v, radians, DominoEditor.AngleUnit.RADIANS);
        refreshSceneView();
    }

    /**
     * Moves the selection by the entered multiplier of a domino's length, width or thickness.
     *
     * Nothing happens if no multiplier has been entered, or only a sign or a dot. The axis and
     * sign depend on the translation direction.
     */
    public void executeTranslation() {
        String trans = transMultiplierEdit.getText().toString();

        if (!trans.matches(".*\\d.*")) {
            return;
        }

        float multiplier = Float.parseFloat(trans);
        Vector3f v;
        // The sign starts negative and directions 0, 2 and 4 flip it to positive, so 3 is -x, 1 is
        // -z and 5 is -y.
        float sign = -1.0f;

        switch (transDirection) {
            case 0:
                v = new Vector3f(1, 0, 0);
                sign = 1.0f;
                break;
            case 1:
                v = new Vector3f(0, 0, 1);
                break;
            case 2:
                v = new Vector3f(0, 1, 0);
                sign = 1.0f;
                break;
            case 3:
                v = new Vector3f(1, 0, 0);
                break;
            case 4:
                v = new Vector3f(0, 0, 1);
                sign = 1.0f;
                break;
            case 5:
                v = new Vector3f(0, 1, 0);
                break;
            default:
                v = new Vector3f(0, 0, 0);
                sign = 0;
                break;
            }

        //0 = length, 1 = width, 2 = thickness
        switch (transLengthMode) {
            case 0:
                sign *= 4.8f;
                break;
            case 1:
                sign *= 2.4f;
                break;
            case 2:
                sign *= 0.75f;
                break;
            default:
                sign = 0;
                break;
        }
        // Example: direction 3, length mode and a multiplier of 0.5 give -1 * 4.8 * 0.5 = -2.4
        // centimeters along x.
        editor.translateSelection(v, sign * multiplier, DominoEditor.LengthUnit.CENTIMETERS);
        refreshSceneView();
    }

    /**
     * Opens a grid of the palette's colors. Tapping a swatch gives that color to the selected
     * items, and the add button opens the custom color picker. The adapter reads colorPalette on
     * every call, so it shows whatever list the field holds at that moment.
     */
    private void showColorDialog(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.color_dialog);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        Button addColorButton = dialog.findViewById(R.id.add_color_button);
        cancelButton.setOnClickListener((View v) -> dismissColorDialog(dialog, v));
        addColorButton.setOnClickListener((View v) -> onAddColorClick(dialog, v));

        GridView grid = dialog.findViewById(R.id.color_grid);
        grid.setAdapter(new ListAdapter() {

            LayoutInflater inflater = LayoutInflater.from(DominoScene.this);

            // Applies the palette color at the swatch's position to the editor's selection,
            // redraws and closes the dialog.
            private void selectColor(int position, Dialog dialog, View v) {
                editor.setSelectedColor(colorPalette.get(position));
                refreshSceneView();
                dialog.dismiss();
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            }

            @Override
            public boolean isEmpty() {

                return false;
            }

            @Override
            public boolean hasStableIds() {

                return false;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            }

            // Items report themselves as disabled; taps still reach the click listener that
            // getView sets on each swatch view.
            @Override
            public boolean isEnabled(int position) {

                return false;
            }

            @Override
            public int getViewTypeCount() {

                return 1;
            }

            // One Color
            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                // The grid recycles views, so the click listener and background are set again on
                // every call to match the new position.
                if (convertView == null) { convertView = inflater.inflate(R.layout.color_grid_item, viewGroup, false); }
                convertView.setOnClickListener((View v) -> selectColor(position, dialog, v));
                convertView.findViewById(R.id.color).setBackgroundColor(colorPalette.get(position));
                return convertView;
            }

            @Override
            public int getItemViewType(int position) {

                return 0;
            }

            @Override
            public long getItemId(int position) {

                return 0;
            }

            @Override
            public Object getItem(int position) {

                return null;
            }

            // The swatch count follows the palette size.
            @Override
            public int getCount() {

                return colorPalette.size();
            }

            @Override
            public boolean areAllItemsEnabled() {

                return false;
            }
        });

        dialog.show();
    }

    private static void dismissColorDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onAddColorClick(Dialog dialog, View view) {
        showColorPicker();
        dialog.dismiss();
    }

    /**
     * Builds a color picker with paired RGB and HSV controls. Moving a bar updates its text field,
     * recomputes the color, moves the other model's bars to match, redraws the bar gradients and
     * fills the preview. Add keeps the preview's background color.
     */
    private void showColorPicker() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.color_picker);

        EditText redDec = dialog.findViewById(R.id.red_edittext);
        EditText greenDec = dialog.findViewById(R.id.green_edittext);
        EditText blueDec = dialog.findViewById(R.id.blue_edittext);
        EditText hueDec = dialog.findViewById(R.id.hue_edittext);
        EditText satDec = dialog.findViewById(R.id.saturation_edittext);
        EditText valDec = dialog.findViewById(R.id.value_edittext);
        // The six number fields use the app font asset named in R.string.font.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        redDec.setTypeface(font);
        greenDec.setTypeface(font);
        blueDec.setTypeface(font);
        hueDec.setTypeface(font);
        satDec.setTypeface(font);
        valDec.setTypeface(font);


        FrameLayout colorPicker = dialog.findViewById(R.id.custom_color).findViewById(R.id.color);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        Button addColorButton = dialog.findViewById(R.id.add_color_button);
        cancelButton.setOnClickListener((View v) -> dismissColorPicker(dialog, v));
        addColorButton.setOnClickListener((View v) -> onAddCustomColor(colorPicker, dialog, v));

        SeekBar redBar = dialog.findViewById(R.id.red_seekbar);
        SeekBar greenBar = dialog.findViewById(R.id.green_seekbar);
        SeekBar blueBar = dialog.findViewById(R.id.blue_seekbar);
        SeekBar hueBar = dialog.findViewById(R.id.hue_seekbar);
        SeekBar saturationBar = dialog.findViewById(R.id.saturation_seekbar);
        SeekBar valueBar = dialog.findViewById(R.id.value_seekbar);

        OnSeekBarChangeListener barListener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser as false, so updates made by the
                // HSV listener do not bounce back here.
                if (!fromUser) {
                    return;
                }

                // Tags 1 to 3 mark the red, green and blue bars, and the moved bar's value is
                // copied into that channel's field.
                switch ((Integer) seekBar.getTag()) {
                    case 1:
                        redDec.setText(progress + "");
                        break;
                    case 2:
                        greenDec.setText(progress + "");
                        break;
                    case 3:
                        blueDec.setText(progress + "");
                        break;
                }

                // All three channels are read from the text fields, so a value typed into a field
                // is combined with the bar that was just moved.
                int rVal = Integer.parseInt(redDec.getText().toString());
                int gVal = Integer.parseInt(greenDec.getText().toString());
                int bVal = Integer.parseInt(blueDec.getText().toString());

                // A channel outside 0 to 255 shows a toast and leaves the preview and the other
                // bars unchanged.
                if(AppUtils.isOutOfRange(rVal, 0, 255) || AppUtils.isOutOfRange(gVal, 0, 255) || AppUtils.isOutOfRange(bVal, 0, 255)) {
                    Toast.makeText(DominoScene.this,
                            "Error, values must be in range 0-255.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each RGB bar's gradient runs from 0 to 255 of its own channel with the other two
                // channels fixed, so it shows the colors that bar can reach.
                int rgb = Color.rgb(rVal, gVal, bVal);
                ((GradientDrawable) redBar.getProgressDrawable())
                        .setColors(new int[]{Color.rgb(0, gVal, bVal),
                                Color.rgb(255, gVal, bVal)});
                ((GradientDrawable) greenBar.getProgressDrawable())
                        .setColors(new int[]{Color.rgb(rVal, 0, bVal),
                                Color.rgb(rVal, 255, bVal)});
                ((GradientDrawable) blueBar.getProgressDrawable())
                        .setColors(new int[]{Color.rgb(rVal, gVal, 0),
                                Color.rgb(rVal, gVal, 255)});
                colorPicker.setBackgroundColor(rgb);
                float[] hsvVal = new float[3];
                // Color.colorToHSV gives hue in degrees and saturation and value from 0 to 1,
                // while the fields and bars use 0 to 360 and 0 to 100. For example, red 255, 0, 0
                // gives hue 0, saturation 100 and value 100.
                Color.colorToHSV(rgb, hsvVal);

                int hue = AppUtils.roundToInt(hsvVal[0]);
                int sat = AppUtils.roundToInt(hsvVal[1] * 100);
                int val = AppUtils.roundToInt(hsvVal[2] * 100);
                hueDec.setText(String.valueOf(hue));
                satDec.setText(String.valueOf(sat));
                valDec.setText(String.valueOf(val));

                hueBar.setProgress(hue);
                saturationBar.setProgress(sat);
                valueBar.setProgress(val);

                // Change gradients of hsv seekbars
                ((GradientDrawable) saturationBar.getProgressDrawable())
                        .setColors(new int[]{Color.HSVToColor(new float[]{hsvVal[0], 0, hsvVal[2]}),
                                Color.HSVToColor(new float[]{hsvVal[0], 1.f, hsvVal[2]})});
                ((GradientDrawable) valueBar.getProgressDrawable())
                        .setColors(new int[]{Color.HSVToColor(new float[]{hsvVal[0], hsvVal[1], 0}),
                                Color.HSVToColor(new float[]{hsvVal[0], hsvVal[1], 1.f})});
            }
        };

        // Set up the seek bars
        redBar.setMax(255);
        // All three channels start at 255, which is white and matches the HSV bars' start of hue
        // 0, saturation 0 and value 100.
        redBar.setProgress(255);
        redBar.setTag(1);
        redBar.setOnSeekBarChangeListener(barListener);
        redBar.setProgressDrawable(
                new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { Color.rgb(0, 255, 255), Color.rgb(255, 255, 255) }));

        greenBar.setMax(255);
        greenBar.setProgress(255);
        greenBar.setTag(2);
        greenBar.setOnSeekBarChangeListener(barListener);
        greenBar.setProgressDrawable(
                new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { Color.rgb(255, 0, 255), Color.rgb(255, 255, 255) }));

        blueBar.setMax(255);
        blueBar.setProgress(255);
        blueBar.setTag(3);
        blueBar.setOnSeekBarChangeListener(barListener);
        blueBar.setProgressDrawable(
                new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { Color.rgb(255, 255, 0), Color.rgb(255, 255, 255) }));

        // Mirrors the RGB listener: it recomputes RGB from the three HSV fields and moves the RGB
        // bars to match.
        OnSeekBarChangeListener hsvListener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                // Tags 4 to 6 mark the hue, saturation and value bars.
                switch ((Integer) seekBar.getTag()) {
                    case 4:
                        hueDec.setText(progress + "");
                        break;
                    case 5:
                        satDec.setText(progress + "");
                        break;
                    case 6:
                        valDec.setText(progress + "");
                        break;
                }

                int hueVal = Integer.parseInt(hueDec.getText().toString());
                int satVal = Integer.parseInt(satDec.getText().toString());
                int valVal = Integer.parseInt(valDec.getText().toString());
                // The saturation and value fields are percentages, so they are divided by 100. For
                // example, hue 0, saturation 100 and value 100 give red 255, 0, 0.
                float[] hsvValue = new float[] { hueVal, satVal / 100.f, valVal / 100.f }; // Set hue, saturation and value

                int rgb = Color.HSVToColor(hsvValue);
                int r = Color.red(rgb);
                int g = Color.green(rgb);
                int b = Color.blue(rgb);
                redDec.setText(r + "");
                greenDec.setText(g + "");
                blueDec.setText(b + "");
                redBar.setProgress(r);
                greenBar.setProgress(g);
                blueBar.setProgress(b);

                ((GradientDrawable) redBar.getProgressDrawable()).setColors(new int[] { Color.rgb(0, g, b), Color.rgb(255, g, b)});
                ((GradientDrawable) greenBar.getProgressDrawable()).setColors(new int[] { Color.rgb(r, 0, b), Color.rgb(r, 255, b) });
                ((GradientDrawable) blueBar.getProgressDrawable()).setColors(new int[] { Color.rgb(r, g, 0), Color.rgb(r, g, 255) });
                ((GradientDrawable) saturationBar.getProgressDrawable()).setColors(new int[] { Color.HSVToColor(new float[] { hsvValue[0], 0, hsvValue[2] }),
                                Color.HSVToColor(new float[] { hsvValue[0], 1.f, hsvValue[2] }) });
                ((GradientDrawable) valueBar.getProgressDrawable()).setColors(new int[] { Color.HSVToColor(new float[] { hsvValue[0], hsvValue[1], 0 }),
                                Color.HSVToColor(new float[] { hsvValue[0], hsvValue[1], 1.f }) });
                colorPicker.setBackgroundColor(rgb);
            }
        };

        hueBar.setTag(4);
        // Hue spans 0 to 360 degrees. The gradient samples the hue circle every 25 degrees and
        // ends at 360, which is red again.
        hueBar.setMax(360);
        hueBar.setProgress(0);
        hueBar.setOnSeekBarChangeListener(hsvListener);
        hueBar.setProgressDrawable(new GradientDrawable(Orientation.LEFT_RIGHT,
                new int[]{Color.HSVToColor(new float[]{0, 1, 1}),
                        Color.HSVToColor(new float[]{25, 1, 1}),
                        Color.HSVToColor(new float[]{50, 1, 1}),
                        Color.HSVToColor(new float[]{75, 1, 1}),
                        Color.HSVToColor(new float[]{100, 1, 1}),
                        Color.HSVToColor(new float[]{125, 1, 1}),
                        Color.HSVToColor(new float[]{150, 1, 1}),
                        Color.HSVToColor(new float[]{175, 1, 1}),
                        Color.HSVToColor(new float[]{200, 1, 1}),
                        Color.HSVToColor(new float[]{225, 1, 1}),
                        Color.HSVToColor(new float[]{250, 1, 1}),
                        Color.HSVToColor(new float[]{275, 1, 1}),
                        Color.HSVToColor(new float[]{300, 1, 1}),
                        Color.HSVToColor(new float[]{325, 1, 1}),
                        Color.HSVToColor(new float[]{350, 1, 1}),
                        Color.HSVToColor(new float[]{360, 1, 1})}));

        saturationBar.setTag(5);
        saturationBar.setMax(100);
        saturationBar.setProgress(0);
        saturationBar.setOnSeekBarChangeListener(hsvListener);
        saturationBar.setProgressDrawable(
                new GradientDrawable(Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.RED}));

        valueBar.setTag(6);
        valueBar.setMax(100);
        valueBar.setProgress(100);
        valueBar.setOnSeekBarChangeListener(hsvListener);
        valueBar.setProgressDrawable(
                new GradientDrawable(Orientation.LEFT_RIGHT, new int[]{Color.BLACK, Color.WHITE}));

        dialog.show();
    }

    /**
     * Builds the shared three-way save prompt. Callers pass their own Save, Don't Save and neutral
     * handlers, or null for any they leave out.
     */
    public void showSaveChangesDialog(View.OnClickListener saveListener, View.OnClickListener discardListener,
                                      View.OnClickListener dismissListener) {
        new DialogBuilder(this)
                .setMessage("Save changes?")
                .setPositiveButton("Save", saveListener)
                .setNegativeButton("Don't Save", discardListener)
                .setNeutralButton(dismissListener)
                .show();
    }

    /**
     * zero_trans resets offsets, zero_rotation resets rotations, and any other id, such as
     * zero_whole, resets positions.
     */
    public void zeroItem(View view) {
        int id = view.getId();
        if (id == R.id.zero_trans) {
            editor.resetOffsets();
        } else if (id == R.id.zero_rotation) {
            editor.resetRotations();
        } else {
            editor.resetPositions();
        }
        refreshSceneView();
    }
}
