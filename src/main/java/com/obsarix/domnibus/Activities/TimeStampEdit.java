/*
 * Edits one time stamp of a tutorial video: the Header passed in the intent fills three text
 * boxes, and an embedded YouTube player plays the video with its time kept in step with the time
 * box. Pausing or seeking the player writes its position into the box, and leaving the box seeks
 * the player to the typed millisecond. save rebuilds a Header from the boxes plus the id, trick id
 * and step kept by loadTimeStamp, inserts or updates it through TimeStampDao, and returns the time
 * as resumeTime. The player field stays null until initialization succeeds.
 */
package com.obsarix.domnibus.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageButtonPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import app.database.DatabaseManager;
import app.database.TimeStampDao;

import app.model.Header;
import app.model.SourceType;

public class TimeStampEdit extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private EditText timeEdit;
    private EditText summaryEdit;
    private EditText detailedEdit;
    private TextViewPlus backFiveView;
    private TextViewPlus forwardFiveView;
    private ImageButtonPlus cancelButton;
    private ImageButtonPlus saveButton;

    private YouTubePlayer player;

    private DatabaseManager database;

    /**
     * Passed unchanged to every TimeStampDao call; restored from the saved state when the activity
     * is recreated.
     */
    private SourceType trickSource;

    /**
     * -1 marks an unknown stamp; loadTimeStamp replaces these with the passed Header's values, and
     * save inserts instead of updating while stampId is still -1.
     */
    private long stampId = -1L;
    private long stampTrickId = -1L;
    private int stampStep = -1;
    private String tutorialVideoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_stamp_edit);
        database = new DatabaseManager(this);
        timeEdit = findViewById(R.id.time);
        summaryEdit = findViewById(R.id.summary_edit);
        detailedEdit = findViewById(R.id.detailed_edit);
        backFiveView = findViewById(R.id.time_stamp_edit_back_five);
        forwardFiveView = findViewById(R.id.time_stamp_edit_forward_five);
        cancelButton = findViewById(R.id.time_stamp_edit_cancel);
        saveButton = findViewById(R.id.time_stamp_edit_save);
        bindClickListeners();
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        timeEdit.setTypeface(tf);
        summaryEdit.setTypeface(tf);
        detailedEdit.setTypeface(tf);
        // The box is parsed on every focus change, but the player seeks only when focus leaves and
        // the player exists; an empty box seeks to 0 ms.
        timeEdit.setOnFocusChangeListener((view, focused) -> {
            String timeString = timeEdit.getText().toString();
            int time = timeString.equals("") ? 0 : Integer.parseInt(timeString);
            if (!focused && player != null) {
                player.seekToMillis(time);
            }
        });
        Intent intent = getIntent();
        this.trickSource = (SourceType) intent.getSerializableExtra("trickSource");
        // loadTimeStamp writes into the text boxes, so it must run after they are bound above.
        loadTimeStamp((Header) intent.getParcelableExtra("TimeStamp"));
        this.tutorialVideoId = intent.getStringExtra("TutorialVideoYT");
        // On recreation the saved value replaces the one read from the intent.
        if (savedInstanceState != null) {
            trickSource = (SourceType) savedInstanceState.getSerializable("trickSource");
        }
        // The outcome arrives through onInitializationSuccess or onInitializationFailure on this
        // activity.
        findPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("trickSource", trickSource);
    }

    /**
     * Maps Header fields to this screen. The trick id and step are kept, and the time is shown. A
     * null summary or detailed text is shown as empty text.
     */
    private void loadTimeStamp(Header timeStamp) {
        stampId = timeStamp.getId();
        stampTrickId = timeStamp.getTrickId();
        stampStep = timeStamp.getStep();
        timeEdit.setText(String.valueOf(timeStamp.getTime()));
        summaryEdit.setText(timeStamp.getSummary() != null ? timeStamp.getSummary() : "");
        detailedEdit.setText(timeStamp.getDetailed() != null ? timeStamp.getDetailed() : "");
    }

    private void bindClickListeners() {
        backFiveView.setOnClickListener(view -> seekBackFive());
        forwardFiveView.setOnClickListener(view -> seekForwardFive());
        cancelButton.setOnClickListener(view -> cancel());
        saveButton.setOnClickListener(view -> save());
    }

    private YouTubePlayerView findPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.tutorial_clip);
    }

    public void save() {
        Header stamp = buildTimeStamp();
        // A new row is inserted when the id is still the -1 marker or no stored stamp has this id
        // for the source, and insert's returned id is kept in stampId; otherwise the existing row
        // is updated.
        boolean stampExists = TimeStampDao.hasTimeStamp(String.valueOf(stampId), database, trickSource);
        if (stampId == -1L || !stampExists) {
            stampId = TimeStampDao.insertTimeStamp(stamp, database, trickSource);
        } else {
            TimeStampDao.updateTimeStamp(stamp, database, trickSource);
        }
        Intent resultData = new Intent();
        // The caller gets the saved time in milliseconds, the same unit the player uses.
        resultData.putExtra("resumeTime", stamp.getTime());
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Request code 1 is the one onActivityResult answers by initializing the player again.
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // From here on the seek methods and the time box's focus listener can reach the player.
        this.player = player;
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {}

            @Override
            public void onStopped() {}

            @Override
            public void onBuffering(boolean isBuffering) {}

            @Override
            public void onSeekTo(int newPositionMillis) {
                // Each seek the player reports writes its target position into the time box.
                if (timeEdit != null) {
                    timeEdit.setText(String.valueOf(newPositionMillis));
                }
            }

            @Override
            public void onPaused() {
                if (timeEdit != null) {
                    // A pause copies the current playback position into the time box, so saving
                    // right after a pause stores that position.
                    int playerTime = TimeStampEdit.this.player.getCurrentTimeMillis();
                    timeEdit.setText(String.valueOf(playerTime));
                }
            }
        });
        // A restored player keeps its own video and position, so loading happens only on a fresh
        // start. Both calls read the time box that loadTimeStamp filled; without a tutorial id a
        // fixed video id is used.
        if (!wasRestored) {
            this.player.loadVideo(this.tutorialVideoId != null ? this.tutorialVideoId : "q5u7ajxUfYM", Integer.parseInt(timeEdit.getText().toString()));
            this.player.seekToMillis(Integer.parseInt(timeEdit.getText().toString()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Log.d("VIDTUTEDIT", "requestCode = " + requestCode);
        switch (requestCode) {
            case 1:
                // Returning from the error dialog shown with request code 1 retries player
                // initialization.
                findPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
                Log.d("VIDTUTEDIT", "Initialized youtube player");
                break;
            default:
                break;
        }
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void seekBackFive() {
        // Until onInitializationSuccess there is no player to seek.
        if (player == null) return;
        // Seeks 5 s back, clamped at 0: from 12000 ms it goes to 7000, from 3200 ms to 0 rather
        // than -1800.
        if (player.getCurrentTimeMillis() > 5000) {
            player.seekRelativeMillis(-5000);
        } else {
            player.seekToMillis(0);
        }
    }

    public void seekForwardFive() {
        if (player == null) return;
        int totalDuration = player.getDurationMillis();
        // Seeks 5 s forward, clamped at the end: with a 60000 ms video, 50000 goes to 55000, while
        // 56000 fails 56000 <= 55000 and jumps to 60000.
        if (player.getCurrentTimeMillis() <= totalDuration - 5000) {
            player.seekRelativeMillis(5000);
        } else {
            player.seekToMillis(totalDuration);
        }
    }

    /**
     * Passes back the values loadTimeStamp read, in the same order: id, trick id, step, time,
     * summary, detail. An empty time box becomes 0.
     */
    public Header buildTimeStamp() {
        long id = stampId;
        long trickId = stampTrickId;
        int step = stampStep;
        String timeString = timeEdit.getText().toString();
        int time = timeString.equals("") ? 0 : Integer.parseInt(timeString);
        String summary = summaryEdit.getText().toString();
        String detailed = detailedEdit.getText().toString();

        return new Header(id, trickId, step, time, summary, detailed);
    }

}
