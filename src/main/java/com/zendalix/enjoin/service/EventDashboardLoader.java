/*
 * Loads an event dashboard item's cover and logo images into the service's coverBm and logoBm
 * fields when the server is reachable. It then stores the item as JSON in the service's data cache
 * and returns it. call() blocks while each image downloads in turn. Observers later read the two
 * shared fields to decide how the notification looks.
 */
package com.zendalix.enjoin.service;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

final class EventDashboardLoader implements Callable {
    final GcmIntentService service;
    final EventDashboardItem item;

    EventDashboardLoader(GcmIntentService service, EventDashboardItem item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public final Object call() throws Exception {
        // The reachability check gates only the image downloads; caching and the return still
        // happen offline.
        if (GcmIntentService.isServerReachable(this.service)) {
            if (this.item.getCover() != null) {
                try {
                    GcmIntentService service = this.service;
                    RequestBuilder<Bitmap> builder = Glide.with(service).asBitmap();
                    builder.load(this.item.getCover());
                    // get() blocks this thread until the bitmap is ready; a failure leaves
                    // coverBm as it was.
                    service.coverBm = builder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log(e.getMessage());
                }
            }
            // Unlike the agenda loader, the logo comes straight from the item, with no booth
            // lookup.
            if (this.item.getLogo() != null) {
                try {
                    GcmIntentService service = this.service;
                    RequestBuilder<Bitmap> builder = Glide.with(service).asBitmap();
                    builder.load(this.item.getLogo());
                    // A failed logo load leaves logoBm unchanged, so an earlier value can remain.
                    service.logoBm = builder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log(e.getMessage());
                }
            }
        }
        Gson gson = new Gson();
        // Cache the item as JSON under its API path
        if (this.service.dataCache != null) {
            // Example: id 7 gives the key "event/dashboard?id=7". The write is skipped when
            // dataCache is null.
            this.service.dataCache.put("event/dashboard?id=" + this.item.getId(), gson.toJson(this.item, EventDashboardItem.class));
        }
        return this.item;
    }
}
