/*
 * Shows event search results for ACTION_SEARCH intents: onCreate and onNewIntent route them to
 * handleSearchIntent and finish on any other action. handleSearchIntent resets the page, builds
 * the adapter, the empty view with a support mail button and a load-more listener, reads the
 * query, extra data and category from the intent, requests page one and records an analytics
 * event. Responses go to EventSearchResultCallback, which is given the activity and the requested
 * page. Analytics is obtained in onCreate and released in onDestroy.
 */
package com.zendalix.enjoin.view.event;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.EventSearchResultAdapter;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.EventListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import analytics.Analytics;

public class EventSearchResultActivity extends AppCompatActivity {

    EventSearchResultAdapter adapter;
    EmptyRecyclerView recyclerView;
    /**
     * Created once in the constructor and passed to every adapter built in handleSearchIntent.
     */
    ArrayList<EventListItem> events;
    /**
     * Page number of the first request for the current search; load-more asks for page + 1 without
     * changing it here.
     */
    int page = 1;
    private Analytics analytics;
    private String query;
    private String extraData;
    private String category;

    public EventSearchResultActivity() {
        events = new ArrayList<>();
    }

    /**
     * Uses the application context for the API call and hands the activity and requested page to
     * the callback.
     */
    static void requestSearchResults(final EventSearchResultActivity activity, String query,
                                     String extraData, int page) {
        app.data.AppHelpers.eventApi(activity.getApplicationContext())
                .getEventSearch(page, query, extraData)
                .enqueue(new EventSearchResultCallback(activity, activity, page));
    }

    /**
     * Runs again for each new search intent, so the adapter and listeners are rebuilt each time.
     * Query and extra data keep their earlier values when the new intent lacks them, because the
     * fields are only overwritten for non-null extras.
     */
    private void handleSearchIntent(Intent intent) {
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_screen);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Reset before the load-more listener is installed, so loading more for a new search asks
        // for page 2.
        page = 1;

        recyclerView = (EmptyRecyclerView) findViewById(R.id.event_search_result_recyclerview);
        adapter = new EventSearchResultAdapter(getApplicationContext(), events);
        adapter.setOnItemClickListener(new EventSearchResultAdapter.OnEventSearchResultItemClick() {

            @Override
            public void onClick(int id, EventListItem eventListItem) {
                // Opens the event screen with the tapped item, marking search as the source.
                Intent intent = new Intent(getApplicationContext(), EventScreen.class);
                intent.putExtra("OpenEventFrom", getString(R.string.source_search_event));
                intent.putExtra("obj", eventListItem);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new decoration.EventItemDecoration(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.event_search_result_empty);
        if (relativeLayout != null) {
            recyclerView.setEmptyView(relativeLayout);

            Button emptyRetryButton = (Button) findViewById(R.id.event_search_result_empty_button);
            if (emptyRetryButton != null) {
                emptyRetryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", "support@app.example", null));
                            // The subject quotes the current query; if no app can handle the mail
                            // intent, the exception is caught and nothing happens.
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_empty_subject) + " \"" + query + "\"");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_empty_body));
                            startActivity(Intent.createChooser(emailIntent, "Contact us via..."));
                        } catch (ActivityNotFoundException ex) {
                            // no app available to send the mail
                        }
                    }
                });
            }
        }

        recyclerView.setLoadingListener(new EmptyRecyclerView.LoadingListener() {

            @Override
            public void onLoadMore() {
                // Reads query and extraData when it fires, so it uses the values from the latest
                // intent.
                requestSearchResults(EventSearchResultActivity.this, query, extraData, page + 1);
            }
        });

        if (intent.getStringExtra(SearchManager.QUERY) != null) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(query);
            }
        }

        if (intent.getStringExtra("intent_extra_data_key") != null) {
            extraData = intent.getStringExtra("intent_extra_data_key");
        }

        // Category comes from the "action_msg" extra and replaces the toolbar title.
        if (intent.getStringExtra("action_msg") != null) {
            category = intent.getStringExtra("action_msg");
            getSupportActionBar().setTitle(category);
        }

        // Requested only after the extras are read, so the query and extra data are current.
        requestSearchResults(EventSearchResultActivity.this, query, extraData, page);

        // Tracked only when this event name is enabled; keyword and category are added only when
        // non-null, and a JSON error is logged rather than thrown.
        if (Analytics.isEnabled(getString(R.string.event_search_event))) {
            try {

                JSONObject eventProps = new JSONObject();
                if (query != null) {
                    eventProps.put(getString(R.string.param_keyword), query);
                }
                if (category != null) {
                    eventProps.put(getString(R.string.param_category), category);
                }

                analytics.track(getString(R.string.event_search_event), eventProps);
            } catch (JSONException ex) {
                Logger.log("Unable to add properties to JSONObject", ex);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        // applyOverrideConfiguration must run before resources are first used, which is why it
        // sits in attachBaseContext.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.event_search_result_screen);

        // Must be set before handleSearchIntent, which tracks through it; it is released in
        // onDestroy.
        analytics = Analytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Installed before getSupportActionBar is used below and in handleSearchIntent.
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.toolbar_title_search_result));
        }
        Intent intent = getIntent();
        // Only search intents show results; any other action closes the activity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        analytics.release();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            finish();
        }
    }
}
