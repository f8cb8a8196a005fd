/*
 * Shows a grid of tricks read from a local database, with controls to sort, filter, search and
 * switch source, and sells the Creator Mode unlock through Play Billing. Each control callback
 * changes a setting on the shared TrickAdapter and then calls refreshGrid, which tells the grid to
 * redraw. The purchase path runs requestCreatorMode, then querySkuDetails, onSkuDetailsResponse,
 * showPurchasePrompt and showPurchaseDialog, and ends in launchBillingFlow. A SharedPreferences
 * flag set to "true" makes onCreate start that path again on a later launch, and declining the
 * offer sets it to "false".
 */
package com.obsarix.domnibus.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageSwitch;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.SpinnerPlus;
import com.obsarix.domnibus.Views.TextViewPlus;

import java.util.ArrayList;
import java.util.List;

import app.tricks.adapter.TrickAdapter;
import app.tricks.adapter.VariationAdapter;

import com.android.billingclient.api.BillingClientStateListener;

import androidx.core.content.ContextCompat;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.database.TrickDao;

import decorations.SpacingDecoration;

import androidx.core.content.res.ResourcesCompat;

import app.model.ButtonSettings;
import app.model.QueryScope;
import app.model.SourceType;
import app.model.StatType;
import app.model.Variation;

import app.domino.AppUtils;
import app.domino.BillingHelper;
import app.domino.DialogBuilder;
import app.domino.ScreenUtils;

public class TrickMenu extends FragmentActivity implements AdapterView.OnItemSelectedListener
{
        private DatabaseManager database;
        private RecyclerView gridView;
        /**
         * Read from the launching intent, or from saved state if there is any; null means trick
         * mode, and onCreate passes that to the adapter as trickModeSelected.
         */
        public SourceType lockedTrickSource;
        private TrickAdapter adapter;
        private BillingClient billingClient;
        /**
         * The views in these fields are looked up near the end of onCreate, so hideControls and
         * showControls work only after onCreate has finished.
         */
        private ImageSwitch sortDirection;
        private SpinnerPlus sortSpinner;
        private View menuDivider1;
        private View filter;
        private SpinnerPlus typeSpinner;
        private View menuDivider2;

        /**
         * Hides the sort, filter and type controls while the search field is open; showControls
         * brings them back when search closes.
         */
        private void hideControls() {
            sortDirection.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            menuDivider1.setVisibility(View.GONE);
            filter.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            menuDivider2.setVisibility(View.GONE);
        }

        private void applyFilter(QueryScope scope) {
            adapter.setFilter(scope);
            refreshGrid();
        }

        /**
         * Handles only ACTION_SEARCH intents and runs the same adapter search as typing live does;
         * any other intent action is ignored.
         */
        private void handleSearchIntent(Intent intent) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                adapter.search(query);
                refreshGrid();
            }
        }

        /**
         * A checked toggle means descending order, so the adapter gets the inverse of isChecked.
         */
        private void onSortDirectionChanged(CompoundButton buttonView, boolean isChecked) {
            adapter.setAscending(!isChecked);
            refreshGrid();
        }

        /**
         * The clicked row's tag must hold its Integer position, or the cast fails; that position
         * is then selected in the type spinner.
         */
        private void onTypeSelected(View view) {
            typeSpinner.setSelection((Integer) view.getTag());
            typeSpinner.onDetachedFromWindow();
        }

        /**
         * Runs the adapter's reload to rebuild the full list after a search. Returning false lets
         * SearchView carry on with its own close handling.
         */
        private boolean onSearchClosed() {
            showControls();
            adapter.reload();
            refreshGrid();
            return false;
        }

        private void onSearchOpened(View v) {
            hideControls();
        }

        private void onPurchaseConfirmed(SkuDetails skuDetails, View view) {
            launchBillingFlow(skuDetails);

        }

        /**
         * Stores the flag as the string "false", which onCreate compares as text. With that value
         * onCreate no longer opens the purchase prompt on its own. commit writes to disk before
         * returning.
         */
        private void onPurchaseDeclined(View view) {
            showCreatorModeInfo();
            String sharedPreferencesName = getString(R.string.preference_file_key);
            int defaultValueResourceId = R.string.used_creator_mode_window_key;
            String key = getString(defaultValueResourceId);
            SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, "false");
            editor.commit();
        }

        private void onPurchaseDismissed(View view) {
            showCreatorModeInfo();
        }

        /**
         * Yes starts the purchase, No also clears the prompt flag, and the neutral button only
         * shows the info dialog.
         */
        private void showPurchaseDialog(String text, SkuDetails details) {
            new DialogBuilder(this).setImage(R.drawable.edit).setMessage(text)
                    .setPositiveButton("Yes", v -> onPurchaseConfirmed(details, v))
                    .setNegativeButton("No", v -> onPurchaseDeclined(v))
                    .setNeutralButton(v -> onPurchaseDismissed(v))
                    .show();
        }

        /**
         * Stops if the activity is finishing, so no dialog is attached to a closing window.
         * Response code 0 is BillingResponseCode.OK. The list is raw, so each entry is cast to
         * SkuDetails, and only an entry whose SKU equals the one requested gets a prompt.
         */
        private void onSkuDetailsResponse(String sku, boolean userAlreadyTriedEditor, BillingResult billingResult, List skuDetailsList) {
            if(isFinishing()) return;
            if (billingResult.getResponseCode() != 0) {
            } else if (skuDetailsList == null) {
            } else {
                for (Object skuDetailsObject : skuDetailsList) {
                    SkuDetails skuDetails = (SkuDetails) skuDetailsObject;
                    String sku1 = skuDetails.getSku();
                    if (sku.equals(sku1))
                        showPurchasePrompt(skuDetails, userAlreadyTriedEditor);
                }
            }
        }

        private void showControls() {
            sortDirection.setVisibility(View.VISIBLE);
            sortSpinner.setVisibility(View.VISIBLE);
            menuDivider1.setVisibility(View.VISIBLE);
            filter.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.VISIBLE);
            menuDivider2.setVisibility(View.VISIBLE);
        }

        /**
         * Does nothing until the adapter exists; otherwise it notifies the grid that the adapter's
         * data changed.
         */
        private void refreshGrid() {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        /**
         * Asks for details of the single in-app Creator Mode SKU. The answer comes back
         * asynchronously to onSkuDetailsResponse, together with the SKU and the editor flag
         * captured here.
         */
        private void querySkuDetails(boolean userAlreadyTriedEditor) {
            String editorSku = getString(R.string.sku_creator_mode);
            List<String> skuList = new ArrayList<>();
            skuList.add(editorSku);

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), (billingResult, skuDetailsList) ->
                    onSkuDetailsResponse(editorSku, userAlreadyTriedEditor, billingResult, skuDetailsList));
        }

        /**
         * Maps a spinner position to the StatType with that ordinal, so position 0 is the first
         * constant. A position at or past values().length throws; the sort spinner's count equals
         * that length, so its positions stay in range.
         */
        public StatType sortOrderAt(int position) {
            return StatType.values()[position];
        }

        public void selectSource(SourceType chosenSource) {
            adapter.setSource(chosenSource);
            refreshGrid();
        }

        /**
         * Inserts a trick row, creates its scene with the returned id, reloads the adapter, and
         * then scrolls toward position getItemCount(), the end of the list.
         */
        public void unlockTrick(SourceType trickSource) {
            long trickId = TrickDao.insertTrick(database, trickSource);
            SceneDao.createScene(trickId, database, trickSource);
            adapter.reload();
            refreshGrid();
            gridView.smoothScrollToPosition(adapter.getItemCount());
        }

        /**
         * Shows a toast and stops when there is no network. Otherwise it starts a billing
         * connection and queries SKU details only when setup returns code 0; a disconnect is not
         * acted on.
         */
        public void requestCreatorMode(boolean userAlreadyTriedEditor) {
            boolean isConnected = AppUtils.isNetworkConnected(this);
            if (!isConnected) {
                Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    boolean success = billingResult.getResponseCode() == 0;
                    if (success)
                        querySkuDetails(userAlreadyTriedEditor);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }

        /**
         * The null listener on the positive button means it only closes the dialog.
         */
        public void showCreatorModeInfo() {
            new DialogBuilder(this).setImage(R.drawable.edit)
                    .setMessage("Okay, if you ever want to unlock it, you can simply tap the middle tab.")
                    .setPositiveButton("Okay", null)
                    .setNeutralButton(null)
                    .show();
        }

        /**
         * Chooses the longer message when the user has already tried the editor; both messages
         * include the store's formatted price. The dialog is posted with runOnUiThread so it is
         * built on the UI thread, whichever thread delivers the billing callback.
         */
        public void showPurchasePrompt(SkuDetails skuDetails, boolean userAlreadyTriedEditor) {
            String price = skuDetails.getPrice();
            String message = userAlreadyTriedEditor ?
                    "It looks like you've tried out the editor before! Unfortunately," +
                            " Creator Mode is now a paid feature. However, it's still available!" +
                            " The switch is now invisible. Long click on it and you can unlock it again." +
                            " However, this feature will be gone some time next year, so if you want," +
                            " you can unlock it forever for " + price + ". Would you like to purchase it?"
                    : "Creator Mode lets you design your own tricks! Would you like to unlock it for " + price + " ?";
            runOnUiThread(() -> showPurchaseDialog(message, skuDetails));

        }

        /**
         * If the item is already owned, the Creator Mode preference is saved through
         * BillingHelper. Every code other than OK and SERVICE_DISCONNECTED, ITEM_ALREADY_OWNED
         * included, is also shown to the user through showResponseCode.
         */
        public void launchBillingFlow(SkuDetails skuDetails) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                BillingHelper.saveCreatorModePref(this);
            if (responseCode != BillingClient.BillingResponseCode.OK
                    && responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                BillingHelper.showResponseCode(responseCode, this);
        }

        public void onFilterChanged(QueryScope scope) {
            applyFilter(scope);
        }

        /**
         * Custom sources get the blueprint drawable behind the grid, and every other source gets
         * plain brown.
         */
        public void updateBackground(SourceType source) {
            if (source == SourceType.CUSTOM) {
                Drawable background = ContextCompat.getDrawable(this, R.drawable.blueprint);
                gridView.setBackground(background);
            } else {
                gridView.setBackgroundColor(ContextCompat.getColor(this, R.color.brown));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.trick_menu);
            database = new DatabaseManager(this);
            // A value in saved state replaces the intent extra, so a recreated activity keeps the
            // source it had before.
            lockedTrickSource = (SourceType) getIntent().getSerializableExtra("lockedTrickSource");

            if (savedInstanceState != null)
                lockedTrickSource = (SourceType) savedInstanceState.getSerializable("lockedTrickSource");
            boolean trickModeSelected = lockedTrickSource == null;
            // The adapter is created before anything calls refreshGrid or a filter setter, since
            // those all act on it.
            adapter = new TrickAdapter(this, database, trickModeSelected);

            gridView = findViewById(R.id.gridview);
            gridView.setAdapter(adapter);
            int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            gridView.addItemDecoration(new SpacingDecoration(padding));
            QueryScope defaultScope = QueryScope.EVERYTHING;
            onFilterChanged(defaultScope);
            // The billing client must be set before requestCreatorMode below, which uses it.
            // onResume calls connect again, so on first start connect runs twice.
            billingClient = BillingHelper.getBillingClient(this);
            BillingHelper.connect(billingClient, this);
            List<Long> customTricks = TrickDao.loadIdsByFilter(defaultScope, database, SourceType.CUSTOM);
            int defaultValueResourceId = R.string.used_creator_mode_window_key;
            String sharedPreferencesName = getString(R.string.preference_file_key);
            SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            String key = getString(defaultValueResourceId);
            // A missing key reads as "false", so the prompt only runs after the flag has been
            // stored as "true".
            String usedCreatorModePrompString = sharedPreferences.getString(key, "false");
            SourceType chosenSource = adapter.getSource();
            // Asks to buy again only when at least one custom trick exists, the adapter's current
            // source is not allowed by ScreenUtils, and the stored flag is "true".
            if (customTricks.size() > 0 && !ScreenUtils.isAllowed(chosenSource, this) && usedCreatorModePrompString.equals("true"))
                requestCreatorMode(true);

            int columnCount = ScreenUtils.getColumnCount(this);
            gridView.setLayoutManager(new GridLayoutManager(this, columnCount));
            // Applies the EVERYTHING scope a second time, now that the grid has a layout manager.
            applyFilter(defaultScope);
            sortSpinner = findViewById(R.id.sortSpinner);
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changes the adapter's sort field to the StatType at the chosen position.
                    adapter.setSortField(sortOrderAt(position));
                    refreshGrid();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A fixed adapter with one entry per StatType. The list never changes, so observers
            // are not kept, getItem returns null, and isEmpty returns false.
            sortSpinner.setAdapter(new SpinnerAdapter() {
                @Override
                public int getCount() {
                    return StatType.values().length;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                // The collapsed spinner shows only the stat's icon on a clear background, with the
                // label hidden.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    if (convertView == null) {
                        convertView = LayoutInflater.from(TrickMenu.this).inflate(R.layout.sort_entry_view, null);
                    }
                    convertView.setBackgroundColor(ContextCompat.getColor(TrickMenu.this, R.color.clear));
                    StatType stat = sortOrderAt(position);
                    convertView.findViewById(R.id.sort_property_label).setVisibility(View.GONE);
                    int iconId = stat.getIconRes();
                    ((ImageViewPlus) convertView.findViewById(R.id.sort_property)).setSettings(new ButtonSettings(true, iconId, false));
                    return convertView;

                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                // Dropdown rows show both the label and the icon. The row view can be reused, so
                // the label is made visible again each time.
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(TrickMenu.this).inflate(R.layout.sort_entry_view, null);
                    }
                    StatType stat = sortOrderAt(position);
                    convertView.findViewById(R.id.sort_property_label).setVisibility(View.VISIBLE);
                    ((TextViewPlus) convertView.findViewById(R.id.sort_property_label)).setText(stat.getLabel(TrickMenu.this));
                    int iconId = stat.getIconRes();
                    ((ImageViewPlus) convertView.findViewById(R.id.sort_property)).setSettings(new ButtonSettings(true, iconId, false));
                    return convertView;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public void registerDataSetObserver(DataSetObserver observer) {
                }

                @Override
                public void unregisterDataSetObserver(DataSetObserver observer) {
                }

                @Override
                public boolean isEmpty() {
                    return false;
                }
            });
            sortDirection = findViewById(R.id.sort_direction);
            sortDirection.setOnCheckedChangeListener((buttonView, isChecked) -> onSortDirectionChanged(buttonView, isChecked));
            typeSpinner = findViewById(R.id.type_spinner);
            // Selecting a row in the type spinner goes through onTypeSelected, and the spinner
            // reports the change to this activity's onItemSelected.
            typeSpinner.setAdapter(new VariationAdapter(this, R.layout.variation_spinner, Variation.all(), this::onTypeSelected, null, false, true, R.color.brown));
            typeSpinner.setOnItemSelectedListener(this);

            /* Begin Search Stuff: */
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = findViewById(R.id.search_view);
            // Loads searchable settings for this activity, so a submitted search comes back as an
            // ACTION_SEARCH intent handled in onNewIntent.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnCloseListener(this::onSearchClosed);
            searchView.setOnSearchClickListener(this::onSearchOpened);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    adapter.search(query);
                    refreshGrid();
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

            });
            Typeface typeface = ResourcesCompat.getFont(this, R.font.baloo_regular);
            // The SearchView's inner text field is fetched by its id so the app font can be
            // applied to typed text.
            TextView searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setTypeface(typeface);
            // These views are needed by hideControls and showControls, which run only once the
            // search view is used.
            menuDivider1 = findViewById(R.id.menu_divider_1);
            filter = findViewById(R.id.filter);
            menuDivider2 = findViewById(R.id.menu_divider_2);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // BillingHelper is called statically and is not handed this activity's client.
            BillingHelper.disconnect();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position is shifted down by two before QueryScope.fromPosition, so spinner position
            // 2 becomes scope position 0. Only the type spinner registers this activity as its
            // listener; the sort spinner has its own.
            position = position - 2;
            onFilterChanged(QueryScope.fromPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            handleSearchIntent(intent);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Connects again on each resume; onCreate has already connected once.
            BillingHelper.connect(billingClient, this);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Uses the same key that onCreate reads, so the locked source survives recreation,
            // including when it is null.
            outState.putSerializable("lockedTrickSource", lockedTrickSource);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
        }

        /**
         * Writes the default_hat_number string under the hat_humber key in the same preference
         * file, committing it synchronously. The View parameter is not read in the method body.
         */
        public void revokeCreatorMode(View v) {
            String sharedPreferencesName = getString(R.string.preference_file_key);
            int defaultValueResourceId = R.string.hat_humber;
            String key = getString(defaultValueResourceId);
            int valueResourceId = R.string.default_hat_number;
            String value = getString(valueResourceId);
            SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
