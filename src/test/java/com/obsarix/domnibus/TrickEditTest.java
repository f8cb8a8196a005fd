/*
 * Tests the TrickEdit form for a custom trick. Before each test a Creator Mode purchase is
 * recorded, billing is connected and an empty trick with one scene is inserted, which start() then
 * opens by id. Fields are set by id, and save() presses save and answers the confirmation dialog
 * with the chosen button. Results are checked through the DAOs and by opening the form again. The
 * purchase record, billing connection, local YouTube data server and the youtube.rootUrl property
 * outlive a test, so reset() undoes them. The first-seen lookup completes asynchronously, and
 * await() polls until its result shows.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.PurchaseRecords;
import com.google.api.services.youtube.server.YouTubeDataServer;
import com.obsarix.domnibus.Activities.TrickEdit;
import com.obsarix.domnibus.Activities.TrickMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.database.StatisticsDao;
import app.database.TrickDao;
import app.domino.BillingHelper;
import app.domino.ScreenUtils;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class TrickEditTest {
    private static final SourceType CUSTOM = SourceType.CUSTOM;
    /**
     * Base64 of the certificate bytes installed as the app's package signature in the lookup test.
     */
    private static final String CERT = "MIHAMHQCAQEwBQYDK2VwMAwxCjAIBgNVBAMMAWQwIBcNMjYxMjE1MTY0NzM0WhgPMjEyNjExMjEx"
            + "NjQ3MzRaMAwxCjAIBgNVBAMMAWQwKjAFBgMrZXADIQCBrlk5jpeue9FFwXLdhKVl8RMcwOebLvDP/9vlmbWdqjAFBgMr"
            + "ZXADQQCaxRfJ7tWZ6/fFP4tEWtjpzpfbI5AKlFjRTM5bBQv7LHd0Q7oouVxn6Z8ofPXiQUpsMQvWjuPF6g5yHJJh89gD";
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager data = new DatabaseManager(context);
    private YouTubeDataServer server;
    private TrickEdit edit;
    private long trickId;

    @Before
    public void buyCreatorModeAndAddTrick() {
        // The purchase is recorded before connecting, and the looper is drained after, so the
        // isAllowed check sees Creator Mode as owned.
        PurchaseRecords.recordPurchase(context.getString(R.string.sku_creator_mode));
        BillingHelper.connect(BillingHelper.getBillingClient(context), context);
        idle();
        assertTrue(ScreenUtils.isAllowed(CUSTOM, context));
        // The form is opened for this new custom trick, which has a scene but no description or
        // statistics yet.
        trickId = TrickDao.insertTrick(data, CUSTOM);
        SceneDao.createScene(trickId, data, CUSTOM);
    }

    @After
    public void reset() {
        // These are static or system-wide, so they are cleared after every test. The server is
        // stopped only if the lookup test started it.
        PurchaseRecords.clear();
        BillingHelper.disconnect();
        if (server != null) server.stop();
        System.clearProperty("youtube.rootUrl");
    }

    private void start() {
        // The title extra "Tower" is what the form shows in its title box, and the demo id starts
        // empty.
        Intent intent = new Intent(context, TrickEdit.class).putExtra("trickSource", CUSTOM)
                .putExtra("trickId", trickId).putExtra("videoDemoId", "").putExtra("title", "Tower");
        edit = Robolectric.buildActivity(TrickEdit.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    private SeekBar bar(int id) {
        return edit.findViewById(id);
    }

    /**
     * The text goes through the clipboard and the field's own paste action over a full selection,
     * so the field's paste handling runs and not a plain setText.
     */
    private void paste(int id, String clip) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", clip));
        EditText field = edit.findViewById(id);
        field.selectAll();
        field.onTextContextMenuItem(android.R.id.paste);
    }

    /**
     * Save opens a confirmation dialog, and the latest dialog's button with the given id is then
     * clicked. Each step is followed by a drain so the dialog appears and its action completes.
     */
    private void save(int button) {
        edit.findViewById(R.id.trick_edit_save).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, draining the main looper each round so
     * posted results reach the views. On timeout it returns quietly and leaves the next assertions
     * to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void saveWritesTrickStatisticsAndRelatedThatTheFormShowsAgain() {
        long other = TrickDao.insertTrick(data, CUSTOM);
        start();
        assertEquals("Tower", text(R.id.edit_title));
        type(R.id.edit_description, "Tall");
        type(R.id.edit_video_tutorial_id, "sample1Tuto");
        type(R.id.edit_other_tricks, String.valueOf(other));
        type(R.id.edit_first_seen_name, "Seen");
        bar(R.id.edit_reliability).setProgress(5);
        bar(R.id.edit_friction_range).setProgress(3);
        // Saving sets reliability 5 and friction range 3, lists the other trick as related, and
        // sets the "text" result flag.
        save(R.id.positive_button);
        ShadowActivity result = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("text", false));
        assertEquals("Tower", TrickDao.loadTrick(trickId, data, CUSTOM).getTitle());

        // Opening the form again checks that each saved value loads back into its field.
        start();
        assertEquals("Tall", text(R.id.edit_description));
        assertEquals("sample1Tuto", text(R.id.edit_video_tutorial_id));
        assertEquals(String.valueOf(other), text(R.id.edit_other_tricks));
        assertEquals("Seen", text(R.id.edit_first_seen_name));
        assertEquals(5, bar(R.id.edit_reliability).getProgress());
        assertEquals(3, bar(R.id.edit_friction_range).getProgress());
        // The second save lowers reliability to 2, which the statistics report through getWidth,
        // and its empty related box removes every related id.
        bar(R.id.edit_reliability).setProgress(2);
        type(R.id.edit_other_tricks, "");
        save(R.id.positive_button);
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("text", false));
        assertEquals(2, StatisticsDao.getStatistics(trickId, data, CUSTOM).getWidth());
        assertTrue(TrickDao.loadRelatedIds(data, CUSTOM, trickId).isEmpty());
    }

    @Test
    public void relatedIdsTypedWithSpacesAreSaved() {
        long other = TrickDao.insertTrick(data, CUSTOM), third = TrickDao.insertTrick(data, CUSTOM);
        start();
        // Ids are separated by a comma and a space. They are compared as a set, so their stored
        // order does not matter.
        type(R.id.edit_other_tricks, other + ", " + third);
        save(R.id.positive_button);
        assertEquals(Set.of(other, third), new HashSet<>(TrickDao.loadRelatedIds(data, CUSTOM, trickId)));
    }

    @Test
    public void declinedSaveAndCancelLeaveTheData() {
        start();
        type(R.id.edit_description, "Changed");
        // Answering no keeps the form open and saves nothing. Cancel then finishes with
        // RESULT_CANCELED, and the description and statistics stay null as inserted.
        save(R.id.negative_button);
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.trick_edit_cancel).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals(null, TrickDao.loadTrick(trickId, data, CUSTOM).getDescription());
        assertEquals(null, StatisticsDao.getStatistics(trickId, data, CUSTOM));
    }

    @Test
    public void pastedIdKeepsItsLastElevenAndPickedTrickIsAppended() {
        start();
        // Only the last eleven characters of the pasted text are kept, which here is the id after
        // v=.
        paste(R.id.edit_video_demo_id, "https://www.youtube.com/watch?v=sample2Demo");
        assertEquals("sample2Demo", text(R.id.edit_video_demo_id));
        type(R.id.edit_other_tricks, "4");
        edit.findViewById(R.id.edit_add_related).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(TrickMenu.class.getName(), picker.intent.getComponent().getClassName());
        // The trick picked in TrickMenu, 7, is added after the typed 4 with a comma between them.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("trickId", 7L));
        assertEquals("4,7", text(R.id.edit_other_tricks));
    }

    @Test
    public void pastedFirstSeenIdLooksUpVideoThenChannel() throws Exception {
        server = new YouTubeDataServer(0);
        // The form's YouTube requests go to the local server through this property, which reset()
        // clears.
        System.setProperty("youtube.rootUrl", server.getRootUrl());
        // An installed app has a signing certificate; each request carries its hash.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
        start();
        // The short link also reduces to its last eleven characters. The channel name is awaited
        // because the lookup fills it only after the video's title and channel link.
        paste(R.id.edit_first_seen_video_id, "https://youtu.be/sample2Seen");
        await(() -> !text(R.id.edit_inventor_channel_name).isEmpty());
        assertEquals(Arrays.asList("sample2Seen", "Sample video: fields",
                        "https://www.youtube.com/channel/UCsampleInventorChannel2", "Sample Channel Two"),
                Arrays.asList(text(R.id.edit_first_seen_video_id), text(R.id.edit_first_seen_name),
                        text(R.id.edit_inventor_link), text(R.id.edit_inventor_channel_name)));

        // An unknown id ends in a "No results returned." toast and leaves the name from the
        // earlier lookup as it was.
        paste(R.id.edit_first_seen_video_id, "unknownVid1");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No results returned.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sample video: fields", text(R.id.edit_first_seen_name));
    }
}
