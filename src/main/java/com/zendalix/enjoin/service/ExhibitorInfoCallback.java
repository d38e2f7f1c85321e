package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.BoothInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Continues the booth flow once the details arrive. An HTTP error or a network failure falls back
 * to a plain notification.
 */
final class ExhibitorInfoCallback implements Callback<BoothInfo> {

    final GcmIntentService gcmService;
    ExhibitorInfoCallback(GcmIntentService gcmService) {
        this.gcmService = gcmService;
    }

    @Override
    public final void onResponse(Call<BoothInfo> call, Response<BoothInfo> response) {
        if (response.isSuccessful()) {
            GcmIntentService.loadBooth(gcmService,response.body());
        } else {
            // A network failure calls onFailure, which shows the same plain notification.
            gcmService.showNotification(gcmService.n, null);
        }
    }

    @Override
    public final void onFailure(Call<BoothInfo> call, Throwable t) {
        gcmService.showNotification(gcmService.n, null);
    }
}
