package com.obsarix.domnibus.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obsarix.domnibus.R;

import app.tricks.adapter.TimeStampAdapter;
import app.database.DatabaseManager;
import app.database.TimeStampDao;
import app.database.TrickDao;
import app.model.Header;
import app.model.Item;
import app.model.SourceType;
import app.domino.DialogBuilder;

/**
* This activity describes the individual time stamps in 
* a video tutorial for creating a trick.
*/
public class VideoTutorial extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	private TextView titleView;
	private RecyclerView timeStampList;
	private DatabaseManager database;
	private boolean enableEditing = false;
	private SourceType trickSource;
	private long trickId = 0;
    /**
     * Being static, this outlives the activity and is shared by all instances. onCreate overwrites
     * it with the trick's code.
     */
    private static String tutorialVideoId;
				private YouTubePlayerView tutorialPlayerView;
				private YouTubePlayer youTubePlayer;
				private TimeStampAdapter timeStampAdapter;
				private int resumeTime = 0;

	/**
	* Occurs when the user selects "yes" when prompted 
	* to delete the time stamp identified with the param.
	* @param timeStampId the id of the time stamp to delete
	* @param v the view to perform the delete on
	*/
	private void onDeleteConfirmed(long timeStampId, View v){
		deleteTimeStamp(timeStampId);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
				  YouTubeInitializationResult errorReason) {
		// Request code 1 makes onActivityResult re-initialize the player.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, 1).show();
		} else {
			Toast.makeText(this, String.format(getString(R.string.error_player),
					errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
				  YouTubePlayer player, boolean wasRestored) {
		youTubePlayer = player;
		// A restored player keeps its own video. Only a fresh init loads the id, falling back to
		// the fixed id when none is set.
		if (!wasRestored) {
			String defaultId = (tutorialVideoId == null)?
					"q5u7ajxUfYM": tutorialVideoId;
			player.cueVideo(defaultId);
		}
	}
	
	/**
	* Deletes a time stamp. After the time stamps are sorted.
	* @param timeStampId the id of the time stamp to delete
	*/
	public void deleteTimeStamp(long timeStampId){
		// The list is re-sorted and refreshed after every delete so it matches the database.
		TimeStampDao.deleteTimeStamp(timeStampId, database, trickSource);
		timeStampAdapter.sortTimeStamps();
		timeStampAdapter.notifyDataSetChanged();
	}
	
	/**
	* Returns the current video time in the tutorial.
	* @return the current time in the tutorial
	*/
	public int getCurrentVideoTime(){
		// youTubePlayer is null until onInitializationSuccess; the time counts as 0 until then.
		return youTubePlayer == null ? 0 : youTubePlayer.getCurrentTimeMillis();
	}
	
	/**
	* Seeks to a time in the tutorial.
	* @param seekTime the video time to seek
	*/
	public void seekTo(int seekTime){
		if(youTubePlayer != null){
			youTubePlayer.seekToMillis(seekTime);
		}
	}
	
	/**
	* Confirms that a time stamp should be deleted.
	* @param timeStampId the id of the time stamp to 
	* potentially delete
	*/
	public void confirmDeleteTimeStamp(final long timeStampId){
		DialogBuilder dialog = new DialogBuilder(this);
		final VideoTutorial activity = this;
		dialog.setMessage("Are you sure you want to " + 
		"delete this time stamp?")
		.setPositiveButton("Delete", v -> activity.onDeleteConfirmed(timeStampId, v))
		.setNegativeButton("Don't Delete", null)
		.setNeutralButton(null).show();
	}
	
	/**
	* Opens up the time stamp edit window to potentially 
	* edit a time stamp.
	* @param timeStampId the id of the time stamp to edit
	*/
	public void openTimeStampEdit(long timeStampId){
		Header timeStamp = TimeStampDao.getTimeStamp(
                timeStampId, database, trickSource);
		Intent result = new Intent(this, TimeStampEdit.class);
		result.putExtra("trickSource", trickSource);
		// A missing time stamp becomes a blank Header, so TimeStampEdit always receives one.
		if(timeStamp == null){
			timeStamp = new Header();
		}
		result.putExtra("TimeStamp", timeStamp);
        result.putExtra("TutorialVideoYT", tutorialVideoId);
		// Request code 2 makes onActivityResult re-sort the list and take resumeTime.
		startActivityForResult(result, 2);
	}

    /**
    * What to do when an activity returns a result, like 
    * the TimeStamp window.
    * @param requestCode the request code of the resultant intent
    * @param resultCode the result code of the resultant intent
    * @param data the data of the resultant intent
    */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 2){
			if(resultCode == Activity.RESULT_OK){
				timeStampAdapter.sortTimeStamps();
				timeStampAdapter.notifyDataSetChanged();
				if (data != null) {
					// resumeTime is applied in onResume, which runs after this callback.
					resumeTime = data.getIntExtra("resumeTime", 0);
				}
			}
		} else if(requestCode == 1){
			YouTubePlayerView playerProvider = findViewById(R.id.tutorial_clip);
			if (playerProvider != null) {
				playerProvider.initialize("YOUR_YOUTUBE_API_KEY", this);
			}
		}
	}

	/**
	* When the activity is created.
	* @param savedInstanceState the bundle where instance 
	* states are stored for the method to save
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_tutorial);
		tutorialPlayerView = findViewById(R.id.tutorial_clip);
		tutorialPlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
		database = new DatabaseManager(this);
		Intent intent = getIntent();
		enableEditing = intent.getBooleanExtra("enableEditing", false);
		trickSource = (SourceType) intent.getSerializableExtra("trickSource");
		// trickId is still 0 at creation, so the intent's value is used, defaulting to 1.
		trickId = (trickId == 0)? intent.getLongExtra("trickId", 1) : trickId;
		// Saved state overrides the intent. Here a missing trickId becomes 0, not 1.
		if(savedInstanceState != null){
			enableEditing = savedInstanceState.getBoolean("enableEditing");
			trickSource = (SourceType) savedInstanceState.getSerializable("trickSource");
			trickId = savedInstanceState.getLong("trickId", 0);
		}
		titleView = findViewById(R.id.trick_title);
		timeStampList = findViewById(R.id.tutorial_list_view);
		// The trick is loaded on the main thread. Its code becomes the tutorial video id.
		Item trick = TrickDao.loadTrick(trickId, database, trickSource);
		titleView.setText(trick.getTitle());
		tutorialVideoId = trick.getTutorialVideoId();
		timeStampAdapter = new TimeStampAdapter(
                this, enableEditing, trickSource);
		timeStampAdapter.setTrickId(trickId);
		timeStampList.setAdapter(timeStampAdapter);
		timeStampList.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume the player is usually not ready. onInitializationSuccess then loads
		// the video instead.
		if(youTubePlayer != null){
			String videoId = (tutorialVideoId == null)?
					"q5u7ajxUfYM": tutorialVideoId;
			youTubePlayer.loadVideo(videoId, resumeTime);
		}
	}

	@Override
	protected void onPause() {
		// onResume reloads the video at resumeTime, so the current time is kept here; a saved
		// time stamp's time replaces it in onActivityResult.
		if(youTubePlayer != null){
			resumeTime = youTubePlayer.getCurrentTimeMillis();
		}
		super.onPause();
	}

	/**
	* Called to save the instance states, if there are any to save.
	* @param savedInstanceState the object for storing instance states
	*/
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("enableEditing", enableEditing);
		savedInstanceState.putSerializable("trickSource", trickSource);
		savedInstanceState.putLong("trickId", trickId);
	}
	
	/**
	* Adds a new time stamp to the database.
	* @param v the view to open the trick edit window with a new time stamp 
	*/
	public void toVideoTutorialEditNew(View v){
		Intent editIntent = new Intent(this, TimeStampEdit.class);
		Header timeStamp = new Header();
		// The new Header receives trickId through setTrickId and the current video time through
		// setTime.
		timeStamp.setTrickId(trickId);
		// Before the player is ready the time is 0.
		timeStamp.setTime(getCurrentVideoTime());
		editIntent.putExtra("trickSource", trickSource);
		editIntent.putExtra("TimeStamp", timeStamp);
        editIntent.putExtra("TutorialVideoYT", tutorialVideoId);
		startActivityForResult(editIntent, 2);
	}
	
	/**
	* Displays the video time in milliseconds as a toast.
	* @param v the video tutorial to show the video time in milliseconds
	*/
	public void toastTimeMillis(View v){
		Toast.makeText(
                this, 
				String.valueOf(getCurrentVideoTime()), 
                Toast.LENGTH_SHORT).show();
	}
}
