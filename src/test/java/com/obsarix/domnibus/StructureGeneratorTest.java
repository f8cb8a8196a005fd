/*
 * Drives the StructureGenerator screen under Robolectric by typing into its boxes and clicking
 * buttons found by their visible label, then reading the result intent the activity sets. Wall and
 * field generation both return the domino setup as a float list string under "dominoSetup", and
 * only the field adds "colorPlan". The CSV tests catch the picker request the screen starts and
 * feed a file URI back as its result. One of them registers a downloads documents provider first,
 * so that the returned URI is a document URI with a raw: id.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.obsarix.domnibus.Activities.StructureGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.domino.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StructureGeneratorTest {
    /**
     * JUnit makes a new test instance per method, so every test gets a freshly set up activity.
     */
    private final StructureGenerator activity = Robolectric.setupActivity(StructureGenerator.class);

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(String text) {
        ArrayList<View> views = new ArrayList<>();
        // This matches views whose text contains the label, ignoring case. The first match is
        // clicked, and if there is none, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private String result(String key) {
        // The result code is checked first, so a screen that never set a result fails here and not
        // later on a null intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(key);
    }

    @Test
    public void wallReturnsItsDominoSetup() {
        type(R.id.wallgen_width_edit, "2");
        type(R.id.wallgen_height_edit, "2");
        ((Switch) activity.findViewById(R.id.wallgen_left_vertical_switch)).setChecked(true);
        click("Generate wall");
        // The field test gets 14 floats for its 1 by 2 dominoes, so 7 floats per domino. At that
        // rate, 49 floats is 7 dominoes.
        assertEquals(7 * 7, AppUtils.parseRoundedFloatList(result("dominoSetup")).size());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("colorPlan"));
    }

    @Test
    public void fieldReadsEmptyWidthAsOneAndReturnsTheColourPlan() {
        type(R.id.fieldgen_depth_edit, "2");
        // The plan is typed as decimal RGB values: 16711680 is 0xFF0000 and 255 is 0x0000FF.
        type(R.id.fieldgen_color_plan_edit, "16711680, 255");
        click("Generate field");
        assertEquals(2 * 7, AppUtils.parseRoundedFloatList(result("dominoSetup")).size());
        // Each value comes back with its low and high colour bytes swapped and full alpha added.
        // So 0xFF0000 becomes 0xFF0000FF = -16776961 and 0x0000FF becomes 0xFFFF0000 = -65536, in
        // the typed order.
        assertEquals("-16776961,-65536", result("colorPlan"));
    }

    @Test
    public void loadCsvFillsThePlanFromThePickedFileOrShowsTheError() throws Exception {
        File file = File.createTempFile("plan", ".csv");
        Files.write(file.toPath(), "255,0".getBytes());
        TextView plan = activity.findViewById(R.id.fieldgen_color_plan_edit);
        // On the first pass the file reads and there is no error. The file is then deleted, so the
        // second pass must fail to read it, keep the first pass's text and put the message on the
        // box.
        for (String error : new String[]{null, "Error, could not read file"}) {
            click("Load CSV");
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The started intent carries the real picker request as its EXTRA_INTENT, and that
            // inner intent asks for text/csv.
            assertEquals("text/csv", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // A file that can't be read leaves the plan as it was, with the error shown on the box.
            assertEquals("255,0\n", plan.getText().toString());
            assertEquals(error, plan.getError() == null ? null : plan.getError().toString());
            file.delete();
        }
        click("Generate field");
        // From the loaded plan, 255 maps to -65536 as above, and 0 becomes opaque black,
        // 0xFF000000 = -16777216.
        assertEquals("-65536,-16777216", result("colorPlan"));
    }

    @Test
    public void loadCsvReadsAFilePickedFromDownloadsByItsRawDocumentId() throws Exception {
        File file = File.createTempFile("plan", ".csv");
        Files.write(file.toPath(), "255,0".getBytes());
        // A provider registered under this authority for DocumentsContract.PROVIDER_INTERFACE
        // makes the picked URI a document from the downloads provider. Its id is "raw:" followed
        // by the temp file's path.
        String authority = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = authority;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        click("Load CSV");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(authority, "raw:" + file.getPath())));
        // The plan box holds the file's text plus a trailing newline, the same as in the plain
        // file URI case.
        assertEquals("255,0\n", ((TextView) activity.findViewById(R.id.fieldgen_color_plan_edit)).getText().toString());
    }
}
