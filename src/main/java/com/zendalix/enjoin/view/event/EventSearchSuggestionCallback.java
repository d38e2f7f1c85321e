/*
 * Fills the suggestion list of EventSearchActivity with at most five events from a search
 * response. Results are shown only if the search view holds three or more characters when the
 * response arrives; otherwise the list is given an empty adapter. Clicks on a suggestion go to a
 * SearchResultClickListener that holds the same trimmed list. API errors and network failures do
 * nothing, so earlier suggestions stay on screen.
 */
package com.zendalix.enjoin.view.event;

import android.app.Activity;
import android.widget.ListView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import app.data.ApiCallback;
import app.event.adapter.EventSuggestionAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class EventSearchSuggestionCallback extends ApiCallback<ArrayList<EventListItem>> {

    final EventSearchActivity searchActivity;
    final String query;

    EventSearchSuggestionCallback(EventSearchActivity searchActivity, Activity activity, String query) {
        super(activity);
        this.searchActivity = searchActivity;
        this.query = query;
    }

    @Override
    public final void onApiSuccess(Response<ArrayList<EventListItem>> response) {
        ArrayList<EventListItem> events = response.body();
        // The query length is checked when the response arrives. If the user has meanwhile cut the
        // query below three characters, the suggestions are cleared.
        if (events != null && events.size() > 0 && searchActivity.searchView != null && searchActivity.searchView.getQuery().length() >= 3) {
            ArrayList<EventListItem> searchResults = new ArrayList<>();
            // With 8 results, only the first 5 are kept; with 3 results, all 3 are kept.
            if (events.size() > 5) {
                for (int j = 0; j < 5; j++) searchResults.add(events.get(j));
            } else searchResults.addAll(events);
            ListView event_suggestions = (ListView) searchActivity.findViewById(R.id.event_search_suggestion_listview);
            event_suggestions.setAdapter(new EventSuggestionAdapter(searchActivity.getApplicationContext(), searchResults));
            event_suggestions.setOnItemClickListener(new SearchResultClickListener(this, searchResults));
        } else {
            // An empty adapter clears the list. The item click listener set earlier is left in
            // place.
            ArrayList<EventListItem> searchResults = new ArrayList<>();
            ListView event_suggestions = (ListView) searchActivity.findViewById(R.id.event_search_suggestion_listview);
            event_suggestions.setAdapter(new EventSuggestionAdapter(searchActivity.getApplicationContext(), searchResults));
        }
    }

    /**
     * Errors are ignored, so the existing suggestions stay.
     */
    @Override
    public final void onApiError(Response<ArrayList<EventListItem>> response) {
    }

    @Override
    public final void onFailure(Call<ArrayList<EventListItem>> call, Throwable t) {
    }
}
