/*
 * Lets the user search events by text or by category. Creation puts a search view in the toolbar,
 * binds the category grid to the categories list and requests the categories. populateCategories
 * fills that same list from the response cache and hides the loading view. Typing three or more
 * characters requests one page of matching events, while shorter text clears the suggestion list.
 * Submitting text or tapping a category launches EventSearchResultActivity with an ACTION_SEARCH
 * intent.
 */
package com.zendalix.enjoin.view.event;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;

import java.util.ArrayList;

import analytics.Analytics;
import app.event.adapter.CategoryFilterAdapter;
import cache.ResponseCache;

/**
 * Event search: a grid of the server's event categories (cached under "category/event") and a
 * search box whose text, from 3 characters on, brings up to 5 server suggestions. Submitting the
 * text, or picking a category, opens EventSearchResultActivity.
 */
public class EventSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared by the grid adapter and the click listener, so a grid position indexes directly into
     * this list.
     */
    final ArrayList<Category> categories = new ArrayList<>();
    CategoryFilterAdapter categoryAdapter;
    ResponseCache eventApi;
    View loadingView;
    SearchView searchView;
    Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_search_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchView = new SearchView(this);
        // Expands the search view at once, so the text field shows without the user tapping an
        // icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        toolbar.addView(searchView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        analytics = Analytics.getInstance(this);
        eventApi = new ResponseCache(this);
        loadingView = findViewById(R.id.loading_screen);
        categoryAdapter = new CategoryFilterAdapter(this, categories);
        GridView grid = (GridView) findViewById(R.id.event_search_category_gridview);
        grid.setAdapter(categoryAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category is sent as its name in action_msg and its id in
                // intent_extra_data_key, not as a query string.
                startActivity(new Intent(Intent.ACTION_SEARCH, null, EventSearchActivity.this, EventSearchResultActivity.class)
                        .putExtra("action_msg", categories.get(position).getName())
                        .putExtra("intent_extra_data_key", categories.get(position).getId()));
            }
        });
        app.data.AppHelpers.eventApi(this).getCategoryEvent().enqueue(new CategoryListCallback(this, this));
    }

    /** Shows the cached categories when the server cannot be reached. */
    static void populateCategories(EventSearchActivity activity) {
        // Parses the JSON stored under the categories cache key. A missing entry parses to null
        // and leaves the grid empty.
        ArrayList<Category> cached = new Gson().fromJson(activity.eventApi.get("category/event"), new CategoryListTypeToken().getType());
        if (cached != null) {
            // Appends to whatever the list already holds rather than replacing it.
            activity.categories.addAll(cached);
            activity.categoryAdapter.notifyDataSetChanged();
        }
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // For example, "ab" clears the suggestions and "abc" sends a request for page 1 with that
        // text. Each further keystroke sends another request.
        if (query.length() >= 3) {
            app.data.AppHelpers.eventApi(this).getEventSearch(1, query, null).enqueue(new EventSearchSuggestionCallback(this, this, query));
        } else {
            ((ListView) findViewById(R.id.event_search_suggestion_listview)).setAdapter(null);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        startActivity(new Intent(Intent.ACTION_SEARCH, null, this, EventSearchResultActivity.class).putExtra(SearchManager.QUERY, query));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
