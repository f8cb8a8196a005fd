/*
 * Tests the TrickMenu grid over internal tricks 1 to 3 from the app database: sorting, flipping
 * the sort direction, filtering by scene type, searching, returning a tapped trick, and the
 * Creator Mode switch. reset() clears recorded purchases and BillingHelper's static billingClient
 * before each test, so ownership cannot carry over from an earlier one. start() builds and sets up
 * the activity, then drains the main looper. shown() reads ids from the adapter's private tricks
 * list, so tiles not laid out still count.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PurchaseRecords;
import com.obsarix.domnibus.Activities.TrickMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.domino.BillingHelper;
import app.domino.ScreenUtils;
import app.model.Item;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class TrickMenuTest {
    private ActivityController<TrickMenu> controller;
    private TrickMenu menu;

    @Before
    public void reset() {
        PurchaseRecords.clear();
        // The static field is nulled by reflection, so no billing client from an earlier test
        // stays in it.
        ReflectionHelpers.setStaticField(BillingHelper.class, "billingClient", null);
    }

    private void start() {
        controller = Robolectric.buildActivity(TrickMenu.class).setup();
        menu = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids the grid shows, the plus tile as -1. */
    private List<Long> shown() {
        List<Long> ids = new ArrayList<>();
        Object adapter = ((RecyclerView) menu.findViewById(R.id.gridview)).getAdapter();
        for (Item item : ReflectionHelpers.<List<Item>>getField(adapter, "tricks")) ids.add(item.getId());
        return ids;
    }

    private void select(int spinner, int position) {
        ((Spinner) menu.findViewById(spinner)).setSelection(position);
        idle();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        idle();
    }

    private void clickTile(int position) {
        RecyclerView grid = menu.findViewById(R.id.gridview);
        // This needs the tile at that position to be laid out, otherwise the holder is null and
        // the call throws.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void gridSortsFlipsAndFilters() {
        start();
        assertEquals(Arrays.asList(1L, 2L, 3L), shown());
        // TRICK_ID, RELIABILITY, PRECISENESS, SENSITIVITY, DENSITY over the sample statistics
        Long[][] sorted = {{1L, 2L, 3L}, {3L, 2L, 1L}, {1L, 2L, 3L}, {1L, 2L, 3L}, {3L, 1L, 2L}};
        // Each sort is selected and checked in turn. With the sample statistics, DENSITY orders
        // the tricks 3, 1, 2.
        for (int i = 0; i < sorted.length; i++) {
            select(R.id.sortSpinner, i);
            assertEquals(Arrays.asList(sorted[i]), shown());
        }
        // Flipping while sorted by DENSITY reverses 3, 1, 2 into 2, 1, 3.
        click(R.id.sort_direction);
        assertEquals(Arrays.asList(2L, 1L, 3L), shown());
        // Spinner positions 2.. are the scene types: STRAIGHT, CURVE, WALL, FIELD
        select(R.id.type_spinner, 2);
        // STRAIGHT keeps tricks 1 and 3, CURVE keeps only 3 and FIELD keeps only 2.
        assertEquals(Arrays.asList(1L, 3L), shown());
        select(R.id.type_spinner, 3);
        assertEquals(Arrays.asList(3L), shown());
        select(R.id.type_spinner, 5);
        assertEquals(Arrays.asList(2L), shown());
    }

    @Test
    public void searchNarrowsAndClosingRestores() {
        start();
        SearchView search = menu.findViewById(R.id.search_view);
        // Opening the search box hides the sort spinner.
        search.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.sortSpinner).getVisibility());
        // With submit false, the list filters as the text changes, and "fiel" matches only trick
        // 2.
        search.setQuery("fiel", false);
        assertEquals(Arrays.asList(2L), shown());
        // A search intent delivered to the running activity filters by its query too.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "direction"));
        assertEquals(Arrays.asList(3L), shown());
        // The query is cleared before closing, and closing then shows the spinner again with all
        // three tricks in the default order.
        search.setQuery("", false);
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sortSpinner).getVisibility());
        assertEquals(Arrays.asList(1L, 2L, 3L), shown());
    }

    @Test
    public void tappedTrickGoesBackToTrickPage() {
        start();
        // In the default order 1, 2, 3, tile 1 is trick 2.
        clickTile(1);
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals(2L, result.getLongExtra("trickId", 0));
        assertEquals(SourceType.INTERNAL, result.getSerializableExtra("trickSource"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void unpaidCreatorModeStaysLockedAndNeedsAConnection() {
        start();
        // With no purchase recorded, confirming the buy offer ends in the cancelled toast. Custom
        // tricks stay locked and the grid keeps the internal tricks.
        click(R.id.middle_search_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals("Creator Mode purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(ScreenUtils.isAllowed(SourceType.CUSTOM, menu));
        assertEquals(Arrays.asList(1L, 2L, 3L), shown());

        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same button stops at the no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.middle_search_button);
        assertEquals(menu.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boughtCreatorModeAddsCustomTricksUntilRevoked() {
        // Recorded before start, so the menu sees Creator Mode as owned from launch.
        PurchaseRecords.recordPurchase(RuntimeEnvironment.getApplication().getString(R.string.sku_creator_mode));
        start();
        assertTrue(ScreenUtils.isAllowed(SourceType.CUSTOM, menu));
        click(R.id.middle_search_button);
        // The custom list starts empty, showing only the plus tile (-1).
        assertEquals(Arrays.asList(-1L), shown());
        // Tapping the plus tile creates custom trick 1 with one scene, and it then appears before
        // the plus tile.
        clickTile(0);
        assertEquals(Arrays.asList(1L, -1L), shown());
        assertEquals(1, SceneDao.getSceneSummaries(1, new DatabaseManager(menu), SourceType.CUSTOM).size());
        // Revoking removes the Creator Mode permission again.
        click(R.id.revoke_creator_mode);
        assertFalse(ScreenUtils.isAllowed(SourceType.CUSTOM, menu));
    }
}
