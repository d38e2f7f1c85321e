/*
 * Receives one page of event search results for EventSearchResultActivity. The page number is
 * fixed when the callback is built. Non-empty results are appended to the activity's adapter, and
 * the recycler view is told whether more pages can load. On success, error and failure, the
 * loading_screen view is hidden. Error and failure also clear the event list and show the no-more
 * state. Failure also shows a long toast.
 */
package com.zendalix.enjoin.view.event;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import app.data.ApiCallback;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class EventSearchResultCallback extends ApiCallback<ArrayList<EventListItem>> {

    final EventSearchResultActivity activity;
    final int page;

    EventSearchResultCallback(EventSearchResultActivity activity, Activity activityRef, int page) {
        super(activityRef);
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void onApiSuccess(Response<ArrayList<EventListItem>> response) {
        // The list is cleared only for a page-1 response while the activity is still on page 1 or
        // earlier. For example, a late page-1 reply that arrives after page 3 has loaded does not
        // wipe the list.
        if (page == 1 && activity.page <= page) {
            activity.events.clear();
        }
        ArrayList<EventListItem> events = response.body();
        if (events != null && !events.isEmpty()) {
            // activity.page advances only when the page has results, so an empty page leaves it at
            // its previous value.
            activity.page = page;
            activity.adapter.appendEvents(events);
            activity.recyclerView.setLoadComplete();
        } else {
            // A null or empty body ends paging.
            activity.recyclerView.showNoMore();
        }
        LinearLayout loading_screen = (LinearLayout) activity.findViewById(R.id.loading_screen);
        // The null check covers layouts that have no loading_screen view.
        if (loading_screen != null) loading_screen.setVisibility(View.GONE);
    }

    @Override
    public final void onApiError(Response<ArrayList<EventListItem>> response) {
        activity.events.clear();
        activity.recyclerView.showNoMore();
        LinearLayout loading_screen = (LinearLayout) activity.findViewById(R.id.loading_screen);
        if (loading_screen != null) loading_screen.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure(Call<ArrayList<EventListItem>> call, Throwable t) {
        activity.events.clear();
        activity.recyclerView.showNoMore();
        LinearLayout loading_screen = (LinearLayout) activity.findViewById(R.id.loading_screen);
        if (loading_screen != null) loading_screen.setVisibility(View.GONE);
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_internet_connection_problem), Toast.LENGTH_LONG).show();
    }
}
