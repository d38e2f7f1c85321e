/*
 * Searches the booths of one event. onCreate sets up the toolbar, a result list backed by
 * filteredBooths with an empty-state view and a category picker. It then shows the loading screen
 * and asks for the event's booth categories through CategoryCallback. Typing into the SearchView
 * builds up to five name suggestions from booths; picking one opens BoothScreen for that booth and
 * logs a search event. A submitted search handled in onNewIntent hides the search item, requests
 * matching booths through BoothSearchCallback and retitles the toolbar. While the search panel is
 * hidden, Back or Up first shows it again, and the typed query survives recreation under the
 * "query" key.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.event.adapter.BoothSearchAdapter;
import app.event.adapter.BoothSuggestionCursorAdapter;
import analytics.Analytics;
import cache.ResponseCache;
import app.data.LocaleHelper;
import logging.Logger;
import util.MenuTinter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.customview.SelectBoothCategoryLayout;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventBooth;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        MenuItem.OnActionExpandListener {

    /**
     * Assigned in onCreateOptionsMenu, so the listener methods that use it depend on the menu
     * having been built.
     */
    private SearchView searchView;
    /**
     * Replaced on every text change; onSuggestionClick reads the tapped row's id from it.
     */
    private BoothSuggestionCursorAdapter suggestionAdapter;
    String eventName;
    /**
     * Source for suggestions; each suggestion row's _id is an index into this list.
     */
    ArrayList<EventBooth> booths = new ArrayList<>();
    /**
     * Backs the result list; the adapter is rebuilt over it when the search action collapses.
     */
    ArrayList<EventBooth> filteredBooths = new ArrayList<>();
    ArrayList<Category> categories = new ArrayList<>();
    EmptyRecyclerView boothRecyclerView;
    BoothSearchAdapter boothListAdapter;
    String eventId;
    /**
     * The last query, set from a search intent or from restored state, and placed back into the
     * SearchView when the menu is built.
     */
    String query;
    MenuItem searchMenuItem;
    SelectBoothCategoryLayout categoryLayout;
    ResponseCache dataManager;
    Analytics tracker;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Apply an empty override configuration on top of the base context
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The query is trimmed and lowercased with the app locale, and booth names are lowercased
        // the same way below, so matching ignores case.
        String queryText = newText.trim().toLowerCase(LocaleHelper.getLocale(getResources()));
        String[] columns = new String[]{"_id", "text"};
        MatrixCursor cursor = new MatrixCursor(columns);

        // With fewer than three characters the cursor stays empty and the suggestions are cleared.
        // For example, "ab" shows nothing, while "abc" lists booths whose names contain "abc".
        if (queryText.length() >= 3) {
            Object[] temp = new Object[]{0, "default"};
            for (int i = 0; i < booths.size(); i++) {
                if (booths.get(i).getName().toLowerCase(LocaleHelper.getLocale(getResources())).contains(queryText)) {
                    // _id holds the booth's index in booths, which onSuggestionClick uses to find
                    // the booth again.
                    temp[0] = i;
                    temp[1] = booths.get(i).getName();
                    cursor.addRow(temp);
                    // The scan stops at the fifth match, so at most five suggestions appear, taken
                    // in list order.
                    if (cursor.getCount() >= 5) {
                        break;
                    }
                }
            }
        }

        // A new adapter over the new cursor is attached on every text change.
        suggestionAdapter = new BoothSuggestionCursorAdapter(getApplicationContext(), cursor);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        return true;
    }

    @Override
    public final boolean onSuggestionClick(int position) {
        // The row's item id is used as an index into booths, matching the _id written in
        // onQueryTextChange. The size check keeps the lookup in range.
        if (booths != null && booths.size() > suggestionAdapter.getItemId(position)) {
            Intent intent = new Intent(getApplicationContext(), BoothScreen.class);
            intent.putExtra("OpenBoothFrom", getString(R.string.source_search_booth));
            intent.putExtra("booth_id", booths.get((int) suggestionAdapter.getItemId(position)).getId());
            intent.putExtra("booth_wishlist", booths.get((int) suggestionAdapter.getItemId(position)).isWishlist());
            intent.putExtra("eventId", eventId);
            intent.putExtra("eventName", eventName);
            startActivity(intent);
        }

        // The event is logged whenever it is enabled, whether or not a booth was opened; a JSON
        // failure is only logged.
        if (Analytics.isEnabled(getString(R.string.event_search_booth))) {
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put(getString(R.string.param_event), eventName);
                eventProperties.put(getString(R.string.param_keyword), searchView.getQuery().toString());
                tracker.track(getString(R.string.event_search_booth), eventProperties);
            } catch (JSONException exception) {
                Logger.error("Unable to add properties to JSONObject", exception);
            }
        }

        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default, which sends an
        // ACTION_SEARCH intent to the searchable activity configured in onCreateOptionsMenu.
        return false;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search action rebuilds the list adapter over filteredBooths so the list
        // shows its current contents.
        boothListAdapter = new BoothSearchAdapter(this, eventId, eventName, filteredBooths);
        boothRecyclerView.setAdapter(boothListAdapter);
        boothListAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public final void onBackPressed() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.booth_search_panel);
        // While the search panel is hidden, Back shows it again, restores the search item and
        // resets the title instead of leaving. A second Back then closes the activity.
        if (rl.getVisibility() != View.VISIBLE) {
            rl.setVisibility(View.VISIBLE);
            searchMenuItem.setVisible(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.toolbar_title_exhibitor_search));
                getSupportActionBar().setSubtitle("");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booth_search_screen);

        tracker = Analytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.toolbar_title_exhibitor_search));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        dataManager = new ResponseCache(getApplicationContext());

        Intent intent = getIntent();
        eventId = intent.getStringExtra("eventId");
        eventName = intent.getStringExtra("eventName");

        boothRecyclerView = (EmptyRecyclerView) findViewById(R.id.booth_search_recyclerview);
        boothRecyclerView.setHasFixedSize(true);
        // Orientation 1 is vertical, not reversed.
        boothRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        boothListAdapter = new BoothSearchAdapter(this, eventId, eventName, filteredBooths);
        boothRecyclerView.setAdapter(boothListAdapter);

        ViewStub emptyStateView = (ViewStub) findViewById(R.id.booth_search_empty);
        boothRecyclerView.setEmptyView(emptyStateView);

        categoryLayout = (SelectBoothCategoryLayout) findViewById(R.id.booth_search_select_booth_category_layout);
        categoryLayout.setOnCategoryListClickListener(new BoothCategoryClickListener(this));

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.booth_search_panel);
        rl.setVisibility(View.VISIBLE);

        // Load the booth categories
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_screen);
        loadingLayout.setVisibility(View.VISIBLE);
        // The list is emptied before the request is sent, so no entries from before remain.
        categories.clear();
        // The request runs asynchronously; CategoryCallback receives this activity and the event
        // id.
        app.data.AppHelpers.eventApi(getApplicationContext()).getCategoryBooth(eventId)
                .enqueue(new CategoryCallback(this, eventId));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.booth_search_menu, menu);

        searchMenuItem = menu.findItem(R.id.action_boothsearch_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_boothsearch_search).getActionView();
        // Links the SearchView to this component's searchable configuration, which decides where a
        // submitted query is delivered.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded rather than collapsed to an icon, and clearFocus leaves
        // it without focus at start.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        // Puts back a restored or searched query without submitting it again.
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);

        // Set search bar hint text and hint text color
        final EditText text = (EditText) searchView.findViewById(R.id.search_src_text);
        text.setHint(getString(R.string.hint_search_exhibitor));
        text.setHintTextColor(Color.LTGRAY);
        text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_color_black));

        searchMenuItem.setOnActionExpandListener(this);

        MenuTinter.tint(this, menu, ContextCompat.getColor(getApplicationContext(), R.color.accent_color));

        return true;
    }

    @Override
    protected final void onDestroy() {
        // The tracker obtained in onCreate is released before destruction.
        tracker.release();
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // This activity's eventId is written into the new intent before it replaces getIntent, so
        // the stored intent still carries the event.
        intent.putExtra("eventId", eventId);
        super.onNewIntent(intent);
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            // searchMenuItem is assigned in onCreateOptionsMenu, so this path needs the menu to
            // exist already.
            searchMenuItem.setVisible(false);

            String queryString = query;
            LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_screen);
            loadingLayout.setVisibility(View.VISIBLE);

            if (query == null) {
                queryString = null;
            }

            // The submitted query is recorded as a search in analytics.
            Analytics.getInstance(getApplicationContext()).trackSearch(queryString);

            // Show new data
            app.data.AppHelpers.eventApi(getApplicationContext()).getBoothSearch(eventId, query, null)
                    .enqueue(new BoothSearchCallback(this, this));

            if (getSupportActionBar() != null) {
                // The title switches to search results, with the query as the subtitle.
                getSupportActionBar().setTitle(getString(R.string.toolbar_title_search_result));
                getSupportActionBar().setSubtitle(query);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The superclass runs first and its result is ignored.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.booth_search_panel);
                // Mirrors onBackPressed: a hidden panel is shown again and false is returned.
                // Otherwise the activity finishes, and other items return false.
                if (rl.getVisibility() != View.VISIBLE) {
                    rl.setVisibility(View.VISIBLE);
                    searchMenuItem.setVisible(true);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.toolbar_title_exhibitor_search));
                        getSupportActionBar().setSubtitle("");
                    }
                    return (false);
                }
                finish();
                return (true);
            default:
                return (false);
        }
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the value written by onSaveInstanceState into query, so onCreateOptionsMenu
            // can place it back in the SearchView.
            String query = savedInstanceState.getString("query");
            this.query = query;
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // The locale is applied before the superclass saves state; the SearchView text is then
        // stored under "query".
        LocaleHelper.applyLocale(getApplicationContext());
        super.onSaveInstanceState(outState);
        if (searchView.getQuery() != null) {
            outState.putString("query", searchView.getQuery().toString());
        }
    }
}
