/*
 * Drives a trick detail list made of five fixed rows: description header, description, statistics
 * header, statistics, and similar-tricks header. After them come rows of trick icons in a
 * screen-dependent number of columns, or one empty-section row when the trick list is empty.
 * setTricks resolves each trick's drawable id and derives the row count, while setTrick and
 * setStatistics supply what the description and statistics rows read at bind time. getView picks a
 * builder from getItemViewType, and each builder reuses convertView of its own type. Tapping an
 * icon opens TrickPage with the trick's id; the statistics links open a YouTube URL or a channel
 * through an installed app, or show a toast.
 */
package app.tricks.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.youtube.player.YouTubePlayer;
import com.obsarix.domnibus.Activities.TrickPage;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.GridViewItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.domino.ScreenUtils;
import app.model.Item;
import app.model.Profile;
import app.tooltip.ScrollTracker;
import app.tooltip.TooltipHelper;
import androidx.core.content.ContextCompat;

public class TricksGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setStatistics, which swaps a null argument for an empty Profile;
     * bindStatisticsView, playVideo and onFirstSeenClick read it without a check, so setStatistics
     * has to run before the statistics row is shown.
     */
    private Profile stats; //every element has its own reliability, sensitivity, density etc.
    private List<Item> tricks;
    /**
     * Optional for the description row, which falls back to a default string, but playVideo reads
     * it directly.
     */
    private Item trick;
    /**
     * Parallel to tricks: iconIds[i] is the drawable resource for tricks.get(i), or 0 when
     * getIdentifier finds no drawable with that picture name.
     */
    private int[] iconIds;
    private int trickCount;
    /**
     * cols and rows are recomputed only in setTricks; before the first call rows is 0, so the list
     * has just the five fixed rows.
     */
    private int cols;
    private int rows;
    /**
     * Reset when a tooltip anchor is touched and handed each tooltip that gets shown.
     */
    private ScrollTracker scrollTracker;

    private YouTubePlayer.OnInitializedListener listener;

    public TricksGridAdapter(Context context, YouTubePlayer.OnInitializedListener listener, ScrollTracker scrollTracker){
        this.context = context;
        this.listener = listener;
        this.scrollTracker = scrollTracker;
    }

    public void setTricks(List<Item> tricks){
        this.tricks = tricks;
        trickCount = tricks.size();
        iconIds = new int[trickCount];
        for (int i = 0; i < trickCount; i++){
            String name = tricks.get(i).getPicture();
            iconIds[i] = context.getResources().getIdentifier(name,"drawable",context.getPackageName());
        }
        cols = ScreenUtils.getColumnCount(context);
        // Counts cols tricks per row, rounded up: 7 tricks in 3 columns give (7+2)/3 = 3 rows. An
        // empty list still gets one row so position 5 can show the empty section.
        rows = trickCount == 0 ? 1 : (trickCount+cols-1) / cols;
        notifyDataSetChanged();
    }

    public void setStatistics(Profile stats){
        // Leaves stats non-null, so the statistics row can read its fields once this has run.
        this.stats = stats == null ? new Profile() : stats;
    }


    /**
     * Row tag that keeps the row's grid cells in column order, so a recycled row can be refilled
     * without looking its views up again.
     */
    private static class TrickRowHolder {
        public final List<GridViewItem> items;

        public TrickRowHolder(List<GridViewItem> items) {
            this.items = items;
        }
    }


    @Override
    public int getViewTypeCount() {
        return 5; //header, description, statistics, tricks row, no similar tricks section
    }

    @Override
    public int getCount() {
        // Example: 7 tricks in 3 columns give 3 rows and 8 positions, with trick rows at 5 to 7;
        // an empty list gives 6, with position 5 as the empty section.
        return rows+5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSectionType(int position){
        // Maps each header position to its section: 0 gives description, 2 statistics and 4
        // similar tricks, which bindHeaderView turns into a title.
        return position == 0 || position == 1 ? 1 : position == 2 || position == 3 ? 2 : 3; //descriptionType, statisticsType, tricksType
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions below 5 (0, 2, 4) are headers, 1 is the description and 3 the statistics.
        // From 5 on come trick rows, except that position 5 is the empty section when there are no
        // tricks. All values stay below getViewTypeCount's 5, so recycled views come from a pool
        // of the same type.
        return position < 5 && position % 2 == 0 ? 0 : position == 1 ? 1 : position == 3 ? 2 : position == 5 ? trickCount == 0 ? 4 : 3 : 3; //headerType, descriptionType, statisticsType, tricksType, emptyType
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View result;
        switch (getItemViewType(position)) {
            case 0:
                result = bindHeaderView(position, convertView, parent, null);
                break;
            case 1:
                result = bindDescriptionView(position, convertView, parent, null);
                // Only header rows keep the layout's own background; every other type is painted
                // brown after binding.
                result.setBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                break;
            case 2:
                result = bindStatisticsView(position, convertView, parent);
                result.setBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                break;
            case 3:
            case 4:
                result = tricksOrEmptyView(position, convertView, parent);
                result.setBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                break;
            default:
                result = bindHeaderView(position, convertView, parent, "Error: Unknown ListItemType");
                break;
        }
        return result;
    }

    private View bindHeaderView(int position, View convertView, ViewGroup parent, String headerText) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
        }

        // A null text means the title comes from the position's section; an explicit text, as in
        // getView's default branch, is shown as is.
        if(headerText == null){
            int type = getSectionType(position);
            switch(type){
                case 0:
                    headerText = "";
                    break;
                case 1:
                    headerText = context.getString(R.string.description);
                    break;
                case 2:
                    headerText = context.getString(R.string.statistics);
                    break;
                case 3:
                    headerText = context.getString(R.string.similar_tricks);
                    break;
                default:
                    headerText = context.getString(R.string.invalid_header_position_error);
            }
        }

        final TextView headerTextView = convertView.findViewById(R.id.header_text);
        headerTextView.setText(headerText);
        return convertView;
    }

    private View bindDescriptionView(final int position, View convertView, ViewGroup parent, String message) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.description, parent, false);
        }

        if(message == null){
            // Falls back to the default description string while no trick has been set.
            if(trick != null)
                message = trick.getDescription();
            else
                message = context.getString(R.string.default_description);
        }
        final TextView descriptionText = convertView.findViewById(R.id.description);
        descriptionText.setText(message);

        return convertView;
    }

    private View emptySectionView(View convertView){
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.empty_similar_tricks_section, null);
        }
        return convertView;
    }

    private View tricksOrEmptyView(final int position, final View convertView, final ViewGroup parent) {

        return getItemViewType(position) == 4 ? emptySectionView(convertView) : bindTricksRowView(position, convertView);
    }

    private View bindTricksRowView(final int position, View convertView) {
        View result = convertView;

        final int rowPadding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Splits the screen width into cols equal squares with cols+1 gaps of rowPadding. Example:
        // 1080 px wide, 48 px padding and 3 columns give (1080 - 4*48) / 3 = 296 px.
        int squareSize = (ScreenUtils.getScreenWidth(context) - (cols+1) * rowPadding) / cols;
        // Trick rows start after the five fixed rows, so position 5 is row 0.
        int rowIndex = position - 5;

        // A recycled row with another cell count (the last row may be partial) is not reused.
        if (result == null || ((TrickRowHolder) result.getTag()).items.size() != Math.min(cols, trickCount - cols * rowIndex)) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            result = inflater.inflate(R.layout.tricks_row, null);

            final List<GridViewItem> items = new ArrayList<>();
            // Only cells that have a trick are created: with 7 tricks in 3 columns, row 2 gets one
            // cell (index 6), which matches the size check above.
            for (int i = 0; i < cols; i++) {
                if(cols * rowIndex + i >= trickCount)
                    break;
                final GridViewItem gridViewItem = (GridViewItem) inflater.inflate(R.layout.grid_item, (LinearLayoutCompat) result, false);
                gridViewItem.setSquareDimension(squareSize);
                items.add(gridViewItem);

                ((LinearLayoutCompat) result).addView(gridViewItem);
            }

            final TrickRowHolder trickRowHolder = new TrickRowHolder(items);
            result.setTag(trickRowHolder);
        }

        // Every row gets top padding and only the last one gets bottom padding, so the gap between
        // rows and at both ends is one rowPadding.
        result.setPadding(0, rowPadding, 0, rowIndex == rows-1 ? rowPadding : 0);
        final TrickRowHolder trickRowHolder = (TrickRowHolder) result.getTag();
        // Cell i of row r shows trick cols*r+i; the holder's list has exactly as many cells as
        // this loop fills.
        for (int i = 0; i < cols; i++) {
            int index = cols * rowIndex + i;
            if(index >= trickCount)
                break;
            Item t = tricks.get(index);
            final GridViewItem gridViewItem = trickRowHolder.items.get(i);
            gridViewItem.setItem(iconIds[index], t.getId(), false, t.isPictureVector());
            // The tag carries the trick id that openTrick reads back.
            gridViewItem.setTag(t.getId());
            gridViewItem.setOnClickListener(TricksGridAdapter.this::openTrick);
        }

        return result;
    }

    private void openTrick(View view){
        final Intent trickIntent = new Intent(context, TrickPage.class);
        // Unboxes the id tag set in bindTricksRowView; TrickPage receives it under the trickId
        // extra with the TRICK_CHANGE action.
        trickIntent.putExtra("trickId", (long)view.getTag());
        trickIntent.setAction("TRICK_CHANGE");
        context.startActivity(trickIntent);
    }


    private View bindStatisticsView(final int position, View convertView, ViewGroup parent) {

        View result = convertView;

        // Tooltips are wired only when the view is inflated and a recycled statistics view keeps
        // them, while the scale and link values below are refreshed on every bind.
        if (result == null) {
            result = LayoutInflater.from(context).inflate(R.layout.statistics, parent, false);
            final Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
            // ids and tooltips are parallel lists of nine entries each; entry i of tooltips is the
            // text for the anchor at ids.get(i).
            List<Integer> ids = Arrays.asList(R.id.stat_reliability_image,
                    R.id.stat_preciseness_image,
                    R.id.stat_sensitivity_image,
                    R.id.stat_density_image,
                    R.id.stat_friction_image,
                    R.id.stat_domino_scene_image,
                    R.id.stat_video_tutorial_image,
                    R.id.stat_first_seen_image,
                    R.id.stat_inventor_image);
            List<String> tooltips = Arrays.asList(
                    context.getString(R.string.reliability_tooltip),
                    context.getString(R.string.preciseness_tooltip),
                    context.getString(R.string.sensitivity_tooltip),
                    context.getString(R.string.density_tooltip),
                    context.getString(R.string.friction_range_tooltip),
                    "3D virtual scene that teaches how to build it",
                    "Video that teaches how to build it",
                    context.getString(R.string.first_seen_tooltip),
                    context.getString(R.string.inventor_tooltip)
            );

            ViewGroup root = result.findViewById(R.id.stat_tooltip_root);
            for(int i = 0; i < ids.size(); i++){
                View v = result.findViewById(ids.get(i));
                TooltipHelper.Builder tooltip = new TooltipHelper.Builder(context, v, root, tooltips.get(i), TooltipHelper.POSITION_CENTER);
                tooltip.setPosition(TooltipHelper.POSITION_RIGHT);
                tooltip.setTypeface(font);
                tooltip.setTextAppearance(R.style.TooltipTextAppearance);

                // The touch listener returns false, so the click listener on the same view still
                // fires and shows the tooltip.
                v.setOnTouchListener(TricksGridAdapter.this::onTooltipTouch);
                v.setOnClickListener(view -> onTooltipClick(tooltip, view));
            }
        }

        // Each scale fills from bar 0 up to the stat's value; friction instead fills from the
        // flags value to the limit value, giving a range.
        int reliability = stats.getWidth();
        View view = result.findViewById(R.id.stat_reliability_scale);
        fillScaleBars(view, 0, reliability);
        int preciseness = stats.getHeight();
        view = result.findViewById(R.id.stat_preciseness_scale);
        fillScaleBars(view, 0, preciseness);
        int sensitivity = stats.getDepth();
        view = result.findViewById(R.id.stat_sensitivity_scale);
        fillScaleBars(view, 0, sensitivity);
        int density = stats.getRank();
        view = result.findViewById(R.id.stat_density_scale);
        fillScaleBars(view, 0, density);
        int frictionEnd = stats.getLimit(), frictionStart = stats.getFlags();
        view = result.findViewById(R.id.stat_friction_scale);
        fillScaleBars(view, frictionStart, frictionEnd);

        //video tutorial
        result.findViewById(R.id.stat_video_tutorial_launch).setOnClickListener(this::onVideoTutorialClick);

        String inventor = stats.getName();
        TextView inventorTextView = result.findViewById(R.id.stat_first_seen_name);
        inventorTextView.setText(inventor);
        String videoUrl = stats.getDescription();
        result.findViewById(R.id.stat_first_seen_launch).setOnClickListener(v -> onFirstSeenClick(videoUrl, v));

        String channel = stats.getSource();
        TextView channelTextView = result.findViewById(R.id.stat_inventor_name);
        channelTextView.setText(channel);
        String channelUrl = stats.getOwner();
        result.findViewById(R.id.stat_inventor_launch).setOnClickListener(v -> onInventorClick(channelUrl, v));

        return result;
    }

    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        // Counts a package as present only if it has a launch intent, so a package without a
        // launcher entry reads as absent.
        return pm.getLaunchIntentForPackage(packagename) != null;
    }

    private boolean onTooltipTouch(View v, MotionEvent event){
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
            scrollTracker.reset();
        return false;
    }

    private void onTooltipClick(TooltipHelper.Builder tooltip, View v){
        scrollTracker.reset();
        // Resets first, then hands the newly shown tooltip to the tracker.
        scrollTracker.track(tooltip.show());
    }

    private void onVideoTutorialClick(View v){
        playVideo();
    }

    private void onFirstSeenClick(String videoUrl, View v){
        if(videoUrl == null || videoUrl.isEmpty())
            Toast.makeText(context, "Error, no video link found", Toast.LENGTH_SHORT).show();
        else{
            int time = stats.getLevel();
            // The video id and the start time from stats.getLevel are appended to a fixed YouTube
            // watch URL.
            final Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + videoUrl + "?t=" + time);
            launchVideo(uri);
        }
    }

    private void onInventorClick(String channel, View v){
        if(channel == null || channel.isEmpty())
            Toast.makeText(context, "Error, no YouTube channel found", Toast.LENGTH_SHORT).show();
        else{
            // The channel string is parsed as a full URI, unlike the first-seen link, which is
            // only an id.
            final Uri uri = Uri.parse(channel);
            launchVideo(uri);
        }
    }
    private void launchVideo(Uri video){
        PackageManager pm = context.getPackageManager();
        boolean isYouTubeInstalled = isPackageInstalled("com.google.android.youtube" , pm);
        boolean isChromeInstalled = isPackageInstalled("com.android.chrome" , pm);
        // With the YouTube app present, the intent is left implicit so the system picks a handler.
        // With only the browser package present, the intent is pinned to that package and NEW_TASK
        // is added. With neither, a toast is shown instead.
        if(isYouTubeInstalled || isChromeInstalled){
            Intent intent = new Intent(Intent.ACTION_VIEW, video);
            if(!isYouTubeInstalled){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final String appPackageName = "com.android.chrome";
                intent.setPackage(appPackageName);
            }
            context.startActivity(intent);
        }
        else{
            Toast.makeText(context, "Can't open video!", Toast.LENGTH_SHORT).show();
        }
    }
    private void fillScaleBars(View view, int start, int end){
        // Bars are indexed 0 to 6 for the seven scale views; an inverted range or any bound
        // outside 0 to 6 paints nothing.
        if(end < start || start < 0 || start > 6 || end < 0 || end > 6)
            return; //out of bound range

        List<Integer> scalePieces = Arrays.asList(R.id.scale_1,
                R.id.scale_2,
                R.id.scale_3,
                R.id.scale_4,
                R.id.scale_5,
                R.id.scale_6,
                R.id.scale_7
        );
        int i = start;
        // Paints bars from start to end inclusive: start 2 and end 4 blacken scale_3, scale_4 and
        // scale_5. Bars are only painted here, never cleared.
        while(i <= end){
            view.findViewById(scalePieces.get(i)).setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            i++;
        }
    }

    public void playVideo(){
        // Needs setTrick and setStatistics to have run; the start time comes from the statistics
        // profile, as on the first-seen link.
        String videoUrl = trick.getTutorialVideoId();
        if(videoUrl == null || videoUrl.isEmpty())
            Toast.makeText(context, "Error, no video link found", Toast.LENGTH_SHORT).show();
        else{
            int time = stats.getLevel();
            final Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + videoUrl + "?t=" + time);
            launchVideo(uri);
        }
    }

    public void setTrick(Item trick) {
        // Read only at bind time, so a new trick shows up when the description row is next bound.
        this.trick = trick;
    }
}
