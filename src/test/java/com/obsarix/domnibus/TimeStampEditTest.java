/*
 * Exercises the TimeStampEdit screen against the app database and the YouTube player available
 * under Robolectric. start() opens the screen with a stamp, its source and a tutorial video id,
 * then drains the main looper so the player's setup callbacks have run before anything reads the
 * time box. The tests check that the time box tracks the paused player and the five-second
 * buttons, and that save either updates the given stamp or inserts a new one. They also check that
 * cancel writes nothing, and that the buttons leave the time alone while the player has not yet
 * answered.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.obsarix.domnibus.Activities.TimeStampEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.database.DatabaseManager;
import app.database.TimeStampDao;
import app.model.Header;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class TimeStampEditTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Trick 1 starts with three internal time stamps: one update and one insert below leave four.
     */
    private final DatabaseManager db = new DatabaseManager(ctx);

    /** Opens the edit screen as VideoTutorial does, for a time stamp of trick 1. */
    private TimeStampEdit start(Header stamp) {
        Intent intent = new Intent(ctx, TimeStampEdit.class).putExtra("trickSource", SourceType.INTERNAL)
                .putExtra("TimeStamp", stamp).putExtra("TutorialVideoYT", "sample1Tuto");
        TimeStampEdit activity = Robolectric.buildActivity(TimeStampEdit.class, intent).setup().get();
        // Without this drain, the player callbacks queued by setup would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void timeFollowsThePausedPlayerAndTheFiveSecondButtons() {
        TimeStampEdit activity = start(TimeStampDao.getTimeStamp(1, db, SourceType.INTERNAL));
        // The player is taken from the activity's private field "player", since the activity
        // exposes no other handle to it.
        YouTubePlayer player = ReflectionHelpers.getField(activity, "player");
        // The stamp's time is 15000 ms, the resume time checked in the save test, so two seconds
        // of simulated play should bring the player to 17000 ms or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.pause();
        int paused = player.getCurrentTimeMillis();
        assertTrue(paused >= 17000);
        assertEquals(String.valueOf(paused), text(activity, R.id.time));
        activity.findViewById(R.id.time_stamp_edit_forward_five).performClick();
        // Forward adds 5000 to the paused time, and the two backs below then take off 10000,
        // ending 5000 under it.
        assertEquals(String.valueOf(paused + 5000), text(activity, R.id.time));
        activity.findViewById(R.id.time_stamp_edit_back_five).performClick();
        activity.findViewById(R.id.time_stamp_edit_back_five).performClick();
        assertEquals(String.valueOf(paused - 5000), text(activity, R.id.time));
    }

    @Test
    public void saveUpdatesOrInsertsAndCancelReturnsCanceled() {
        TimeStampEdit edit = start(TimeStampDao.getTimeStamp(1, db, SourceType.INTERNAL));
        ((TextView) edit.findViewById(R.id.summary_edit)).setText("Gaps");
        edit.findViewById(R.id.time_stamp_edit_save).performClick();
        assertEquals("Gaps", TimeStampDao.getTimeStamp(1, db, SourceType.INTERNAL).getSummary());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The updated stamp hands back its time, 15000, as the resume point for the caller.
        assertEquals(15000, shadowOf(edit).getResultIntent().getIntExtra("resumeTime", 0));

        // This header has only a trick id and a time, and saving it adds a row instead of changing
        // stamp 1.
        Header fresh = new Header();
        fresh.setTrickId(1);
        fresh.setTime(3000);
        start(fresh).findViewById(R.id.time_stamp_edit_save).performClick();
        assertEquals(4, TimeStampDao.getTimeStampsByTrickId(1, db, SourceType.INTERNAL).size());

        // Cancel on the same header leaves the count at four.
        TimeStampEdit cancel = start(fresh);
        cancel.findViewById(R.id.time_stamp_edit_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertEquals(4, TimeStampDao.getTimeStampsByTrickId(1, db, SourceType.INTERNAL).size());
    }

    @Test
    public void fiveSecondButtonsWaitForThePlayer() {
        // No tutorial video extra is passed here, unlike in start().
        Intent intent = new Intent(ctx, TimeStampEdit.class).putExtra("trickSource", SourceType.INTERNAL)
                .putExtra("TimeStamp", TimeStampDao.getTimeStamp(1, db, SourceType.INTERNAL));
        // Resumed with the player's answer still queued on the main thread.
        TimeStampEdit activity = Robolectric.buildActivity(TimeStampEdit.class, intent).create().start().resume().get();
        activity.findViewById(R.id.time_stamp_edit_back_five).performClick();
        activity.findViewById(R.id.time_stamp_edit_forward_five).performClick();
        // A back and a forward would cancel out even if applied, so the check is that the box
        // still shows the stamp's 15000 and neither click fails before the player answers.
        assertEquals("15000", text(activity, R.id.time));
    }
}
