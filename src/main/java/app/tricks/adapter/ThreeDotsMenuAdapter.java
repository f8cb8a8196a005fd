/*
 * Supplies a fixed two-row drop-down menu (edit, then trash) for one list entry. The caller stores
 * the entry's id with setSelectedId, and a tap on a drop-down row sends that id to the listener's
 * onEdit or onDelete. getView shows only the bare three-dots layout, while getDropDownView binds
 * an icon to each row by position.
 */
package app.tricks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageViewPlus;

import app.listener.EditListener;
import app.model.ButtonSettings;

import java.util.Arrays;
import java.util.List;

public class ThreeDotsMenuAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Stays -1 until setSelectedId is called, and the listener callbacks receive it unchanged.
     */
    private long selectedId = -1;
    private List<Integer> menuIcons;
    private EditListener listener;

    public ThreeDotsMenuAdapter(Context context, int textViewResourceId, List<Integer> objects, EditListener listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // A null listener is replaced by a no-op one, so onMenuItemClicked can call it without
        // checking for null.
        if (listener == null) {
            this.listener = new EditListener() {
                @Override
                public void onEdit(long id) {

                }
                @Override
                public void onDelete(long id) {

                }
                @Override
                public void onDismiss() {

                }
            };
        } else {
            this.listener = listener;
        }
        // Icon order sets menu positions: 0 is edit and 1 is trash. getCount uses this list, not
        // the objects passed to super.
        menuIcons = Arrays.asList(R.drawable.edit, R.drawable.trash);
    }

    /**
     * Reuses convertView and its holder from the view tag when one is given, and inflates a new
     * row only when it is null.
     */
    private View createDropDownItem(final int position, View view, ViewGroup group) {

        MenuViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.three_dots, group, false);
            holder = new MenuViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        // The listener is set on every bind, so a recycled row reports its current position rather
        // than the one it was first built for.
        view.setOnClickListener((v) -> onMenuItemClicked(position, v));

        int drawableResId = menuIcons.get(position);
        holder.icon.setSettings(new ButtonSettings(true, drawableResId, false));

        return view;
    }

    private View createItemView(View view, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.three_dots, group, false);
        }
        return view;
    }

    private void onMenuItemClicked(int position, View view) {
        // The action is chosen by the icon at that position, not by the position itself, so
        // reordering menuIcons keeps actions matched; for example, position 1 holds trash and
        // calls onDelete.
        if (menuIcons.get(position) == R.drawable.edit) {
            listener.onEdit(selectedId);
        } else if (menuIcons.get(position) == R.drawable.trash) {
            listener.onDelete(selectedId);
        } else {
            // Reached only if menuIcons holds an icon that is neither edit nor trash.
            Toast.makeText(context, "Error, Menu option not recognized.", Toast.LENGTH_SHORT).show();
        }

    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        // Returns 2, the size of menuIcons, whatever list was passed to the constructor.
        return menuIcons.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createDropDownItem(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed view ignores position and binds no icon.
        return createItemView(convertView, parent);
    }

    /**
     * Used only to keep the row's icon view, stored in the row's tag.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {

        public ImageViewPlus icon;

        public MenuViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.time_stamp_edit_menu_item);
        }
    }
}
