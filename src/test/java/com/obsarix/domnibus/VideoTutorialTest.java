/*
 * Starts VideoTutorial with the extras TrickPage would pass and checks three cases: what it shows
 * for built-in trick 1, that a custom trick's time stamps open for editing once creator mode is
 * bought, and that the video time reads zero before the player has answered. The editing test
 * records a purchase and connects BillingHelper first, then idles the main looper so the billing
 * stub's answers run; reset clears the purchase and disconnects afterwards. stampOf reads each
 * TimeStampEdit start once and checks its target and request code.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PurchaseRecords;
import com.obsarix.domnibus.Activities.TimeStampEdit;
import com.obsarix.domnibus.Activities.VideoTutorial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.database.DatabaseManager;
import app.database.TimeStampDao;
import app.database.TrickDao;
import app.domino.BillingHelper;
import app.domino.ScreenUtils;
import app.model.Header;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class VideoTutorialTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        PurchaseRecords.clear();
        if (ReflectionHelpers.getStaticField(BillingHelper.class, "billingClient") != null) BillingHelper.disconnect();
    }

    /** Starts the tutorial with the extras TrickPage gives it and lets the player and list settle. */
    private VideoTutorial start(long trickId, SourceType source, boolean editing) {
        Intent intent = new Intent(ctx, VideoTutorial.class).putExtra("enableEditing", editing)
                .putExtra("trickSource", source).putExtra("trickId", trickId);
        VideoTutorial activity = Robolectric.buildActivity(VideoTutorial.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTitleVideoAndStampsAndClockSeeks() {
        VideoTutorial activity = start(1, SourceType.INTERNAL, false);
        Object player = ReflectionHelpers.getField(activity, "youTubePlayer");
        RecyclerView list = activity.findViewById(R.id.tutorial_list_view);
        assertEquals("Straight Line", ((TextView) activity.findViewById(R.id.trick_title)).getText().toString());
        assertEquals("sample1Tuto", ReflectionHelpers.getField(player, "videoId"));
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Straight line", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        // Without editing there is no add row, menu or long press.
        assertEquals(View.GONE, row.findViewById(R.id.time_stamp_edit_menu).getVisibility());
        // With editing off the row has no long-click handler, so performLongClick returns false;
        // clicking its clock seeks the player to 48000 ms.
        assertFalse(row.performLongClick());
        row.findViewById(R.id.digital_clock).performClick();
        assertEquals(48000, activity.getCurrentVideoTime());
    }

    @Test
    public void editingOpensTimeStampEditAndDeletes() {
        // Same order as in TrickPageTest: record the purchase, connect, then idle so the stub's
        // posted billing answers run before the activity starts.
        PurchaseRecords.recordPurchase(ctx.getString(R.string.sku_creator_mode));
        BillingHelper.connect(BillingHelper.getBillingClient(ctx), ctx);
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseManager db = new DatabaseManager(ctx);
        long trickId = TrickDao.insertTrick(db, SourceType.CUSTOM);
        // The database returns the inserted stamp's id, which the edit requests must carry.
        long stampId = TimeStampDao.insertTimeStamp(new Header(-1, trickId, 1, 5000, "Start", ""), db, SourceType.CUSTOM);
        // The editing flag comes from ScreenUtils.isAllowed rather than a literal, so it follows
        // the purchase made above.
        VideoTutorial activity = start(trickId, SourceType.CUSTOM, ScreenUtils.isAllowed(SourceType.CUSTOM, ctx));
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView list = activity.findViewById(R.id.tutorial_list_view);
        // Child 0 is the inserted stamp; child 1 holds the add button.
        View row = list.getChildAt(0);

        // Adding opens TimeStampEdit with a new stamp for this trick; a long press and the menu's
        // first entry both open it with the existing stamp.
        list.getChildAt(1).findViewById(R.id.add_timestamp).performClick();
        assertEquals(trickId, this.<Header>stampOf(shadow).getTrickId());
        assertTrue(row.performLongClick());
        assertEquals(stampId, this.<Header>stampOf(shadow).getId());
        Spinner menu = row.findViewById(R.id.time_stamp_edit_menu);
        // Menu entries are clicked through drop-down views built fresh from the spinner's adapter.
        menu.getAdapter().getDropDownView(0, null, menu).performClick();
        assertEquals(stampId, this.<Header>stampOf(shadow).getId());

        // The second entry asks for confirmation. After the positive button the stamp is already
        // gone from the database, but the list drops the row only once the main looper is idled,
        // leaving one child.
        menu.getAdapter().getDropDownView(1, null, menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(TimeStampDao.getTimeStampsByTrickId(trickId, db, SourceType.CUSTOM).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }

    /** The time stamp passed to the TimeStampEdit started for a result (request code 2). */
    private <T> T stampOf(ShadowActivity shadow) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(TimeStampEdit.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        return started.intent.getParcelableExtra("TimeStamp");
    }

    @Test
    public void timeBeforeThePlayerIsReadyCountsAsZero() {
        Intent intent = new Intent(ctx, VideoTutorial.class).putExtra("trickSource", SourceType.INTERNAL).putExtra("trickId", 1L);
        // Resumed with the player's answer still queued on the main thread.
        VideoTutorial activity = Robolectric.buildActivity(VideoTutorial.class, intent).create().start().resume().get();
        // The toast shown by the title click gives the time as "0", because the player's answer
        // has not run yet.
        activity.findViewById(R.id.trick_title).performClick();
        assertEquals("0", ShadowToast.getTextOfLatestToast());
    }
}
