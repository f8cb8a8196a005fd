/*
 * Shows one trick's time stamps as RecyclerView rows, each with a summary, a detail line and a
 * formatted time. When the adapter is editable, a trailing add row follows them. setTrickId stores
 * the trick id and reloads the headers from TimeStampDao for the given source type, sorted
 * ascending by time; binding then indexes that list by position. Each holder remembers the time
 * and id from its latest bind. Its clicks, long clicks and menu actions call methods on the
 * hosting VideoTutorial, so the context passed in has to be that activity.
 */
package app.tricks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.domnibus.Activities.VideoTutorial;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageButtonPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import java.util.Collections;
import java.util.List;

import app.database.DatabaseManager;
import app.database.TimeStampDao;
import app.domino.AppUtils;
import app.listener.EditListener;
import app.model.Header;
import app.model.SourceType;

public class TimeStampAdapter extends RecyclerView.Adapter<TimeStampAdapter.TimeStampHolder> {

    private Context context;
    private LayoutInflater inflater;
    private DatabaseManager database;
    /**
     * Zero until setTrickId runs; sortTimeStamps queries with whatever value it holds at that
     * moment.
     */
    private long trickId;
    private List<Header> timeStamps;
    /**
     * Fixed at construction. It adds the trailing add row and shows the per-row edit menu. Each
     * holder's constructor also reads it to decide whether long-click and add-button listeners are
     * attached.
     */
    private boolean editable;
    private SourceType repository;

    public TimeStampAdapter(Context context, boolean editable, SourceType repository){
        this.context = context;
        inflater = LayoutInflater.from(context);
        database = new DatabaseManager(context);
        this.editable = editable;
        this.repository = repository;
    }

    /**
     * Orders by getTime ascending. This is the same value shown as a duration and passed to
     * seekTo.
     */
    private static int compareByTime(Header first, Header second){
        // Example: times 30 and 90 give -60, so the stamp at 30 comes first.
        return first.getTime() - second.getTime();
    }

    public void sortTimeStamps(){
        // Replaces the list with a fresh query result instead of reordering the current one; the
        // sort then reorders that new list in place.
        timeStamps = TimeStampDao.getTimeStampsByTrickId(trickId, database, repository);
        Collections.sort(timeStamps, (first, second) -> compareByTime(first, second));
    }

    @Override
    public int getItemCount() {
        int result;
        if(timeStamps != null)
            result = timeStamps.size();
        else
            result = 0;
        // Example: 3 stamps with editable true give 4 rows, and position 3 becomes the add row.
        return editable ? result + 1 : result; //+1 for add button
    }

    @Override
    public void onBindViewHolder(TimeStampHolder holder, int position) {
        // With no list loaded only the editable add row is bound.
        if(timeStamps == null && !editable)
            return;

        // The add row is always the last position, so every other position maps one to one onto
        // timeStamps.
        if(editable && position == getItemCount()-1){
            holder.summaryText.setVisibility(View.GONE);
            holder.detailedText.setVisibility(View.GONE);
            holder.editMenu.setVisibility(View.GONE);
            holder.digitalClock.setVisibility(View.GONE);
            holder.digitalClockTime.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }else {
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.detailedText.setVisibility(View.VISIBLE);
            // Non-editable lists hide the menu, but the clock stays visible and tappable for
            // seeking.
            holder.editMenu.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.digitalClock.setVisibility(View.VISIBLE);
            holder.digitalClockTime.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

            final Header timeStamp = timeStamps.get(position);
            Log.d("TUTADAP", "timeStamp.getSummary() = " + timeStamp.getSummary());
            holder.summaryText.setText(timeStamp.getSummary());
            holder.detailedText.setText(timeStamp.getDetailed());

            ((ThreeDotsMenuAdapter) holder.editMenu.getAdapter()).setSelectedId(timeStamp.getId());
            holder.digitalClockTime.setText(AppUtils.formatDuration(timeStamp.getTime()));
            // seekTime holds the time used by seekTo. timeStampId holds the id used by edit and
            // delete.
            holder.seekTime = timeStamp.getTime();
            holder.timeStampId = timeStamp.getId();
        }
    }

    @Override
    public TimeStampHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the row the parent's layout params;
        // RecyclerView attaches the view itself.
        RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.time_stamp, parent, false);
        return new TimeStampHolder(item, context);
    }

    public void setTrickId(long trickId) {
        Log.d("TUTADAP", "setTrick with id "+trickId);
        this.trickId = trickId;
        // Reloads and sorts at once, so the new trick's stamps are in place before the next bind.
        sortTimeStamps();
    }

    public class TimeStampHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public Context context;
        public TextViewPlus summaryText;
        public TextViewPlus detailedText;
        public Spinner editMenu;
        public FrameLayout digitalClock;
        public TextViewPlus digitalClockTime;
        public ImageButtonPlus addButton;
        /**
         * Both start at -1 and are overwritten only by item-row binds; the add-row branch leaves
         * whatever a previous bind stored.
         */
        public int seekTime = -1;
        public long timeStampId = -1;

        public TimeStampHolder(View view, Context context){
            super(view);
            this.context = context;
            summaryText = view.findViewById(R.id.summary);
            detailedText = view.findViewById(R.id.detailed);
            editMenu = view.findViewById(R.id.time_stamp_edit_menu);
            digitalClock = view.findViewById(R.id.digital_clock);
            digitalClockTime = view.findViewById(R.id.digital_clock_time);
            addButton = view.findViewById(R.id.add_timestamp);

            // The menu callbacks ignore their id argument. They use timeStampId from the
            // holder's latest bind.
            editMenu.setAdapter(new ThreeDotsMenuAdapter(context, R.layout.three_dots, null, new EditListener() {
                @Override
                public void onEdit(long id) {
                    ((VideoTutorial) context).openTimeStampEdit(timeStampId);
                }

                @Override
                public void onDelete(long id) {
                    ((VideoTutorial) context).confirmDeleteTimeStamp(timeStampId);
                }

                @Override
                public void onAdd() { }
            }));
            // Attached for every row regardless of editable, so seeking also works in read-only
            // lists.
            digitalClock.setOnClickListener(this);

            // editable is read from the enclosing adapter when the holder is built, which matches
            // later binds because it never changes after construction.
            if(editable){
                view.setOnLongClickListener(this);
                addButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The clock and the add button share this listener, so the view id decides the action.
            if(view.getId() == R.id.digital_clock) {
                ((VideoTutorial) context).seekTo(seekTime);
                AppUtils.bounceView(view, null);
            }else if(view.getId() == R.id.add_timestamp){
                ((VideoTutorial) context).toVideoTutorialEditNew(null);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            ((VideoTutorial) context).openTimeStampEdit(timeStampId);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
