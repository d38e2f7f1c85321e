/*
 * Receives the event dashboard fetched for the current message and stores it as JSON in the
 * service's response cache; it shows nothing itself.
 */
package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class EventDashboardCallback implements Callback<EventDashboardItem> {

    final GcmIntentService gcmService;
    EventDashboardCallback(GcmIntentService gcmService) {
        this.gcmService = gcmService;
    }

    @Override
    public final void onResponse(Call<EventDashboardItem> call, Response<EventDashboardItem> response) {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            if (gcmService.dataCache != null)
                gcmService.dataCache.put("event/dashboard?id=" + gcmService.n.getEventId(), gson.toJson(response.body(), EventDashboardItem.class));
        }
    }

    @Override
    public final void onFailure(Call<EventDashboardItem> call, Throwable t) {

    }
}
