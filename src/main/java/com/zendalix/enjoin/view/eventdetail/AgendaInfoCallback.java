/*
 * Handles the event API response for the agenda detail screen by writing directly into that
 * screen's package-visible fields. A non-null body becomes the screen's agenda, is shown through
 * populateViews, is cached as JSON under the key that loadAgendaInfo reads, and is reported to
 * analytics. Error responses, null bodies and transport failures show the empty view with a retry
 * button only when no agenda is shown yet. Otherwise cached data stays on screen and only the
 * loading overlay is hidden.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.AgendaInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class AgendaInfoCallback extends ApiCallback<AgendaInfo> {

    final AgendaDetailScreen screen;

    AgendaInfoCallback(AgendaDetailScreen screen, Activity activity) {
        super(activity);

        this.screen = screen;
    }

    @Override
    final public void onApiError(Response<AgendaInfo> response) {
        if(screen.agenda == null){
            //Screen is empty
            screen.emptyView.setVisibility(View.VISIBLE);

            Button retryButton = screen.emptyView.findViewById(R.id.event_empty_retry_button);
            // The retry listener keeps this callback only to reach the screen through it.
            retryButton.setOnClickListener(new RetryClickListener(this));
        }

        screen.loadingScreen.setVisibility(View.GONE);
    }

    @Override
    final public void onApiSuccess(Response<AgendaInfo> response) {
        // The body can be null on some responses; that case is handled like an error response.
        AgendaInfo body = response.body();
        if(body == null){
            onApiError(response);
            return;
        }
        screen.agenda = body;

        AgendaDetailScreen.populateViews(screen);

        screen.loadingScreen.setVisibility(View.GONE);
        screen.emptyView.setVisibility(View.GONE);

        //Cache the result
        if(screen.responseCache != null){
            Gson gson = new Gson();
            screen.responseCache.put("agenda/info?id=" + screen.agendaId, gson.toJson(screen.agenda, AgendaInfo.class));
        }

        //Send analytics event
        if(Analytics.isEnabled(screen.getString(R.string.event_view_agenda_detail))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(screen.getString(R.string.param_source), screen.openFrom);
                properties.put(screen.getString(R.string.param_event), screen.eventName);
                properties.put(screen.getString(R.string.param_agenda), screen.agenda.getName());

                screen.analytics.track(screen.getString(R.string.event_view_agenda_detail), properties);
            } catch (JSONException e) {
                Logger.logError("Unable to add properties to JSONObject", e);
            }
        }
    }

    @Override
    final public void onFailure(Call<AgendaInfo> call, Throwable t) {
        if(screen.agenda == null) {
            //Screen is empty
            screen.emptyView.setVisibility(View.VISIBLE);

            Button retryButton = screen.emptyView.findViewById(R.id.event_empty_retry_button);
            retryButton.setOnClickListener(new RetryClickListener(this));
        }

        screen.loadingScreen.setVisibility(View.GONE);
    }
}
