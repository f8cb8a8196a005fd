/*
 * Feeds a spinner of variations sorted by their type code. It draws a compact closed view, and a
 * drop-down view that can show type labels, a per-row edit menu and a trailing add row. Null click
 * or edit listeners are replaced by no-op ones, so later calls need no null checks. Both views go
 * through getVariationView, which stores a VariationHolder in the row tag and wires listeners only
 * when a row is first inflated. setVariations replaces the list, re-sorts it in place and notifies
 * observers.
 */
package app.tricks.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageButtonPlus;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.SpinnerPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import java.util.Collections;
import java.util.List;

import app.listener.EditListener;
import app.model.ButtonSettings;
import app.model.Variation;
import androidx.core.content.ContextCompat;

public class VariationAdapter extends ArrayAdapter {
    private Context context;
    /**
     * The same list object the caller passed, sorted in place by the constructor, so the caller
     * sees the new order too.
     */
    private List<Variation> variations;
    private View.OnClickListener itemClickListener;
    private EditListener editListener;
    private boolean hasAddItem, showDetails;
    /**
     * A color resource id, resolved with ContextCompat.getColor into the drop-down row background.
     */
    private int highlightColor;

    public VariationAdapter(Context context, int viewResourceId, List<Variation> variations, View.OnClickListener itemClickListener, EditListener editListener, boolean hasAddItem, boolean showDetails, int highlightColor) {
        super(context, viewResourceId, variations);
        this.context = context;
        this.variations = variations;
        Collections.sort(this.variations, (Variation a, Variation b) -> VariationAdapter.compareByIndex(a, b));
        this.itemClickListener = itemClickListener != null ? itemClickListener : view -> ignoreClick(view);
        this.editListener = editListener != null ? editListener : new EditListener(){
            @Override
            public void onEdit(long id){}
            @Override
            public void onDelete(long id){}
            @Override
            public void onAdd(){}
        };
        this.hasAddItem = hasAddItem; //shows the (+) image button in order to add a new variation
        this.showDetails = showDetails; //variation details shown in the drop down
        this.highlightColor = highlightColor;
    }

    @Override
    public int getCount(){
        // Example: 4 variations with the add item give 5 positions, and position 4 is the add row.
        return hasAddItem ? variations.size()+1 : variations.size();
    }

    /**
     * Reads the current list, which setVariations may have replaced after the base adapter got its
     * own.
     */
    @Override
    public Object getItem(int position){
        return variations.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        // Drop-down rows get the highlight background and, if showDetails is set, the type label
        // instead of the name.
        return getVariationView(position, convertView, parent, true, showDetails);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return getVariationView(position, convertView, parent, false, false);
    }

    private View getVariationView(final int position, View convertView, ViewGroup parent, boolean dropDown, boolean detailed){
        LayoutInflater inflater = LayoutInflater.from(context);
        VariationHolder holder;
        if (convertView != null) {
            holder = (VariationHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.variation_spinner, parent, false);
            // Get the holder for this row
            holder = new VariationHolder(convertView);
            convertView.setTag(holder);

            // The menu and click wiring depend on dropDown at inflation time. A recycled view
            // keeps what it got then, and only the steps after this block run again on rebind.
            if(dropDown && hasAddItem){
                //edit menu is shown only in the drop down
                holder.editMenu.setVisibility(View.VISIBLE);
                // Forwards each action to editListener, then calls onDetachedFromWindow on the
                // menu view.
                holder.editMenu.setAdapter(new ThreeDotsMenuAdapter(context, R.layout.three_dots, null, new EditListener(){
                    @Override
                    public void onEdit(long id){
                        editListener.onEdit(id);
                        holder.editMenu.onDetachedFromWindow();
                    }
                    @Override
                    public void onDelete(long id){
                        editListener.onDelete(id);
                        holder.editMenu.onDetachedFromWindow();
                    }
                    @Override
                    public void onAdd(){
                        editListener.onAdd();
                        holder.editMenu.onDetachedFromWindow();
                    }
                }));
            }else{
                holder.editMenu.setVisibility(View.GONE);
            }

            if(dropDown) {
                holder.image.setClickable(true);
                // The image tag is set to the position on each bind, so this shared listener can
                // read which variation was tapped.
                holder.image.setOnClickListener(itemClickListener);
            }else{
                holder.image.setClickable(false);
            }
            // Attached on every inflated row, but the button is visible only on the add row.
            holder.addButton.setOnClickListener(view -> onAddClick(view));
        }
        convertView.setBackgroundColor(ContextCompat.getColor(context, dropDown ? highlightColor : R.color.clear));

        // Returns before indexing variations, since the add position is one past the list's end.
        if(hasAddItem && position == getCount()-1){
            holder.infoLayout.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            return convertView;
        }else{
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        }

        holder.image.setTag(position);

        Variation variation = variations.get(position);

        if(dropDown && hasAddItem)
            ((ThreeDotsMenuAdapter)holder.editMenu.getAdapter()).setSelectedId(variation.getId());

        String variationName = variation.getName();
        if(detailed){
            // Text size is set on each bind because a recycled row may have been sized for the
            // other mode.
            float textSize = context.getResources().getDimension(R.dimen.text_size); //title_text_size is for the Variation name
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.name.setText(variation.getType().getLabel(context));
            holder.name.setVisibility(View.VISIBLE);

        }else{
            // A null name or a single space hides the name view in the non-detailed mode.
            if(variationName == null || variationName.equals(" ")){
                holder.name.setVisibility(View.GONE);
            }else{
                float textSize = context.getResources().getDimension(R.dimen.title_text_size); //title_text_size is for the Variation name
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.name.setText(variationName);
                holder.name.setVisibility(View.VISIBLE);
            }

        }

        int iconId = variation.getType().getIconId();
        holder.image.setSettings(new ButtonSettings(true, iconId, false));
        return convertView;
    }

    private class VariationHolder extends RecyclerView.ViewHolder{
        public LinearLayout infoLayout;
        public ImageViewPlus image;
        public TextViewPlus name;
        public SpinnerPlus editMenu;
        public ImageButtonPlus addButton;

        public VariationHolder(View view){
            super(view);
            infoLayout = view.findViewById(R.id.variation_info);
            image = view.findViewById(R.id.variation_image);
            name = view.findViewById(R.id.variation_name);
            editMenu = view.findViewById(R.id.variation_edit_menu);
            addButton = view.findViewById(R.id.add_variation);
        }
    }

    public void setVariations(List<Variation> variations){
        this.variations = variations;
        // Sorts the new list in place, so the caller's list is reordered too.
        Collections.sort(this.variations, (Variation a, Variation b) -> VariationAdapter.compareByIndex(a, b));
        notifyDataSetChanged();
    }

    private static int compareByIndex(Variation a, Variation b){
        // Ascending by type code: codes 2 and 5 give -3, so code 2 comes first; Collections.sort
        // is stable, so equal codes keep their input order.
        return a.getType().getCode() - b.getType().getCode();
    }

    private static void ignoreClick(View v){}

    private void onAddClick(View view){
        editListener.onAdd();
    }
}
