package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.AgendaInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Continues the agenda flow, falling back to a plain notification on an HTTP error or a network
 * failure.
 */
final class AgendaInfoCallback implements Callback<AgendaInfo> {

    final GcmIntentService gcmService;
    AgendaInfoCallback(GcmIntentService gcmService) {
        this.gcmService = gcmService;
    }

    @Override
    public final void onResponse(Call<AgendaInfo> call, Response<AgendaInfo> response) {
        if (response.isSuccessful()) {

            GcmIntentService.loadAgenda(gcmService, response.body());
        } else {
            // A network failure calls onFailure, which shows the same plain notification.
            gcmService.showNotification(gcmService.n, null);
        }
    }

    @Override
    public final void onFailure(Call<AgendaInfo> call, Throwable t) {
        gcmService.showNotification(gcmService.n, null);
    }
}
