/*
 * Handles the response to a request sent from the event dashboard. On success it posts a sticky
 * SavedEventSuccess on the default EventBus and, if analytics tracking is enabled for that event,
 * records it with the dashboard source and the event name. It then calls refreshEvent on the
 * fragment and, 1500 ms later, runs a CheckInUiUpdater built from this callback. On an API error
 * or a network failure it closes the fragment's card status dialog, provided the fragment is
 * attached and its activity is not finishing.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.SavedEventSuccess;

import app.data.ApiCallback;
import logging.Logger;
import analytics.Analytics;
import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class EventDashboardCallback extends ApiCallback<ResponseBody> {

    final EventDashboardFragment fragment;

    EventDashboardCallback(EventDashboardFragment fragment, FragmentActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final void onApiSuccess(Response<ResponseBody> response) {
        // A sticky post keeps the latest event, so subscribers that register after this call still
        // receive it.
        EventBus.getDefault().postSticky(new SavedEventSuccess());
        // The isAdded check runs before any getString call, because Fragment.getString throws when
        // the fragment is detached.
        if(fragment.isAdded() && Analytics.isEnabled(fragment.getString(R.string.event_going_event))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(fragment.getString(R.string.param_source), fragment.getString(R.string.source_dashboard));
                // The event name is added only when the list item and its name are non-null, so
                // the properties may hold only the source.
                if(fragment.eventListItem != null && fragment.eventListItem.getName() != null) properties.put(fragment.getString(R.string.param_event), fragment.eventListItem.getName());
                Analytics.getInstance(fragment.getActivity()).track(fragment.getString(R.string.event_going_event), properties);
            } catch (JSONException e) {
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
        fragment.refreshEvent();
        // The Handler is bound to the Looper of the thread that calls onApiSuccess.
        Handler handler = new Handler();

        Runnable delayRefreshPage = new Runnable(){
            public void run() {
                new CheckInUiUpdater(EventDashboardCallback.this).run();
            }};

        handler.postDelayed(delayRefreshPage, 1500);
    }

    @Override
    public final void onApiError(Response<ResponseBody> response) {
        // All three conditions must hold before the dialog is dismissed; if any fails, the dialog
        // is left as it is.
        if(fragment.isAdded() && !fragment.getActivity().isFinishing() && fragment.cardStatusDialog != null) fragment.cardStatusDialog.dismiss();
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        if(fragment.isAdded() && !fragment.getActivity().isFinishing() && fragment.cardStatusDialog != null) fragment.cardStatusDialog.dismiss();
    }
}
