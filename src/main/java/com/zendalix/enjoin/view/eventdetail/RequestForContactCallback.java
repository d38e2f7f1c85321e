/*
 * Handles the response of a call made for RequestForContactScreen; the response body is never
 * read. Every outcome, API error, success or network failure, hides the screen's loading spinner
 * if the layout has one; success also tracks an analytics event with the event name and the
 * screen's eventTitle as the booth, then closes the screen.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.zendalix.enjoin.R;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiCallback;
import analytics.Analytics;
import logging.Logger;

final class RequestForContactCallback extends ApiCallback<ResponseBody> {
    final RequestForContactScreen screen;

    RequestForContactCallback(RequestForContactScreen requestForContactScreen, Activity activity) {
        super(activity);
        screen = requestForContactScreen;
    }

    @Override
    public final void onApiError(Response<ResponseBody> response) {
        // findViewById may return null, hence the check before hiding it.
        ProgressBar loadingView = (ProgressBar) screen.findViewById(R.id.request_for_layout_loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onApiSuccess(Response<ResponseBody> response) {
        ProgressBar loadingView = (ProgressBar) screen.findViewById(R.id.request_for_layout_loading);
        // Tracking happens before the spinner is hidden and the screen closes, while the screen's
        // strings and fields are still at hand.
        if (Analytics.isEnabled(screen.getString(R.string.event_request_for_contact))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(screen.getString(R.string.param_event), screen.eventName);
                properties.put(screen.getString(R.string.param_booth), screen.eventTitle);
                screen.analyticsManager.track(screen.getString(R.string.event_request_for_contact), properties);
            } catch (JSONException e) {
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Only success closes the screen; after an error or failure the user stays on it.
        screen.finish();
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        ProgressBar loadingView = (ProgressBar) screen.findViewById(R.id.request_for_layout_loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
