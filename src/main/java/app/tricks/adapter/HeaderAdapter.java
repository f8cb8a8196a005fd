/*
 * Supplies one header row per section title. getCount is the number of titles, getView inflates
 * R.layout.header only when no recycled view is given and then sets its text, and getItem carries
 * no data.
 */
package app.tricks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.domnibus.R;

/**
 * The pinned section headers above TrickPage's main list. Position n is section n of
 * TricksGridAdapter.getSectionType: 1 description, 2 statistics, 3 similar tricks; 0 is blank.
 */
public class HeaderAdapter extends BaseAdapter {

    private static final int[] TITLES = {0, R.string.description, R.string.statistics, R.string.similar_tricks};

    private Context context;

    public HeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_text))
                .setText(position == 0 ? "" : context.getString(TITLES[position]));
        return convertView;
    }
}
