/*
 * Inflates a search bar with two source tabs and, once the first layout pass finishes, wires each
 * tab and its search button to one shared click listener that passes the chosen source to the
 * hosting TrickMenu activity. A button's string tag is parsed into an index that picks its
 * TabHolder and maps to a SourceType through fromCode. onActivityCreated and the layout listener
 * each set one readiness flag in markReady, and a source locked by the activity is selected only
 * after both are set. selectSource clicks the matching button, then gives the buttons a listener
 * that only shows an error toast, so the source can't be changed afterwards.
 */
package com.obsarix.domnibus.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obsarix.domnibus.Activities.TrickMenu;
import com.obsarix.domnibus.R;

import java.util.LinkedList;
import java.util.List;

import app.domino.ScreenUtils;
import app.model.SourceType;

public class SearchBarFragment extends Fragment {

    private View searchBarView;

    /**
     * Filled in index order by the layout listener; onClick indexes it with the button tag, so
     * each tag must match its tab's position here.
     */
    private List<TabHolder> tabs = new LinkedList<TabHolder>();

    private View.OnClickListener tabClickListener;

    /**
     * TabClickListener implementation. Listens for clicks on the search buttons and passes
     * the selected source on to the activity.
     */
    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be a String holding an integer, otherwise parseInt throws; the list
            // lookup below also runs before any check, so the tag has to be a valid index.
            int tag = Integer.parseInt((String)v.getTag());
            TabHolder t = tabs.get(tag);
            // Tag 1 is the custom source; if it isn't allowed the activity is asked to enter
            // creator mode and no source is selected.
            if (tag == 1 && !ScreenUtils.isAllowed(SourceType.CUSTOM, getContext())) {
                ((TrickMenu)getActivity()).requestCreatorMode(false);
            }
            else if (tag == 2 && !ScreenUtils.premiumFlag){
                // Tag 2 is accepted only when premiumFlag is set; otherwise only this toast is
                // shown.
                Toast.makeText(getContext(), "Sorry, the online Domnibus database is not available, yet.", Toast.LENGTH_LONG).show();
            }

            else if (!t.disabled) {
                // Only tags 0 and 1 change the background, while every enabled tab reaches
                // selectSource, so tag values double as SourceType codes.
                if (tag == 0) {
                    ((TrickMenu)getContext()).updateBackground(SourceType.INTERNAL);
                }
                else if (tag == 1) {
                    ((TrickMenu)getContext()).updateBackground(SourceType.CUSTOM);
                }
                ((TrickMenu)getActivity()).selectSource(SourceType.fromCode(tag));
            }
        }
    }

    /**
     * Displays an Android toast message warning the user that tricks cannot be selected
     * from a different source.
     */
    private void showDifferentSourceError(View v) {
        // Shown by the listeners that selectSource puts on the buttons after a source has been
        // picked.
        Toast.makeText(getContext(), "Error, cannot select tricks from different source.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Class for storing tabs. Holds the tab's search button and whether the tab is disabled.
     */
    public class TabHolder {

        private View searchButton;
        private boolean disabled;

        /**
         * Only the search button is kept, not the tab view, so performClick and
         * setOnClickListener on it act on the button.
         */
        public TabHolder(View tabView, View searchButton, TabBounds leftOriginalBounds, TabBounds rightOriginalBounds) {
            this.searchButton = searchButton;
            this.disabled = false;
        }

        public View getSearchButton() {
            return searchButton;
        }
    }

    private class TabBounds {

        public TabBounds(int left, int right) {
        }
    }

    /**
     * Set only by markReady and never cleared, so the order in which the two callbacks arrive
     * doesn't matter.
     */
    boolean layoutReady, activityReady;

    // Selects the locked source once both the layout and the fragment are ready
    private void markReady(boolean layout, boolean activity) {
        if (layout)
            layoutReady = true;
        if (activity)
            activityReady = true;
        // The second of the two callbacks triggers selection; with no activity or no locked source
        // the tabs keep their normal listeners.
        if (layoutReady && activityReady) {
            if (getActivity() != null && ((TrickMenu)getActivity()).lockedTrickSource != null) {
                SourceType src = ((TrickMenu)getActivity()).lockedTrickSource;
                selectSource(src);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        markReady(false, true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.activity_horizontal_margin);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        searchBarView = inflater.inflate(R.layout.search_bar, container, false);
        // Tabs are built here rather than straight after inflation, so the layout-ready flag is
        // only set once a layout pass has run.
        searchBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int tabIds[] = {R.id.internal_source_tab, R.id.middle_source_tab };
                int searchButtons[] = {R.id.internal_search_button, R.id.middle_search_button };
                List<SourceType> sourceTypes = new LinkedList<>();
                sourceTypes.add(null); sourceTypes.add(null);
                tabClickListener = new TabClickListener();
                // Index i becomes the tab index, matching the lookups in onClick and selectSource.
                for (int i=0; i < 2; i++) {
                    View view = searchBarView.findViewById(tabIds[i]);
                    View button = searchBarView.findViewById(searchButtons[i]);
                    tabs.add(new TabHolder(view, button, new TabBounds(view.getLeft(), view.getRight()), new TabBounds(button.getLeft(), button.getRight())));
                    button.setOnClickListener(tabClickListener);
                    // Tapping the tab area runs whichever listener the button holds at that
                    // moment, including the error listener after a source is locked.
                    view.setOnClickListener((v) -> {
                        button.performClick();
                        });
                }
                // Without this removal every layout pass would add two more TabHolders and new
                // listeners.
                searchBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                markReady(true, false);
            }

        });

        return searchBarView;
    }


    /**
     * The click runs TabClickListener, so its checks still apply; for example, CUSTOM while not
     * allowed requests creator mode. Source types without a case click nothing but still lock the
     * buttons, and a null source throws in the switch.
     */
    public void selectSource(SourceType src) {
        // Performs a click on the tab of the given source
        switch (src) {
            case CUSTOM: tabs.get(1).searchButton.performClick();
                break;
            case INTERNAL: tabs.get(0).searchButton.performClick();
                break;
        }
        for (int i = 0; i < SourceType.values().length; i++) {
            tabs.get(i).getSearchButton().setOnClickListener((v) -> showDifferentSourceError(v));
        }
    }
}
