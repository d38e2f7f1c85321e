/*
 * Handles the reply to a booth search. It gathers the booths of every returned floor into one
 * list, installs a new BoothSearchAdapter for that list on the activity's booth list, and logs the
 * search with its keyword when that analytics event is enabled. Every outcome, whether error,
 * failure or success, hides the search panel and the loading screen.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.event.adapter.BoothSearchAdapter;
import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class BoothSearchCallback extends ApiCallback<ArrayList<EventFloor>> {
    final BoothSearchActivity activity;

    BoothSearchCallback(BoothSearchActivity boothSearchActivity, Activity activity) {
        super(activity);
        this.activity = boothSearchActivity;
    }

    @Override
    public final void onApiError(Response<ArrayList<EventFloor>> response) {
        ((RelativeLayout) this.activity.findViewById(R.id.booth_search_panel)).setVisibility(View.GONE);
        ((LinearLayout) this.activity.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

    @Override
    public final void onApiSuccess(Response<ArrayList<EventFloor>> response) {
        // Floors are flattened in order; for example, floors with 2 and 3 booths give one list of
        // 5. A null body leaves the list empty, and an empty adapter is still installed.
        ArrayList<EventBooth> arrayList = new ArrayList<>();
        ArrayList<EventFloor> arrayList2 = response.body();
        if (arrayList2 != null) {
            for (int i = 0; i < arrayList2.size(); i++) {
                arrayList.addAll(arrayList2.get(i).getBooths());
            }
        }
        BoothSearchActivity boothSearchActivity = this.activity;
        // A new adapter replaces any earlier one, so each search shows only its own results.
        boothSearchActivity.boothListAdapter = new BoothSearchAdapter(boothSearchActivity, boothSearchActivity.eventId, boothSearchActivity.eventName, arrayList);
        this.activity.boothRecyclerView.setAdapter(this.activity.boothListAdapter);
        this.activity.boothListAdapter.notifyDataSetChanged();
        ((RelativeLayout) this.activity.findViewById(R.id.booth_search_panel)).setVisibility(View.GONE);
        ((LinearLayout) this.activity.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
        // The tracked properties are the event name and the activity's current query.
        if (Analytics.isEnabled(this.activity.getString(R.string.event_search_booth))) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(this.activity.getString(R.string.param_event), this.activity.eventName);
                jSONObject.put(this.activity.getString(R.string.param_keyword), this.activity.query);
                this.activity.tracker.track(this.activity.getString(R.string.event_search_booth), jSONObject);
            } catch (JSONException e) {
                // A failed put is logged, and the event is then not sent.
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
    }

    @Override
    public final void onFailure(Call<ArrayList<EventFloor>> call, Throwable th) {
        ((RelativeLayout) this.activity.findViewById(R.id.booth_search_panel)).setVisibility(View.GONE);
        ((LinearLayout) this.activity.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }
}
