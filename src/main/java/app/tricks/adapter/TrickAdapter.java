/*
 * Shows a grid of tricks loaded through TrickDao for the current source, sort field, direction and
 * filter, and each of these setters stores its value and reloads. reload and search replace the
 * tricks list, then rebuildIconIds may append a plus tile and resolves each picture name to a
 * drawable id, so tricks and iconIds stay the same length. A tap on the plus tile asks TrickMenu
 * to unlock a trick for the source. A tap on any other tile returns its id and source as the
 * activity result and finishes the activity, so the context must be an Activity.
 */
package app.tricks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.domnibus.Activities.TrickMenu;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.GridViewItem;
import com.obsarix.domnibus.Views.TextViewPlus;

import app.database.DatabaseManager;
import app.database.TrickDao;
import app.domino.ScreenUtils;
import app.model.Item;
import app.model.QueryScope;
import app.model.SourceType;
import app.model.StatType;

import java.util.List;

/**
 * ItemList adapter
 *
 */
public class TrickAdapter extends RecyclerView.Adapter<TrickAdapter.GridViewHolder> {

    private Context context;
    private DatabaseManager repository;
    private LayoutInflater inflater;
    private Resources resources;
    private View.OnClickListener clickListener;
    /**
     * Parallel to tricks: entry i is the drawable id for tricks[i], rebuilt on each reload or
     * search.
     */
    private int[] iconIds;

    /**
     * Null until setFilter is called, and passed as-is to loadSortedTricks.
     */
    private QueryScope filter;
    private StatType sortField = StatType.TRICK_ID;
    private boolean ascending = true;
    private SourceType source = SourceType.INTERNAL;
    /**
     * Null until the first reload or search, and getItemCount reports 0 until then.
     */
    private List<Item> tricks;

    /**
     * Together with ScreenUtils.isAllowed, decides whether a plus tile is appended for the source.
     */
    private boolean showPlusTile;

    /**
     * Loads nothing, so the grid is empty until reload, a setter or search runs.
     */
    public TrickAdapter(Context context, DatabaseManager repository, boolean showPlusTile) {
        this.clickListener = new ItemClickListener();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.repository = repository;
        this.resources = context.getResources();
        this.showPlusTile = showPlusTile;
    }

    private boolean isSourceAvailable(SourceType source) {
        return showPlusTile && ScreenUtils.isAllowed(source, context);
    }

    /**
     * Must run once per freshly loaded list, because it appends the plus tile to that list before
     * sizing iconIds.
     */
    private void rebuildIconIds() {

        if (isSourceAvailable(source)) {
            // Add a plus tile
            Item plus = new Item();
            // Id -1 marks the plus item, but the click handler finds it by last position rather
            // than by id.
            plus.setId(-1L);
            plus.setPicture("plus");
            plus.setPictureVector(true);
            tricks.add(plus);
        }

        iconIds = new int[tricks.size()];
        for (int i = 0; i < tricks.size(); i++) {
            // getIdentifier returns 0 when no drawable of that name exists in the app package; for
            // example, "plus" resolves to the plus drawable.
            iconIds[i] = resources.getIdentifier(tricks.get(i).getPicture(), "drawable", context.getPackageName());
        }
    }

    public void setSource(SourceType source) {
        this.source = source;
        reload();
    }

    public SourceType getSource() {
        return this.source;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        Item trick = tricks.get(position);
        // The same position indexes both tricks and iconIds, which holds because both come from
        // the same list.
        holder.gridItem.setItem(iconIds[position], trick.getId(), false, trick.isPictureVector());
        // The tag carries the adapter position to ItemClickListener.
        holder.gridItem.setTag(position);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        GridViewItem icon = (GridViewItem) inflater.inflate(R.layout.grid_item, viewGroup, false);

        // New tiles start without transition names, and onClick gives a name only to the tile that
        // is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.setTransitionName(null);
            icon.findViewById(R.id.grid_item_image).setTransitionName(null);
            icon.findViewById(R.id.grid_item_number).setTransitionName(null);
        }

        icon.setOnClickListener(clickListener);
        return new GridViewHolder(icon);
    }

    public void reload() {
        // Applies the filter and sort settings; search instead loads without them.
        this.tricks = TrickDao.loadSortedTricks(repository, source, sortField, ascending, filter);
        rebuildIconIds();
    }

    public void setFilter(QueryScope filter) {
        this.filter = filter;
        reload();
    }

    /**
     * Results ignore sortField, ascending and filter, and any later setter call reloads and
     * replaces them.
     */
    public void search(String term) {
        List<Long> ids = TrickDao.searchIds(repository, source, term);
        this.tricks = TrickDao.loadTricksByIdsFrom(repository, source, ids);
        rebuildIconIds();
    }

    @Override
    public int getItemCount() {
        return tricks == null ? 0 : tricks.size();
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        reload();
    }

    public void setSortField(StatType sortField) {
        this.sortField = sortField;
        reload();
    }

    class ItemClickListener implements View.OnClickListener {

        public ItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            // When a plus tile exists it is the last position: 5 tricks plus the tile gives a
            // count of 6, so tag 5 is the plus tile.
            int tag = (int) view.getTag();
            if (tag == getItemCount()-1 && isSourceAvailable(source)){
                // Clicked plus tile.
                ((TrickMenu)context).unlockTrick(source);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Shared element names for the transition
                view.setTransitionName("trick");
                ImageView transitionImage = view.findViewById(R.id.grid_item_image);
                TextViewPlus transitionText = view.findViewById(R.id.grid_item_number);

                androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                         androidx.core.util.Pair.create(view, "trick"),
                         androidx.core.util.Pair.create(transitionImage, "image"),
                         androidx.core.util.Pair.create(transitionText, "number")
                );

            }

            /* return the selected trick */
            Intent data = new Intent();
            // These extras are what the activity that started this one reads from the result.
            data.putExtra("trickId", tricks.get(tag).getId());
            data.putExtra("trickSource", source);
            ((Activity)context).setResult(Activity.RESULT_OK, data);
            ((Activity)context).finish();
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public GridViewItem gridItem;

        public GridViewHolder(View itemView) {
            super(itemView);
            gridItem = (GridViewItem) itemView;
        }
    }
}
