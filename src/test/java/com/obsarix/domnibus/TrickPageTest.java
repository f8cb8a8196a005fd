/*
 * Drives TrickPage under Robolectric and checks several things for built-in trick 1: what it
 * shows, the screens its buttons and links start, the back and password dialogs, the
 * related-tricks grid, and how results and new intents reload it. Each test starts the page fresh,
 * with the trick-loading AsyncTask run inline. Tests that need creator mode record a purchase in
 * PurchaseRecords and connect BillingHelper before acting, then idle the main looper so the
 * billing stub's posted answers run; reset clears both afterwards. Started activities come from
 * Robolectric's queue, and each read consumes the intent it returns.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.PurchaseRecords;
import com.obsarix.domnibus.Activities.DominoScene;
import com.obsarix.domnibus.Activities.TrickEdit;
import com.obsarix.domnibus.Activities.TrickMenu;
import com.obsarix.domnibus.Activities.TrickPage;
import com.obsarix.domnibus.Activities.VideoTutorial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.database.TrickDao;
import app.domino.BillingHelper;
import app.domino.ScreenUtils;
import app.model.Item;
import app.model.SourceType;
import app.tricks.adapter.TricksGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class TrickPageTest {

    /**
     * Application context, used for string resources, the database and the shadow package manager.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can deliver new intents to the same activity and recreate it; after recreate
     * the page field must be read again from it.
     */
    private ActivityController<TrickPage> controller;
    private TrickPage page;

    @Before
    public void start() {
        // The trick loads in an AsyncTask; running it in place keeps the test in step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start, resume and visible; idle(0) then runs
        // whatever is already due on the main looper, so the loaded trick is on screen before any
        // test body runs.
        controller = Robolectric.buildActivity(TrickPage.class).setup();
        page = controller.get();
        idle(0);
    }

    @After
    public void reset() {
        // PurchaseRecords is reached through static calls, so its purchases outlive this test
        // instance unless cleared here.
        PurchaseRecords.clear();
        // BillingHelper's client is a static field read by reflection; disconnect is called only
        // when a test connected one, so tests that never touched billing skip it.
        if (ReflectionHelpers.getStaticField(BillingHelper.class, "billingClient") != null) BillingHelper.disconnect();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then: 0 runs
     * only tasks already due, while 500 also runs tasks posted with a delay of up to half a
     * second.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The view must be a TextView, otherwise the cast throws.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Row position of TricksGridAdapter, as the list would show it. */
    private View row(int position) {
        ListView list = page.findViewById(R.id.main_content);
        ListAdapter adapter = list.getAdapter();
        // A null convert view makes the adapter build a fresh row, so the row reflects the
        // adapter's state now rather than a child the list happens to have laid out.
        return adapter.getView(position, null, list);
    }

    /**
     * Clicks, lets half a second of posted work run so delayed starts happen, and returns the next
     * started intent, or null if nothing was started.
     */
    private Intent tapped(View button) {
        button.performClick();
        idle(500);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTrickOneWithItsStatisticsRelatedTricksAndVideo() {
        // The number and the title sit in two views; trick_id carries the number with its ". "
        // suffix.
        assertEquals("1. Straight Line", text(R.id.trick_id) + text(R.id.trick_page_title));
        // Row 1 is the description; only its opening words are checked.
        assertTrue(((TextView) row(1).findViewById(R.id.description)).getText().toString().startsWith("The classic"));
        // Reliability 6 fills the whole bar, preciseness 2 the first three pieces.
        View preciseness = row(3).findViewById(R.id.stat_preciseness_scale);
        // Filled pieces are opaque black and empty ones opaque white, so checking the third and
        // fourth piece pins the edge of the preciseness bar.
        assertEquals(0xFF000000, ((android.graphics.drawable.ColorDrawable) preciseness.findViewById(R.id.scale_3).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) preciseness.findViewById(R.id.scale_4).getBackground()).getColor());
        ViewGroup related = (ViewGroup) row(5);
        // Row 5 is the first grid row, and both related tricks fit in it. Each cell is tagged with
        // its trick id as a Long, so the first cell is trick 2.
        assertEquals(2, related.getChildCount());
        assertEquals(2L, related.getChildAt(0).getTag());
        // youTubePlayer and its videoId are private fields read by reflection; renaming either
        // breaks this check.
        Object player = ReflectionHelpers.getField(page, "youTubePlayer");
        assertEquals("sample1Demo", ReflectionHelpers.getField(player, "videoId"));

        // A related trick comes back through onNewIntent.
        Intent change = tapped(related.getChildAt(1));
        // newIntent hands the TRICK_CHANGE intent to onNewIntent of the same instance, and idle(0)
        // lets the inline reload finish before the title is read.
        assertEquals("TRICK_CHANGE", change.getAction());
        controller.newIntent(change);
        idle(0);
        assertEquals("3. Direction Changer", text(R.id.trick_id) + text(R.id.trick_page_title));
    }

    @Test
    public void buttonsOpenTheOtherScreensWithTheirExtras() {
        // The bottom bar: trick menu, 3D scene, video tutorial, wired from the layout.
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.trick_menu).getParent();
        bar.getChildAt(0).performClick();
        idle(500);
        // The menu is started for a result with request code 1, the request that the other tests
        // answer with receiveResult.
        ShadowActivity.IntentForResult menu = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TrickMenu.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(1, menu.requestCode);

        Intent scene = tapped(bar.getChildAt(1));
        assertEquals(DominoScene.class.getName(), scene.getComponent().getClassName());
        // Each default differs from the expected value, so a missing extra fails instead of
        // passing by accident.
        assertEquals(1L, scene.getLongExtra("trickId", 0));
        assertEquals(SourceType.INTERNAL, scene.getSerializableExtra("trickSource"));
        assertEquals("Straight Line", scene.getStringExtra("title"));
        assertFalse(scene.getBooleanExtra("enableEditing", true));

        Intent tutorial = tapped(bar.getChildAt(2));
        assertEquals(VideoTutorial.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(1L, tutorial.getLongExtra("trickId", 0));
        // Built-in tricks can't be edited without internal editing.
        assertEquals(View.GONE, page.findViewById(R.id.trick_edit).getVisibility());
    }

    @Test
    public void aCustomTrickPickedInTheMenuLoadsAndOpensTrickEditOnceBought() {
        // The purchase is recorded before connecting, so any purchase query made by the connection
        // already finds it; idle(0) runs the answers the billing stub posts to the main looper.
        PurchaseRecords.recordPurchase(ctx.getString(R.string.sku_creator_mode));
        BillingHelper.connect(BillingHelper.getBillingClient(ctx), ctx);
        idle(0);
        DatabaseManager dbm = new DatabaseManager(ctx);
        // Writes a custom trick and its scene to the database; the returned id is what the menu
        // result carries back.
        long id = TrickDao.insertTrick(dbm, SourceType.CUSTOM);
        SceneDao.createScene(id, dbm, SourceType.CUSTOM);

        page.toTrickMenu(page.findViewById(R.id.trick_menu));
        idle(500);
        // The menu request is answered by hand with RESULT_OK and the picked trick's id and
        // source.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("trickId", id).putExtra("trickSource", SourceType.CUSTOM));
        idle(0);
        // The custom trick shows its id with the ". " suffix, and the edit button is visible,
        // unlike for built-in trick 1.
        assertEquals(id + ". ", text(R.id.trick_id));
        assertEquals(View.VISIBLE, page.findViewById(R.id.trick_edit).getVisibility());

        // No idle follows the click, so TrickEdit is started synchronously, for a result with
        // request code 3 and the same id and source.
        page.findViewById(R.id.trick_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TrickEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(3, edit.requestCode);
        assertEquals(id, edit.intent.getLongExtra("trickId", 0));
        assertEquals(SourceType.CUSTOM, edit.intent.getSerializableExtra("trickSource"));
    }

    @Test
    public void statIconsShowTooltipsAndLinksOpenVideos() {
        ResolveInfo youTube = new ResolveInfo();
        youTube.activityInfo = new ActivityInfo();
        youTube.activityInfo.packageName = "com.google.android.youtube";
        youTube.activityInfo.name = "Main";
        // Adds a launcher activity for the YouTube package to the shadow package manager, so a
        // launcher query for that package resolves.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youTube);
        View stats = row(3);
        ViewGroup root = stats.findViewById(R.id.stat_tooltip_root);
        // The tooltip is added as a new last child of the root, so the count is taken before the
        // click.
        int children = root.getChildCount();
        stats.findViewById(R.id.stat_density_image).performClick();
        assertEquals(children + 1, root.getChildCount());
        assertEquals(ctx.getString(R.string.density_tooltip),
                ((TextView) root.getChildAt(children)).getText().toString());

        stats.findViewById(R.id.stat_video_tutorial_launch).performClick();
        // Links are started from the application context, so they are read from the application's
        // shadow, not the page's; the trick's video id is followed by the "?t=42" suffix as is.
        assertEquals("http://www.youtube.com/watch?v=sample1Tuto?t=42",
                shadowOf(page.getApplication()).getNextStartedActivity().getDataString());
        stats.findViewById(R.id.stat_first_seen_launch).performClick();
        assertEquals("http://www.youtube.com/watch?v=sample1Seen?t=42",
                shadowOf(page.getApplication()).getNextStartedActivity().getDataString());
        // The inventor link opens the channel URL with ACTION_VIEW, and the inventor's name is
        // shown beside it.
        stats.findViewById(R.id.stat_inventor_launch).performClick();
        Intent channel = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://www.youtube.com/channel/UCsampleInventorChannel1", channel.getDataString());
        assertEquals("Sample Channel One", ((TextView) stats.findViewById(R.id.stat_inventor_name)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens a confirmation dialog instead of finishing; the page finishes only once the
        // positive button is clicked.
        page.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(page.isFinishing());
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theEditSwitchAsksForThePasswordAndAWrongOneKeepsEditingLocked() {
        ((Switch) page.findViewById(R.id.enable_editing_switch)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("1234");
        ((Button) dialog.findViewById(R.id.password_ok)).performClick();
        // Checking the switch opened the password dialog; a wrong password gives the retry toast
        // and leaves ScreenUtils.internalFlag false.
        assertEquals("Sorry, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ScreenUtils.internalFlag);
        ((Button) dialog.findViewById(R.id.password_cancel)).performClick();
        // idle(0) runs any work the cancel posts; then the switch must be off again and the edit
        // button still hidden.
        idle(0);
        assertFalse(((Switch) page.findViewById(R.id.enable_editing_switch)).isChecked());
        assertEquals(View.GONE, page.findViewById(R.id.trick_edit).getVisibility());
    }

    @Test
    @Config(qualifiers = "w200dp")
    public void twoColumnsShowEveryRelatedTrickAndRowsOfEitherWidthRecycle() {
        ListView list = page.findViewById(R.id.main_content);
        TricksGridAdapter adapter = (TricksGridAdapter) list.getAdapter();
        // Three tricks with ids 1 to 3 replace the related list; only id and picture are set.
        List<Item> tricks = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            Item trick = new Item();
            trick.setId(id);
            trick.setPicture("trick_picture_" + id);
            tricks.add(trick);
        }
        adapter.setTricks(tricks);
        // Three tricks in two columns make two rows, the last holding one trick.
        assertEquals(5 + 2, adapter.getCount());
        // Position 6 built from scratch holds one cell. Reused as the convert view for position 5,
        // it must grow to two cells, and that full row reused for position 6 must shrink back to
        // one, so a recycled row of either width is resized.
        View last = adapter.getView(6, null, list);
        assertEquals(1, ((ViewGroup) last).getChildCount());
        View full = adapter.getView(5, last, list);
        assertEquals(2, ((ViewGroup) full).getChildCount());
        assertEquals(1, ((ViewGroup) adapter.getView(6, full, list)).getChildCount());
    }

    @Test
    public void aTrickPickedAfterTurningToLandscapeLoadsItsVideo() {
        // The request is taken before rotating, so the result can be delivered to the recreated
        // activity.
        page.toTrickMenu(page.findViewById(R.id.trick_menu));
        idle(500);
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        // +land switches to landscape; recreate builds a new TrickPage, so page is replaced and
        // its pending looper work runs before the result arrives.
        RuntimeEnvironment.setQualifiers("+land");
        page = controller.recreate().get();
        idle(0);
        shadowOf(page).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("trickId", 2L).putExtra("trickSource", SourceType.INTERNAL));
        idle(0);
        // Built-in trick 2's demo video shows that the result reached the new instance's player.
        assertEquals("sample2Demo", ReflectionHelpers.getField(ReflectionHelpers.getField(page, "youTubePlayer"), "videoId"));
    }
}
