/*
 * Item click handler for event search results. It opens EventScreen with the tapped result as a
 * Parcelable under "obj" plus the search source. If search analytics are enabled, it then tracks
 * the query held by the owning EventSearchSuggestionCallback.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.zendalix.enjoin.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import analytics.Analytics;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
  final EventSearchSuggestionCallback resultsAdapter;
  final ArrayList list;
  SearchResultClickListener(EventSearchSuggestionCallback searchCb, ArrayList results) {
    resultsAdapter = searchCb;
    list = results;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent event_intent = new Intent(resultsAdapter.searchActivity.getApplicationContext(), EventScreen.class);
    event_intent.putExtra("OpenEventFrom", resultsAdapter.searchActivity.getString(R.string.source_search_event));
    // position indexes list directly, so list must follow the adapter's order and hold Parcelable
    // items for the cast to succeed.
    event_intent.putExtra("obj", (Parcelable)list.get(position));
    resultsAdapter.searchActivity.startActivity(event_intent);

    if(Analytics.isEnabled(resultsAdapter.searchActivity.getString(R.string.event_search_event))) {
      try {
        JSONObject props = new JSONObject();
        // The keyword comes from the callback's query field at click time, not from the result
        // itself.
        props.put(resultsAdapter.searchActivity.getString(R.string.param_keyword), resultsAdapter.query);
        resultsAdapter.searchActivity.analytics.track(
          resultsAdapter.searchActivity.getString(R.string.event_search_event), props);
      } catch (JSONException e) {
        // A property error is only logged; by this point the event screen has already been
        // started.
        Logger.error("Unable to add properties to JSONObject", e);
      }
    }
  }
}
