package com.obsarix.domnibus.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import java.util.List;

import app.tricks.adapter.HeaderAdapter;
import app.tricks.adapter.TricksGridAdapter;
import app.database.DatabaseManager;
import app.database.StatisticsDao;
import app.database.TrickDao;
import app.model.Item;
import app.model.Profile;
import app.model.SourceType;
import app.tooltip.ScrollTracker;
import app.domino.AppUtils;
import app.domino.DialogBuilder;
import app.domino.ScreenUtils;


/**
* This activity represents the Trick Page window. It displays all views
* for the selected trick.
*/
public class TrickPage extends YouTubeBaseActivity
implements YouTubePlayer.OnInitializedListener {

    private TextViewPlus trickIdView;
    private TextViewPlus titleView;
    private ListView mainList;
    private ListView headerList;
    private TricksGridAdapter contentAdapter;
    private HeaderAdapter headerAdapter;
    private SourceType trickSource;
    private long trickId;
    private boolean enableEditing;
    private FrameLayout editSwitchContainer;
    private Switch editSwitch;
    private ImageViewPlus editButton;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView clipView;
    public String videoDemoId = null;
    private DatabaseManager database;
    private int videoTime;
    private ScrollTracker scrollTracker;

    /**
    * Marks a dialog shown in the shared preferences.
    * @param keyName the string key name of the dialog id
    */
    private void markDialogShown(int keyName){
        // commit() writes synchronously, so the flag is on disk before the dialog closes. The same
        // key is read back by isDownloadDialogShown or isResetCameraDialogShown.
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(keyName), true);
        editor.commit();
    }
    
    /**
    * Marks the download app dialog as shown.
    */
    private void markDownloadDialogShown(){
        markDialogShown(R.string.showed_download_youtube_dialog_key);
    }
    
    /**
    * Marks the reset camera angle dialog as shown.
    */
    private void markResetCameraDialogShown(){
        markDialogShown(R.string.showed_reset_camera_dialog_key);
    }
    
    /**
    * Returns a YouTube view.
    * @return the YouTubeView
    */
    private YouTubePlayer.Provider getYouTubeView(){
        // This is the same view that onCreate stores in clipView (R.id.trick_clip). It is returned
        // as a Provider because only initialize is needed.
        return (YouTubePlayerView) findViewById(R.id.trick_clip);
    }
    
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, 
	YouTubeInitializationResult errorReason){
		// A missing service gets the download prompt instead of an error. Once "Don't show again"
		// is chosen, nothing is shown in that case.
		if(errorReason == YouTubeInitializationResult.SERVICE_MISSING){
		    showDownloadAppDialog();
		} else if(errorReason.isUserRecoverableError()){
			// Request code 2, not openTrickMenu's 1, so onActivityResult only re-initializes the
			// player, whatever the result.
			errorReason.getErrorDialog(this, 2).show();
		} else{
	        Toast.makeText(this, String.format(getString(R.string.error_player), 
	        errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}
    
    /**
    * Dismisses the specified dialog.
    * @param dialog the dialog to dismiss
    * @param v the view to dismiss
    */
    private static void dismissDialog(Dialog dialog, View v){
        // Dismissing fires the dismiss listener set in showPasswordDialog, so the switch is
        // resynced.
        dialog.dismiss();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, 
    YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // When no trick link has been loaded yet, the fixed fallback id is used. videoTime is 0
        // unless it was restored from saved state.
        String defaultId = (videoDemoId == null)? 
                "r-QIPNHl0sk": videoDemoId;
        player.loadVideo(defaultId, videoTime);
        // The player is stored only on success. Until then youTubePlayer stays null, and
        // LoadTrickTask, onSaveInstanceState and onDestroy all check for that.
        youTubePlayer = player;
    }
    
    /**
    * Events for what happens after the password dialog is dismissed.
    * @param dialog the dialog interface
    */
    private void onPasswordDialogDismissed(DialogInterface dialog){
        // Every way the dialog closes ends here. If the entry was not accepted, internalFlag is
        // false and the switch flips back off. That fires onEditingSwitchChanged with false, which
        // clears the flag again.
        editSwitch.setChecked(ScreenUtils.internalFlag);
        updateEditingVisibility();
    }
    
    /**
    * Checks the password.
    * @param passwordEdit the inputted password
    * @param dialog the dialog interface
    * @param v the view to dismiss
    */
    private void checkPassword(EditText passwordEdit, Dialog dialog, 
    View v){
        String potentialPassword = passwordEdit.getText().toString();
        // A correct entry sets the flag and closes the dialog. A wrong entry clears the flag but
        // leaves the dialog open for another try.
        if(potentialPassword.equals("09730916")){
            ScreenUtils.internalFlag = true;
            updateEditingVisibility();
            dialog.dismiss();
            Toast.makeText(this, "Internal editing mode unlocked. " +
            "If you accidentally unlocked this, kudos to you, but " + 
            "this won't be available forever...", Toast.LENGTH_SHORT).show();
        } else{
            ScreenUtils.internalFlag = false;
            updateEditingVisibility();
            Toast.makeText(this, "Sorry, please try again.", 
            Toast.LENGTH_SHORT).show();
        }
    }

    /**
    * Exits the application.
    * @param v the view to exit the program
    */
    private void exitApp(View v){
        // This calls super directly because the overridden onBackPressed would show the exit
        // dialog again.
        super.onBackPressed();
    }
    
    /**
    * Opens up the trick edit window on click.
    * @param v the view to open up trick edit
    */
    private void onEditTrickClicked(View v){
        openTrickEdit();
    }
    
    /**
    * Shows the password dialog when the edit switch is turned on,
    * otherwise turns internal editing off.
    * @param compoundButton the compound button for this event
    * @param isChecked value for whether input box was checked
    */
    private void onEditingSwitchChanged(CompoundButton compoundButton, 
    boolean isChecked){
        // Turning the switch on does not enable editing by itself. Only checkPassword sets
        // internalFlag.
        if(isChecked){
            showPasswordDialog();
        } else{
            ScreenUtils.internalFlag = false;
            updateEditingVisibility();
        }
    }
    
    /**
    * The "cheat" to unlock the password dialog.
    * @param v the long clicked view
    * @return whether or not the event was handled
    */
    private boolean onEditingLongClick(View v){
        // toggle fires the checked-change listener exactly as a tap would.
        editSwitch.toggle();
        return true;
    }
    
    /**
    * Downloads the app on click.
    * @param v the view to download the app
    */
    private void onDownloadAppClick(View v){
        openYouTubeDownloadPage();
    }
    
    /**
    * Hides the download dialog prompt when clicked.
    * @param v the view to dismiss
    */
    private void hideDownloadPrompt(View v){
        // This only records the flag, so showDownloadAppDialog returns early from now on.
        markDownloadDialogShown();
    }
    
    /**
    * Hides the reset camera dialog prompt when clicked.
    * @param v the view to dismiss
    */
    private void hideResetCameraPrompt(View v){
        markResetCameraDialogShown();
    }
    
    /**
    * Event for when the DominoScene item is clicked.
    * @param m the message reference
    * @return whether the event was handled
    */
    private boolean onDominoSceneMessage(Message m){
        openDominoScene();
        return false;
    }
    
    /**
    * Event for when the trick menu button is clicked.
    * @param m the message reference
    * @return whether the event was handled
    */
    private boolean onTrickMenuMessage(Message m){
        openTrickMenu();
        return false;
    }
    
    /**
    * Event for when the video tutorial button is clicked.
    * @param m the message reference
    * @return whether the event was handled
    */
    private boolean onVideoTutorialMessage(Message m){
        openVideoTutorial();
        return false;
    }

    /**
    * Opens the Google Play store to download the YouTube app.
    */
    private void openYouTubeDownloadPage() {
        Uri uri = Uri.parse ("http://play.google.com/store/apps/details?id=com.google.android.youtube");
        Intent downloadTheApp = new Intent(Intent.ACTION_VIEW, uri) ;
        // With the package fixed, startActivity throws ActivityNotFoundException when the Play
        // Store app is not installed.
        downloadTheApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        downloadTheApp.setPackage("com.android.vending");
        startActivity(downloadTheApp);
    }

    /**
    * Puts trick source and trick id in an intent.
    * @param result the intent for the trick edit window
    * @return the intent with extras
    */
    private Intent putTrickExtras(Intent result){
        result.putExtra("trickSource", trickSource);
        result.putExtra("trickId", trickId);
        result.putExtra("videoDemoId", videoDemoId);
        // The title comes from whatever text titleView currently shows.
        result.putExtra("title", titleView.getText().toString());
        return result;
    }
    
    /**
    * Shows the app download dialog asking whether or not the 
    * user wants to download the YouTube app.
    */
    private void showDownloadAppDialog(){
        // Once this returns true, the prompt never shows again. Choosing "Download app" does not
        // set the flag.
        if(isDownloadDialogShown()){
            return;
        }
        final TrickPage activity = this;
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage("Hi, please download the YouTube app for " + 
        "the full Domnibus experience!")
        .setPositiveButton("Download app", v -> activity.onDownloadAppClick(v))
        .setNegativeButton("Don't show again", v -> activity.hideDownloadPrompt(v))
        .setNeutralButton(null)
        .show();
    }
    
    /**
    * Shows the dialog telling the user that custom scenes 
    * need to be resaved to fix the camera angle.
    */
    private void showSceneUpdateDialog(){
        // For custom tricks this shows on every load until "Don't show again" is chosen. "OK" only
        // closes it.
        final TrickPage activity = this;
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage("Hi, the virtual scene has been updated " + 
        "so it's easier to move it around! However, that means " + 
        "that if you made any scenes, you need to resave it to " + 
        "fix the camera angle, sorry!")
        .setPositiveButton("OK", null)
        .setNegativeButton("Don't show again", v -> activity.hideResetCameraPrompt(v))
        .setNeutralButton(null)
        .show();
    }
    
    /**
    * Detects whether the download app dialog has been shown.
    * @return the download app dialog has been shown before
    */
    private boolean isDownloadDialogShown(){
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The default is false, so both dialogs keep appearing until their flag is written.
        return sharedPref.getBoolean(
                getString(R.string.showed_download_youtube_dialog_key), 
                false);
    }
    
    /**
    * Detects whether the reset camera angle dialog has been shown.
    * @return the reset camera dialog has been shown before
    */
    private boolean isResetCameraDialogShown(){
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(
                getString(R.string.showed_reset_camera_dialog_key), 
                false);
    }

    /**
    * Opens up the trick edit window.
    */
    private void openTrickEdit(){
        Intent editIntent = new Intent(this, TrickEdit.class);
        putTrickExtras(editIntent);
        // Request code 3 makes onActivityResult reload the trick on RESULT_OK.
        startActivityForResult(editIntent, 3);
    }

    /**
    * This updates the visibility of the edit button.
    */
    private void updateEditingVisibility(){
        // Editing is recomputed from trickSource on every call. Callers must therefore update
        // trickSource first.
        enableEditing = ScreenUtils.isAllowed(trickSource, this);
        // The edit button exists only in the portrait layout.
        if(editButton != null){
            editButton.setVisibility((enableEditing)? 
            View.VISIBLE : View.GONE);
        }
    }

    /**
    * Loads the trick.
    */
    private void loadTrick(){
        // The load runs asynchronously. The dialog decision does not wait for it and depends only
        // on trickSource.
        new LoadTrickTask().execute();
        if(trickSource == SourceType.CUSTOM && !isResetCameraDialogShown()){
            showSceneUpdateDialog();
        }
    }
    
    /**
    * Checks if the trick has been selected.
    * @return the trick has been selected
    */
    private boolean hasTrickSelected(long trickId){
        // Ids below 1 count as no trick selected. A hint is shown and navigation is blocked.
        if(trickId < 1){
            Toast.makeText(this, "Please select a trick by tapping " + 
            "the menu button below", Toast.LENGTH_SHORT).show();
            return false;
        } else{
            return true;
        }
    }

    /**
    * Loads the trick and stats from the database, via an async task.
    */
    private class LoadTrickTask extends
        AsyncTask<Long,	Void, Item> {

        @Override
        protected Item doInBackground(Long... params) {
            // This reads the outer trickId and trickSource at run time. execute() is always called
            // with no params.
            return TrickDao.loadTrick(trickId, database, trickSource);
        }

		@Override
		protected void onPostExecute(Item trick) {
			super.onPostExecute(trick);
			// The id, title and list views exist only in the portrait layout. In landscape only
			// the video id below is updated.
			if(getResources().getConfiguration().orientation == 
            Configuration.ORIENTATION_PORTRAIT){
                trickIdView.setText(trick.getId() + ". ");
                titleView.setText(trick.getTitle());
                contentAdapter.setTrick(trick);

                // Statistics and related tricks are queried here on the main thread, not in
                // doInBackground.
                Profile statistics = StatisticsDao.getStatistics(
                trickId, database, trickSource);
                contentAdapter.setStatistics(statistics);

                List<Item> relatedTricks = 
                TrickDao.loadRelatedTricks(
                database, trickSource, trickId);
		    	contentAdapter.setTricks(relatedTricks);
                mainList.setAdapter(contentAdapter);
			}
			// This is set in every orientation, so saved state and the edit extras carry the
			// loaded trick's link.
			videoDemoId = trick.getDemoVideoId();
			// If the player is not ready yet, onInitializationSuccess picks up videoDemoId later.
			if(youTubePlayer != null){
				String videoId = (videoDemoId == null)? 
				"r-QIPNHl0sk": videoDemoId;
				youTubePlayer.cueVideo(videoId);
			}
			
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}
    }
    
    /**
    * The password dialog that asks for passwords to unlock 
    * internal editing mode.
    */
    public void showPasswordDialog(){
        final Dialog passwordDialog = new Dialog(this);
        passwordDialog.setContentView(R.layout.password_dialog);
        final EditText passwordEdit = (EditText) passwordDialog.findViewById(
        R.id.password_edit);
        Button ok = (Button) passwordDialog.findViewById(R.id.password_ok);
        Button cancel = (Button) passwordDialog.findViewById(R.id.password_cancel);
        final TrickPage activity = this;
        ok.setOnClickListener(v -> activity.checkPassword(passwordEdit, 
            passwordDialog, v));
        cancel.setOnClickListener(v -> dismissDialog(passwordDialog, v));
        // This runs for the OK path, for cancel and for back, so onPasswordDialogDismissed always
        // resyncs the switch.
        passwordDialog.setOnDismissListener(dialog -> activity.onPasswordDialogDismissed(dialog));
        passwordDialog.show();
    }
    
    /**
    * Clicks the trick menu button.
    * @param v the view to click
    */
    public void clickTrickMenu(View v){
        // This delegates to whatever click handler the trick_menu view has.
        findViewById(R.id.trick_menu).performClick();
    }
    
    /**
    * This navigates from the trick page to the domino scene page.
    */
    public void openDominoScene(){
        if(!hasTrickSelected(trickId)){
            return;
        }
        Intent dominoIntent = new Intent(this, DominoScene.class);
        dominoIntent.putExtra("enableEditing", enableEditing);
        dominoIntent.putExtra("trickSource", trickSource);
        dominoIntent.putExtra("trickId", trickId);
        dominoIntent.putExtra("title", titleView.getText().toString());
        startActivity(dominoIntent);
    }
    
    /**
    * This navigates from the trick page to the trick menu page.
    */   
    public void openTrickMenu(){
        Intent intent = new Intent(this, TrickMenu.class);
        // Request code 1 leads to a player re-init and, on RESULT_OK, a trick reload in
        // onActivityResult.
        startActivityForResult(intent, 1);
    }
    
    /**
    * This opens the video tutorial.
    */
    public void openVideoTutorial(){
        if(!hasTrickSelected(trickId)){
            return;
        }
        Intent intent = new Intent(this, VideoTutorial.class);
        intent.putExtra("enableEditing", enableEditing);
        intent.putExtra("trickSource", trickSource);
        intent.putExtra("trickId", trickId);
        startActivity(intent);
    }

    /**
    * This is what happens when the results from TrickMenu 
    * (like the trick id) or TrickEdit are brought into the TrickPage window.
    * @param requestCode the request code of the resultant intent
    * @param resultCode the result code of the resultant intent
    * @param data the data of the resultant intent
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 || requestCode == 2){
            getYouTubeView().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
        // trickSource must be set before updateEditingVisibility, which depends on it. A missing
        // trickId extra falls back to 1.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            trickSource = (SourceType) data.getSerializableExtra("trickSource");
            updateEditingVisibility();
            trickId = data.getLongExtra("trickId", 1);
            new LoadTrickTask().execute();
        }
        if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            new LoadTrickTask().execute();
        }
    }

    /**
    * This creates the exit dialog that appears when 
    * the user clicks the Back button.
    */
    @Override
    public void onBackPressed(){
        DialogBuilder dialog = new DialogBuilder(this);
        final TrickPage activity = this;
        dialog.setMessage("Are you sure you want to exit?")
        .setPositiveButton("Yes", v -> activity.exitApp(v))
        .setNegativeButton("No", null)
        .setNeutralButton(null)
        .show();
    }

    /**
    * Called when the TrickPage window is created.
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trick_page);

        // A restored enableEditing is overwritten in portrait when updateEditingVisibility runs
        // below.
        if(savedInstanceState != null){
            enableEditing = savedInstanceState.getBoolean("enableEditing");
            trickSource = (SourceType) savedInstanceState.getSerializable("trickSource");
        } else{
            trickSource = SourceType.INTERNAL;
        }

        // A fresh start loads trick 1. The default of 1 also passes hasTrickSelected.
        trickId = (savedInstanceState != null)? 
            savedInstanceState.getLong("trickId", 1) : 1;
		videoDemoId = (savedInstanceState != null)? 
		    savedInstanceState.getString("videoDemoId") : null;
        videoTime = (savedInstanceState != null)? 
            savedInstanceState.getInt("videoTime", 0) : 0;
        database = new DatabaseManager(this);

        scrollTracker = new ScrollTracker();
        // The lists, edit button and switch exist only in the portrait layout. In landscape those
        // fields stay null.
        if(getResources().getConfiguration().orientation == 
        Configuration.ORIENTATION_PORTRAIT){
            mainList = findViewById(R.id.main_content);
            headerList = findViewById(R.id.headers);
            contentAdapter = new TricksGridAdapter(
                this, this, scrollTracker);
            headerAdapter = new HeaderAdapter(this);

            // The header list is never touched directly. The main list's scroll listener positions
            // it.
            headerList.setEnabled(false);
            headerList.setAdapter(headerAdapter);

            mainList.setEnabled(true);
            mainList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Masking strips the pointer index bits, so a down action still matches when
                    // the event comes from a multi-touch gesture.
                    final int actionCode = (event.getAction() & MotionEvent.ACTION_MASK);
                    switch(actionCode){
                        case MotionEvent.ACTION_DOWN:{
                            scrollTracker.onTouchDown();
                            break;
                        }
                    }
                    // Returning false lets the ListView handle the touch and scroll normally.
                    return false;
                }
            });
            mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
                // The header height is in pixels and is used as the range for pushing the pinned
                // header.
                int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
				int fudgeFactor = 5;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(firstVisibleItem == 0 && mainList.getChildAt(0) != null && 
					mainList.getChildAt(0).getTop() >= -fudgeFactor){
                        int top = mainList.getChildAt(0).getTop();
                    }
                    // This is the section whose header the header list should show for the first
                    // visible row.
                    int nextSectionPosition = contentAdapter.getSectionType(firstVisibleItem);
                    // a header row directly follows the first visible row
                    if(contentAdapter.getItemViewType(firstVisibleItem + 1) == 
					0 && mainList.getChildAt(0) != null &&
					mainList.getChildAt(0).getBottom() >= 0 && mainList.getChildAt(0).getBottom() 
					<= headerHeight) {
						// The pinned header slides up as the next header arrives. The offset is
						// bottom minus headerHeight, so with bottom 30 and headerHeight 50 it sits
						// at -20.
						headerList.setSelectionFromTop(nextSectionPosition, 
                        mainList.getChildAt(0).getBottom() - headerHeight);
					}
					else if(contentAdapter.getItemViewType(firstVisibleItem) == 
					0 && 
					mainList.getChildAt(0) != null && mainList.getChildAt(0).getTop() > 0){
						// When the first visible row is itself a header still below the top edge,
						// the header list follows it by the same offset.
						headerList.setSelectionFromTop(
                        nextSectionPosition, mainList.getChildAt(0).getTop());
                    } else {
                        // Otherwise the current section's header is pinned flush at the top.
                        headerList.setSelection(nextSectionPosition);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}
            });

            trickIdView = findViewById(R.id.trick_id);
            titleView = findViewById(R.id.trick_page_title);
            
            final TrickPage activity = this;
            editButton = findViewById(R.id.trick_edit);
            editButton.setOnClickListener(v -> activity.onEditTrickClicked(v));
            
            // This needs editButton, so it must come after that lookup. It does not use
            // editSwitch.
            updateEditingVisibility();
            editSwitch = findViewById(R.id.enable_editing_switch);
            // The switch is set before its listener is attached, so restoring the state does not
            // reopen the password dialog.
            editSwitch.setChecked(ScreenUtils.internalFlag);
            editSwitch.setOnCheckedChangeListener(
            (buttonView, isChecked) -> activity.onEditingSwitchChanged(buttonView, isChecked));
            editSwitchContainer = findViewById(R.id.enable_editing_switch_container);
            editSwitchContainer.setOnLongClickListener(
            v -> activity.onEditingLongClick(v));
        }
        // The player is initialized in both orientations, unlike the list views.
        clipView = findViewById(R.id.trick_clip);
        clipView.initialize("YOUR_YOUTUBE_API_KEY", 
        this);
        
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The key is written as "true" only the first time, when it is absent.
        String usedCreatorMode = sharedPref.getString(
                getString(R.string.used_creator_mode_window_key), null);
        if(usedCreatorMode == null){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.used_creator_mode_window_key), "true");
            editor.commit();
        }

        // This runs last, after trickSource, trickId and the views are set.
        loadTrick();
    }

    /**
    * Called when the window is to close.
    */
    @Override
    protected void onDestroy(){
        if(youTubePlayer != null){
            youTubePlayer.release();
            // The reference is cleared before super.onDestroy, so the null checks elsewhere skip
            // the player from now on.
            youTubePlayer = null;
        }
        super.onDestroy();
    }

    /**
    * Called when a new intent is delivered to this activity; a 
    * trick change loads the trick with the passed id.
    * @param intent the intent with the new trick id.
    */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only TRICK_CHANGE reloads. trickSource is kept, and a missing id becomes Item.NO_ID.
        if(intent.getAction().equals("TRICK_CHANGE")){
            trickId = intent.getLongExtra("trickId", Item.NO_ID);
            new LoadTrickTask().execute();
        }
    }

    /**
    * Called to save the instance state.
    * @param savedInstanceState the bundle where instance 
    * states are stored for the method to save
    */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("enableEditing", enableEditing);
        savedInstanceState.putSerializable("trickSource", trickSource);
        savedInstanceState.putLong("trickId", trickId);
		savedInstanceState.putString("videoDemoId", videoDemoId);
        // If the player never initialized, 0 is saved and playback restarts from the beginning.
        int mTime = (youTubePlayer != null)? youTubePlayer.getCurrentTimeMillis(): 0;
        savedInstanceState.putInt("videoTime", mTime);
    }

    /**
    * Event upon the Domino Scene button being clicked.
    * @param btn the view to send the button used message to
    */
    public void toDominoScene(View btn){
        final TrickPage activity = this;
        AppUtils.bounceView(btn, m -> activity.onDominoSceneMessage(m));
    }
    
    /**
    * Event upon the Trick Menu button being clicked.
    * @param btn the view to send the button used message to
    */
    public void toTrickMenu(View btn){
        final TrickPage activity = this;
        AppUtils.bounceView(btn, m -> activity.onTrickMenuMessage(m));
    }
    
    /**
    * Event upon the Video Tutorial button being clicked.
    * @param btn the view to send the button used message to
    */
    public void toVideoTutorial(View btn){
        final TrickPage activity = this;
        AppUtils.bounceView(btn, m -> activity.onVideoTutorialMessage(m));
    }
}
