/*
 * Filters the booth search screen's booths down to one category when a category entry is tapped,
 * then shows the result in a new list adapter and hides the category panel. It reads and rewrites
 * the activity's booths, filteredBooths, search menu item and action bar directly, and sends an
 * analytics event with the event name and, when found, the category name.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;
import android.widget.RelativeLayout;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.SelectBoothCategoryLayout;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventBooth;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import logging.Logger;
import app.event.adapter.BoothSearchAdapter;

final class BoothCategoryClickListener implements SelectBoothCategoryLayout.OnBoothCategoryListClickListener {
    final BoothSearchActivity activity;

    BoothCategoryClickListener(BoothSearchActivity boothSearchActivity) {
        activity = boothSearchActivity;
    }

    @Override
    public final void onBoothCategoryListClicked(View view, String id) {
        // Cleared first so each tap starts a fresh result; with no matching booth the list ends up
        // empty and the title stays as it was.
        activity.filteredBooths.clear();
        String name = null;
        for (int i = 0; i < activity.booths.size(); i++) {
            for (int j = 0; j < activity.booths.get(i).getCategories().size(); j++) {
                // Ids match ignoring case; the contains check keeps a booth listed once even if it
                // carries the category twice.
                if (id.equalsIgnoreCase(activity.booths.get(i).getCategories().get(j).getId()) && !activity.filteredBooths.contains(activity.booths.get(i))) {
                    activity.filteredBooths.add(activity.booths.get(i));
                    activity.searchMenuItem.setVisible(false);
                    if (activity.getSupportActionBar() != null) {
                        activity.getSupportActionBar().setTitle(activity.booths.get(i).getCategories().get(j).getName());
                        activity.getSupportActionBar().setSubtitle("");
                        // name is only set while an action bar exists, so without one the category
                        // is left out of the analytics properties.
                        name = activity.booths.get(i).getCategories().get(j).getName();
                    }
                }
            }
        }
        if (Analytics.isEnabled(activity.getString(R.string.event_search_booth))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(activity.getString(R.string.param_event), activity.eventName);
                if (name != null) {
                    properties.put(activity.getString(R.string.param_category), name);
                }
                activity.tracker.track(activity.getString(R.string.event_search_booth), properties);
            } catch (JSONException e) {
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
        activity.boothListAdapter = new BoothSearchAdapter(activity, activity.eventId, activity.eventName, activity.filteredBooths);
        activity.boothRecyclerView.setAdapter(activity.boothListAdapter);
        ((RelativeLayout) activity.findViewById(R.id.booth_search_panel)).setVisibility(View.GONE);
    }
}
