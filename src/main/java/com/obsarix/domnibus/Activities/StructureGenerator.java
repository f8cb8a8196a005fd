/*
 * Builds a domino layout from the numbers on the form and hands it back to the calling activity as
 * a formatted string in the result intent. generateWall and generateField each read their boxes,
 * turn an empty box into 1, ask the matching builder singleton for the layout and pass it to
 * finishWithResult, which sets RESULT_OK and closes the screen; only fields also send a color
 * plan. loadCsv opens a file picker, and onActivityResult copies the chosen file's text into the
 * color plan box, so that text is parsed only when generateField runs.
 */
package com.obsarix.domnibus.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.obsarix.domnibus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.domino.AppUtils;
import app.domino.FieldPatternBuilder;
import domino.WallPatternBuilder;

public class StructureGenerator extends Activity {

    private EditText wallWidthEdit;
    private EditText wallHeightEdit;
    private Switch leftVerticalSwitch;
    private Switch rightVerticalSwitch;
    private EditText fieldWidthEdit;
    private EditText fieldDepthEdit;
    private EditText colorPlanEdit;

    /**
     * Not assigned in this class, so it keeps the int default of 0; loadCsv sends it and
     * onActivityResult checks for it.
     */
    private static int requestCode;

    /**
     * Writes the layout under dominoSetup and adds colorPlan only for a non-empty plan, so a null
     * or empty plan leaves that extra out of the result.
     */
    private void finishWithResult(List<Float> dominoSetup, List<Integer> colorPlan) {
        Intent resultData = new Intent();
        resultData.putExtra("dominoSetup", AppUtils.formatFloatsWrapped(dominoSetup));
        if (colorPlan != null && colorPlan.size() > 0) {
            resultData.putExtra("colorPlan", AppUtils.joinIntegers(colorPlan));
        }
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Splits on whitespace runs or single commas, skipping the empty parts that "1, 2" or an empty
     * box yield, and reads each part as a decimal RGB int, swapping the red and blue bytes and
     * forcing full alpha. Example: 16711680 (0xFF0000) gives r=0xFF, g=0, b=0 and becomes
     * 0xFF0000FF; any top byte of the input is dropped. A part that is not a decimal int makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public List<Integer> parseColorPlan(String string) {
        String[] parts = string.split("\\s+|,");
        List<Integer> ints = new ArrayList<>();
        for (String part : parts) {
            if (part == null || part.equals("")) {
                continue;
            }
            int i = Integer.parseInt(part);
            int a = 0xFF000000;
            int r = (i >> 16) & 0x000000FF;
            int g = (i >> 8) & 0x000000FF;
            int b = i & 0x000000FF;
            ints.add(a | (b << 16) | (g << 8) | r);
        }
        return ints;
    }

    public void generateField(View view) {
        String fieldWidth = fieldWidthEdit.getText().toString();
        String fieldDepth = fieldDepthEdit.getText().toString();
        String colorPlanString = colorPlanEdit.getText().toString();
        // An empty box counts as 1; the two ternaries are written in mirror form but behave the
        // same.
        int fieldWidthInt = fieldWidth.equals("") ? 1 : Integer.parseInt(fieldWidth);
        int fieldDepthInt = !fieldDepth.equals("") ? Integer.parseInt(fieldDepth) : 1;
        List<Integer> colorPlan = parseColorPlan(colorPlanString);
        finishWithResult(FieldPatternBuilder.getInstance().generate(fieldWidthInt, fieldDepthInt), colorPlan);
    }

    public void generateWall(View view) {
        String wallWidth = wallWidthEdit.getText().toString();
        String wallHeight = wallHeightEdit.getText().toString();
        int wallWidthInt = wallWidth.equals("") ? 1 : Integer.parseInt(wallWidth);
        int wallHeightInt = !wallHeight.equals("") ? Integer.parseInt(wallHeight) : 1;
        boolean leftVertical = leftVerticalSwitch.isChecked();
        boolean rightVertical = rightVerticalSwitch.isChecked();
        // Walls carry no color plan, so null keeps colorPlan out of the result.
        finishWithResult(WallPatternBuilder.getInstance().generate(wallWidthInt, wallHeightInt, leftVertical, rightVertical), null);
    }

    public void loadCsv(View view) {
        Intent openCsvIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openCsvIntent.setType("text/csv");
        openCsvIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent samsungOpenCsvIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        samsungOpenCsvIntent.putExtra("CONTENT_TYPE", "text/csv");
        samsungOpenCsvIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Intent finalIntent;
        // When a device-specific file manager action resolves, the chooser opens it and lists the
        // standard GET_CONTENT picker as an extra choice; otherwise only the standard picker is
        // offered.
        if (getPackageManager().resolveActivity(samsungOpenCsvIntent, 0) != null) {
            finalIntent = Intent.createChooser(samsungOpenCsvIntent, "Open file");
            finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { openCsvIntent });
        } else {
            finalIntent = Intent.createChooser(openCsvIntent, "Open file");
        }
        try {
            startActivityForResult(finalIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The parameter shadows the static field, hence the class-qualified name.
        if (requestCode == StructureGenerator.requestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = Uri.parse(resultData.getDataString());
            try {
                String fileName = AppUtils.getFilePath(this, uri);
                String colorPlanString = AppUtils.readFile(fileName);
                colorPlanEdit.setText(colorPlanString);
            } catch (IOException e) {
                // The message shows on the box, whose plan is kept, so generateField never parses
                // it.
                colorPlanEdit.setError("Error, could not read file");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id looked up below must exist in this layout, since findViewById returns null
        // otherwise and the handlers that read that field would fail.
        setContentView(R.layout.structure_generator);
        wallWidthEdit = findViewById(R.id.wallgen_width_edit);
        wallHeightEdit = findViewById(R.id.wallgen_height_edit);
        leftVerticalSwitch = findViewById(R.id.wallgen_left_vertical_switch);
        rightVerticalSwitch = findViewById(R.id.wallgen_right_vertical_switch);
        fieldWidthEdit = findViewById(R.id.fieldgen_width_edit);
        fieldDepthEdit = findViewById(R.id.fieldgen_depth_edit);
        colorPlanEdit = findViewById(R.id.fieldgen_color_plan_edit);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        wallWidthEdit.setTypeface(tf);
        wallHeightEdit.setTypeface(tf);
        leftVerticalSwitch.setTypeface(tf);
        rightVerticalSwitch.setTypeface(tf);
        fieldWidthEdit.setTypeface(tf);
        fieldDepthEdit.setTypeface(tf);
        colorPlanEdit.setTypeface(tf);
    }

}
