/*
 * An Android activity that edits one stored trick, its statistics profile and its list of related
 * trick ids. It loads them all in onCreate and writes them back from saveTrick once the
 * confirmation dialog is accepted. Pasting into the first-seen video field starts a YouTube Data
 * API lookup on a background task. The video result fills the first-seen name and inventor link,
 * then starts a channel lookup that fills the channel name. The last lookup type and value stay in
 * fields so that returning from the Play Services dialog or an authorization screen can repeat
 * that lookup. The trick id and source type survive recreation through the saved instance state.
 */
package com.obsarix.domnibus.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.CutCopyPasteEditText;
import com.obsarix.domnibus.Views.EditTextPlus;
import com.obsarix.domnibus.Views.ImageViewPlus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import app.database.DatabaseManager;
import app.database.StatisticsDao;
import app.database.TrickDao;

import app.errors.ExtendedFailure;
import app.errors.IntentFailure;

import app.domino.AppUtils;
import app.domino.DialogBuilder;

import app.model.Item;
import app.model.Profile;
import app.model.SourceType;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Forms to edit new or existing entity.
 */
public class TrickEdit extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes.
     */
    private static final int REQUEST_AUTHORIZATION = 1001;
    /**
     * Passed to the Play Services error dialog; onActivityResult repeats the last lookup when this
     * request comes back with RESULT_OK and shows a toast otherwise.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Used when launching the trick menu from addRelatedTrick; an OK result appends the returned
     * trick id to the other-tricks field.
     */
    private static final int REQUEST_PICKER = 2;
    /**
     * Type of youtube lookup.
     */
    private enum LookupType { VIDEO, CHANNEL }
    /**
     * Written by every startLookup call together with lookupValue, before any check runs, so a
     * retry from onActivityResult uses the most recent lookup, including a chained channel lookup.
     */
    private LookupType lookupType;
    /**
     * Last lookup value.
     */
    private String lookupValue;
    /**
     * Source type.
     */
    private SourceType trickSource;
    /**
     * Trick identifier.
     */
    private long trickId;
    /**
     * Field views.
     */
    private CutCopyPasteEditText videoDemoIdField;
    private CutCopyPasteEditText tutorialIdField;
    private EditText titleField;
    private EditText descriptionField;
    private EditText statisticsField;
    private EditText otherTricksField;
    /**
     * Trick statistics field views.
     */
    private AppCompatSeekBar reliabilityBar;
    /**
     * The five bars map in order onto the profile's width, height, depth, rank and limit values,
     * both when filled in onCreate and when read back in saveTrick.
     */
    private AppCompatSeekBar precisenessBar;
    private AppCompatSeekBar sensitivityBar;
    private AppCompatSeekBar densityBar;
    private AppCompatSeekBar frictionRangeBar;
    /**
     * Its text is stored in the profile's description, the first-seen name in the profile's name,
     * the inventor link in owner and the channel name in source.
     */
    private CutCopyPasteEditText firstSeenVideoIdField;
    private EditTextPlus firstSeenNameField;
    private EditText inventorLinkField;
    private EditTextPlus inventorChannelNameField;
    /**
     * Interaction views.
     */
    private ImageViewPlus cancelButton;
    private ImageViewPlus saveButton;
    /**
     * Database helper instance.
     */
    private DatabaseManager dataStore;
    /**
     * Api dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Only a user-resolvable status opens the error dialog; any other failing status leaves the
     * screen unchanged, so the lookup request is dropped without a message.
     */
    private void checkPlayServices() {
        // Check that Google Play services is available.
        GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
        final int playServicesAvailable = playServices.isGooglePlayServicesAvailable(this);

        if (playServices.isUserResolvableError(playServicesAvailable)) {
            // Google Play services is not available.
            showPlayServicesError(playServicesAvailable);
        }
    }

    /**
     * Must run after both buttons are found in onCreate, because it dereferences them directly.
     */
    private void bindClickListeners() {
        cancelButton.setOnClickListener(view-> onCancelClicked(view));
        saveButton.setOnClickListener(view -> onSaveClicked(view));
    }

    /**
     * Builds colon-separated upper-case hex, two digits per byte, so n bytes give 3n-1 characters
     * and an empty array gives "". Example: {0x0A, 0xFF} gives "0A:FF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends a byte, so 0x0A gives "a" while 0xFF, being -1,
            // gives "ffffffff".
            String hex = Integer.toHexString(bytes[i]);
            int l = hex.length();
            // A single digit such as "a" is left-padded to "0a"; zero gives "0" and becomes "00".
            if (l == 1) {
                hex = "0" + hex;
            }
            // Negative bytes keep only their last two digits: "ffffffff" has length 8, so
            // substring(6, 8) yields "ff".
            if (l>2) {
                hex = hex.substring(l-2, l);
            }
            sb.append(hex.toUpperCase());
            if( i < bytes.length-1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Reads the first signing certificate of the package, parses it as X.509 and returns the SHA-1
     * digest of its encoding as colon-separated hex, which is 20 bytes and so 59 characters. Each
     * checked exception is printed and leaves its variable null for the following step.
     */
    private String getSignatureHash(String packageName) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = getPackageManager();
        try { packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES); }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
        byte[] b = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(b);
        CertificateFactory factory = null;
        try { factory = CertificateFactory.getInstance("X509"); }
        catch (CertificateException e) { e.printStackTrace(); }
        X509Certificate x509Cert = null;
        try { x509Cert = (X509Certificate) factory.generateCertificate(input); }
        catch (CertificateException e) { e.printStackTrace(); }
        String certificate = null;
        try { certificate = bytesToHex(MessageDigest.getInstance("SHA1").digest(x509Cert.getEncoded())); }
        catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        catch (CertificateEncodingException e) { e.printStackTrace(); }

        return certificate;
    }
    /**
     * Start youtube api lookup.
     */
    private void startLookup(LookupType type, String value) {
        lookupType = type;
        lookupValue = value;

        if (!isPlayServicesAvailable()) { checkPlayServices(); }
        else if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        else { new LookupTask(type, value).execute(); }
    }

    /**
     * Check whether Google Play services is available.
     * @return true if Google Play services is available, otherwise false.
     */
    private boolean isPlayServicesAvailable() {
        // Only ConnectionResult.SUCCESS counts; missing, outdated or disabled services all return
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    private void onCancelClicked(View view) { close(); }

    /**
     * Saving always goes through the confirmation dialog, which calls saveTrick only on the
     * positive button.
     */
    private void onSaveClicked(View view) { confirmSave(); }
    /**
     * Save manual edit trick data to device.
     */
    private void saveTrick(View view) {
        // The item is reloaded here rather than kept from onCreate, so any column this form does
        // not edit keeps its stored value.
        Item item = TrickDao.loadTrick(trickId, dataStore, trickSource);
        // Update title.
        item.setTitle(titleField.getText().toString());
        // Update description.
        item.setDescription(descriptionField.getText().toString());
        // Update statistics text.
        item.setStatistics(statisticsField.getText().toString());
        // Update video demo id.
        item.setDemoVideoId(videoDemoIdField.getText().toString());
        // Update video tutorial id.
        item.setTutorialVideoId(tutorialIdField.getText().toString());
        // Persist trick.
        int trickChanges = TrickDao.updateTrick(item, dataStore, trickSource);
        // Load or create statistics.
        Profile statistics = StatisticsDao.getStatistics(trickId, dataStore, trickSource);
        // A trick without a stored profile gets a fresh one, which the id check below then routes
        // to insertion.
        if (statistics == null) {
            statistics = new Profile();
        }
        // Set statistics parent id.
        statistics.setParentId(trickId);
        // Set reference values.
        statistics.setWidth(reliabilityBar.getProgress());
        statistics.setHeight(precisenessBar.getProgress());
        statistics.setDepth(sensitivityBar.getProgress());
        statistics.setRank(densityBar.getProgress());
        // Flags and level are reset to zero on every save, whatever was stored before.
        statistics.setFlags(0);
        statistics.setLimit(frictionRangeBar.getProgress());
        statistics.setName(firstSeenNameField.getText().toString());
        statistics.setDescription(firstSeenVideoIdField.getText().toString());
        statistics.setLevel(0);
        statistics.setOwner(inventorLinkField.getText().toString());
        statistics.setSource(inventorChannelNameField.getText().toString());
        // Persist statistics.
        boolean statisticsSaved;
        // A positive id means the profile came from the store and is updated; otherwise it is
        // inserted, and success is a row count above zero or a new id above zero.
        if (statistics.getId() > 0) {
            // Update existing.
            int rows = StatisticsDao.updateStatistics(statistics, dataStore, trickSource);
            statisticsSaved = rows > 0;
        }
        else {
            // Insert new.
            long id = StatisticsDao.insertStatistics(statistics, dataStore, trickSource);
            statisticsSaved = id > 0;
        }
        // Persist related tricks.
        String[] fragments = otherTricksField.getText().toString().split(",");
        List<Long> related = new ArrayList<>(fragments.length);
        for (String frag : fragments) {
            if (!frag.trim().equals("")) {
                long value = Long.parseLong(frag.trim());
                related.add(value);
            }
        }
        TrickDao.updateRelatedTricks(dataStore, trickSource, related, trickId);
        // Create result intent.
        Intent i = new Intent();
        // Set saved to success or failure.
        boolean saved = trickChanges > 0 && statisticsSaved;
        i.putExtra("text", saved);
        // Set results into return intent.
        setResult(Activity.RESULT_OK, i);
        // Close activity.
        finish();
    }
    /**
     * Add related trick id.
     */
    public void addRelatedTrick(View view) {
        // Launch trick menu activity.
        Intent i = new Intent(TrickEdit.this, TrickMenu.class);
        // Enable editing in the trick menu.
        i.putExtra("enableEditing", true);
        // Lock to current trick source type.
        i.putExtra("lockedTrickSource", trickSource);
        startActivityForResult(i, REQUEST_PICKER);
    }
    /**
     * Handle activity results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on its own request code; any other code is passed to the
        // superclass and otherwise ignored.
        switch(requestCode) {
            case REQUEST_PICKER: {
                if (resultCode == Activity.RESULT_OK) {
                    // Appends the returned id with a comma: "3,5" plus 8 gives "3,5,8", and an
                    // empty field gives "8". A result without a "trickId" extra appends
                    // Item.NO_ID.
                    String current = otherTricksField.getText().toString();
                    String updated = "";
                    if (!current.equals(""))
                        updated += current + ",";
                    long trick = data.getLongExtra("trickId", Item.NO_ID);
                    updated += trick;
                    otherTricksField.setText(updated);
                }
                break;
            }
            case REQUEST_AUTHORIZATION: {
                // Authorization granted, so the lookup stored in lookupType and lookupValue is run
                // again.
                if (resultCode == RESULT_OK) { startLookup(lookupType, lookupValue); }
                break;
            }
            case REQUEST_GOOGLE_PLAY_SERVICES: {
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this,
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    startLookup(lookupType, lookupValue);
                }
                break;
            }
        }
    }
    /**
     * On activity load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the trick id and source must be resolved and dataStore created
        // before the trick and profile are loaded into the views.
        super.onCreate(savedInstanceState);
        // Set content.
        setContentView(R.layout.trick_edit);
        // Initialize youtube api progress dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Calling YouTube Data API ...");
        // Load intent.
        Intent intent = this.getIntent();
        // Process trick identifier.
        trickId = savedInstanceState != null ? savedInstanceState.getLong("trickId", 0L)
        : 0L;
        // A saved non-zero id wins; otherwise the intent extra is used, defaulting to 1. Example:
        // no saved state and no extra gives 1; saved id 42 gives 42 whatever the intent holds.
        trickId = trickId != 0L ? trickId : intent.getLongExtra("trickId", 1);
        // Process source object.
        trickSource = (SourceType) intent.getSerializableExtra("trickSource");
        // Whenever a saved bundle exists its source replaces the intent value, even if the bundle
        // holds none.
        trickSource = savedInstanceState != null ? (SourceType) savedInstanceState
                .getSerializable("trickSource") : trickSource;
        // Get assets manager.
        AssetManager manager = getAssets();
        // Get font reference from xml, and create typeface.
        String fontPath = getString(R.string.font);
        // The font path comes from a string resource and is resolved inside the assets folder.
        Typeface tf = Typeface.createFromAsset(manager, fontPath);
        // Initialize form field references.
        videoDemoIdField = findViewById(R.id.edit_video_demo_id);
        // A paste replaces the whole field with what AppUtils.lastVideoId returns for its current
        // text; copy and cut do nothing.
        videoDemoIdField.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onPaste() {
                String trimmed = AppUtils.lastVideoId(videoDemoIdField.getText().toString());
                videoDemoIdField.setText(trimmed);
            }
            @Override
            public void onCopy() { }
            @Override
            public void onCut() { }
        });
        tutorialIdField = findViewById(R.id.edit_video_tutorial_id);
        tutorialIdField.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onPaste() {
                String trimmed = AppUtils.lastVideoId(tutorialIdField.getText().toString());
                tutorialIdField.setText(trimmed);
            }
            @Override
            public void onCopy() { }
            @Override
            public void onCut() { }
        });
        titleField = findViewById(R.id.edit_title);
        descriptionField = findViewById(R.id.edit_description);
        statisticsField = findViewById(R.id.edit_statistics);
        otherTricksField = findViewById(R.id.edit_other_tricks);
        firstSeenVideoIdField = findViewById(R.id.edit_first_seen_video_id);
        firstSeenNameField = findViewById(R.id.edit_first_seen_name);
        inventorLinkField = findViewById(R.id.edit_inventor_link);
        inventorChannelNameField = findViewById(R.id.edit_inventor_channel_name);
        reliabilityBar = findViewById(R.id.edit_reliability);
        precisenessBar = findViewById(R.id.edit_preciseness);
        sensitivityBar = findViewById(R.id.edit_sensitivity);
        densityBar = findViewById(R.id.edit_density);
        frictionRangeBar = findViewById(R.id.edit_friction_range);
        // Unlike the other two video fields, a paste here also starts a video lookup with the
        // trimmed id.
        firstSeenVideoIdField.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onPaste() {
                String trimmed = AppUtils.lastVideoId(firstSeenVideoIdField.getText().toString());
                firstSeenVideoIdField.setText(trimmed);
                startLookup(LookupType.VIDEO, trimmed);
            }
            @Override
            public void onCopy() { }
            @Override
            public void onCut() { }
        });
        // Initialize interaction references.
        cancelButton = findViewById(R.id.trick_edit_cancel);
        saveButton = findViewById(R.id.trick_edit_save);
        // Bound only after both button references are assigned above.
        bindClickListeners();
        // Initialize typefaces.
        videoDemoIdField.setTypeface(tf);
        tutorialIdField.setTypeface(tf);
        titleField.setTypeface(tf);
        descriptionField.setTypeface(tf);
        statisticsField.setTypeface(tf);
        otherTricksField.setTypeface(tf);
        // The typeface goes on eight text fields; the first-seen name and channel name fields are
        // not given it.
        firstSeenVideoIdField.setTypeface(tf);
        inventorLinkField.setTypeface(tf);
        // Initialize entity fields.
        videoDemoIdField.setText(intent.getStringExtra("videoDemoId"));
        titleField.setText(intent.getStringExtra("title"));
        // Open data store helper.
        dataStore = new DatabaseManager(getApplicationContext());
        // Load trick.
        Item item = TrickDao.loadTrick(trickId, dataStore, trickSource);
        // Set trick values.
        descriptionField.setText(item.getDescription());
        statisticsField.setText(item.getStatistics());
        // Fetch related tricks.
        List<Long> related = TrickDao.loadRelatedIds(dataStore, trickSource, trickId);
        // The related ids are rendered by AppUtils.joinLongs into the same field that saveTrick
        // splits on commas.
        otherTricksField.setText(AppUtils.joinLongs(related));
        tutorialIdField.setText(item.getTutorialVideoId());
        // Load trick statistics.
        Profile trickStatistics = StatisticsDao.getStatistics(trickId, dataStore, trickSource);
        // Without a stored profile the form is filled from a fresh Profile's values.
        if (trickStatistics == null) {
            trickStatistics = new Profile();
        }
        // Set trick statistics values.
        reliabilityBar.setProgress(trickStatistics.getWidth());
        precisenessBar.setProgress(trickStatistics.getHeight());
        sensitivityBar.setProgress(trickStatistics.getDepth());
        densityBar.setProgress(trickStatistics.getRank());
        frictionRangeBar.setProgress(trickStatistics.getLimit());
        firstSeenVideoIdField.setText(trickStatistics.getDescription());
        firstSeenNameField.setText(trickStatistics.getName());
        inventorLinkField.setText(trickStatistics.getOwner());
        inventorChannelNameField.setText(trickStatistics.getSource());
    }
    /**
     * Callback for the result from requesting permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions receives the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to the permission helper.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Both permission callbacks are empty, so a grant or denial changes nothing here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) { }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) { }
    /**
     * Save current state when activity halted.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the trick id and source are saved; onCreate reloads every field from the store and
        // the intent.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("trickSource", trickSource);
        savedInstanceState.putLong("trickId", trickId);
    }

    /**
     * Close current activity.
     */
    public void close() { finish(); }
    /**
     * Confirm save with dialog.
     */
    public void confirmSave() {
        // The positive button passes its clicked view to saveTrick; the negative button has no
        // listener.
        new DialogBuilder(this)
                .setMessage("Are you sure you want to save changes?")
                .setPositiveButton("Yes", view -> saveTrick(view))
                .setNegativeButton("No", null)
                .setNeutralButton(null)
                .show();
    }

    /**
     * Display a error dialog showing that Play Services is missing or out of date.
     * @param connectionStatusCode code describing the presence (or lack of) Play Services on this device.
     */
    void showPlayServicesError(final int connectionStatusCode) {
        // The dialog's result returns to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES,
        // where a success repeats the last lookup.
        Dialog dialog = GoogleApiAvailability.getInstance()
                .getErrorDialog(TrickEdit.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }
    /**
     * An asynchronous task that handles the YouTube Data API call.
     */
    private class LookupTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Lookup properties.
         */
        private LookupType lookupType;
        /**
         * The type and id are copied from the constructor, so the task keeps its own values even
         * when a later startLookup overwrites the activity's fields.
         */
        private String lookupId;
        /**
         * Base properties.
         */
        private YouTube youTube = null;
        /**
         * Set only by doInBackground on failure and read in onCancelled to choose the report.
         */
        private Exception exception = null;

        /**
         * Constructor.
         */
        LookupTask(LookupType type, String id) {
            // Each task builds its own client; the request initializer runs once per request and
            // attaches the package name and certificate digest headers.
            this.lookupType = type;
            this.lookupId = id;
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            HttpRequestInitializer httpInit = new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) {
                    String packageName = getPackageName();
                    String sha1 = getSignatureHash(packageName);
                    // The header takes the digest without separators: "0A:FF" becomes "0AFF".
                    String modifiedSha1 = sha1.replaceAll(":", "");
                    httpRequest.getHeaders().set("X-Android-Package", packageName);
                    httpRequest.getHeaders().set("X-Android-Cert", modifiedSha1);
                }
            };
            // The package name also serves as the client's application name.
            String packageName = getPackageName();
            youTube = new com.google.api.services.youtube
                    .YouTube.Builder(transport, jsonFactory, httpInit)
                    // The system property youtube.rootUrl points the client at another server.
                    .setRootUrl(System.getProperty("youtube.rootUrl", "https://www.googleapis.com/"))
                    .setApplicationName(packageName).build();
        }
        /**
         * Background task to call YouTube Data API.
         *
         * return the name of the first channel that is returned by the API call to the
         * output.
         */
        private List<String> fetchChannelTitle() throws IOException {
            // Asks only for the snippet part of the single channel id and returns a one-element
            // list with the first channel's title, or an empty list.
            List<String> output = new ArrayList();
            com.google.api.services.youtube.YouTube.Channels.List channels
                    = youTube.channels().list(new ArrayList<>(Collections.singletonList("snippet")))
                    .setId(new ArrayList<>(Collections.singletonList(lookupId)))
                    .setKey("YOUR_API_KEY");
            // Runs the HTTP call on the background thread; any IOException propagates to
            // doInBackground.
            ChannelListResponse response = channels.execute();
            List<Channel> channelList = response.getItems();
            if (channelList != null && !channelList.isEmpty()) { output.add(channelList.get(0).getSnippet().getTitle()); }
            return output;
        }
        /**
         * Fetch info from youtube with specified LookupType.
         */
        private List<String> fetchByType() throws IOException {
            // The switch covers both enum constants, so output is always the result of one fetch.
            List<String> output = null;
            switch(lookupType) {
                case VIDEO: output = fetchVideoInfo(); break;
                case CHANNEL: output = fetchChannelTitle(); break;
            }
            return output;
        }
        /**
         * Background task to call YouTube Data API.
         *
         * return the title and channel id of the first video that is returned by the API call to the
         * output.
         */
        private List<String> fetchVideoInfo() throws IOException {
            // Returns the title first and the channel id second; onPostExecute relies on this
            // order.
            List<String> output = new ArrayList();
            com.google.api.services.youtube.YouTube.Videos.List videos
                    = youTube.videos().list(new ArrayList<String>(
                            Collections.singletonList("snippet")))
                    .setId(new ArrayList<String>(Collections.singletonList(lookupId)))
                    .setKey("YOUR_API_KEY");
            VideoListResponse response = videos.execute();
            List<Video> videoList = response.getItems();
            // Only the first returned video is used, and only its snippet part is requested. A
            // null or empty item list yields an empty output, which is reported as "No results
            // returned."
            if (videoList != null && !videoList.isEmpty()) {
                Video video = videoList.get(0);
                output.add(video.getSnippet().getTitle());
                output.add(video.getSnippet().getChannelId());
            }
            return output;
        }

        /**
         * Fetch a list of youTube results based.
         * @return List<String> of requested data.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            // Any exception is stored and the task is cancelled; with cancel set, AsyncTask runs
            // onCancelled instead of onPostExecute.
            try { return fetchByType(); }
            catch (Exception e) {
                exception = e;
                cancel(true);
                return null;
            }
        }

        /**
         * Handle post fetch results.
         */
        @Override
        protected void onPostExecute(List<String> output) {
            // Hidden first so the dialog closes whether or not results arrived.
            progressDialog.hide();
            if (output == null || output.size() == 0) {
                Toast.makeText(TrickEdit.this, "No results returned.", Toast.LENGTH_SHORT).show();
            } else {
                // Render youtube request results based on type.
                switch(lookupType) {
                    case VIDEO: {
                        // The video title fills the first-seen name, and the channel id becomes
                        // the inventor link.
                        firstSeenNameField.setText(output.get(0));
                        String channelId = output.get(1);
                        inventorLinkField.setText(AppUtils.channelUrl(channelId));
                        // This chained lookup overwrites lookupType and lookupValue, so a later
                        // retry repeats the channel lookup and not the video one.
                        startLookup(LookupType.CHANNEL, channelId);
                        break;
                    }
                    case CHANNEL: {
                        // Only the channel title is used; it fills the inventor channel name
                        // field.
                        inventorChannelNameField.setText(output.get(0));
                        break;
                    }
                    default: { }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Hidden first so the dialog also closes on failure.
            progressDialog.hide();
            // A null exception means the task was cancelled without a caught failure, which is
            // reported as a plain cancellation.
            if (exception != null) {
                if (exception instanceof ExtendedFailure) {
                    ExtendedFailure avException = (ExtendedFailure) exception;
                    // The code from getErrorCode() drives the Play Services error dialog, whose result
                    // returns under REQUEST_GOOGLE_PLAY_SERVICES.
                    showPlayServicesError(avException.getErrorCode());
                } else if (exception instanceof IntentFailure) {
                    IntentFailure intentException = (IntentFailure) exception;
                    // The intent from getIntent() is launched under REQUEST_AUTHORIZATION. A RESULT_OK
                    // there repeats the last lookup.
                    startActivityForResult(intentException.getIntent(), REQUEST_AUTHORIZATION);
                } else {
                    // Any other failure is shown with its message in a short toast, and the lookup
                    // is not retried.
                    Toast.makeText(TrickEdit.this,
                            "The following error occurred:\n" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else { Toast.makeText(TrickEdit.this, "Request cancelled.", Toast.LENGTH_SHORT).show(); }
        }
        /**
         * Show dialog on preexecute.
         */
        @Override
        protected void onPreExecute() { progressDialog.show(); }
    }
}
