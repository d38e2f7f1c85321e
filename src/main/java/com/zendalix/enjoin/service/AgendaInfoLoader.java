/*
 * Downloads an agenda item's cover and its booth's logo as full-size bitmaps when the server is
 * reachable, caches the item as JSON, and returns it. The bitmaps go into the service's shared
 * coverBm and logoBm fields rather than the return value. The observer classes read those fields
 * to choose a notification layout. call() loads the two images one after another, blocking on
 * each.
 */
package com.zendalix.enjoin.service;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.model.AgendaInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

final class AgendaInfoLoader implements Callable {
    final GcmIntentService service;
    final AgendaInfo info;

    AgendaInfoLoader(GcmIntentService service, AgendaInfo info) {
        this.service = service;
        this.info = info;
    }

    @Override
    public final Object call() throws Exception {
        // When offline, no images are fetched, but the item is still cached and returned below.
        if (GcmIntentService.isServerReachable(this.service)) {
            if (this.info.getCover() != null) {
                try {
                    GcmIntentService service = this.service;
                    RequestBuilder<Bitmap> builder = Glide.with(service).asBitmap();
                    builder.load(this.info.getCover());
                    // SIZE_ORIGINAL keeps the source dimensions, and get() waits for decoding; if
                    // it fails, coverBm keeps its earlier value.
                    service.coverBm = builder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log(e.getMessage());
                }
            }
            // Both the booth and its logo must be present, so an item without a booth skips the
            // logo fetch.
            if (this.info.getBooth() != null && this.info.getBooth().getLogo() != null) {
                try {
                    GcmIntentService service = this.service;
                    RequestBuilder<Bitmap> builder = Glide.with(service).asBitmap();
                    builder.load(this.info.getBooth().getLogo());
                    service.logoBm = builder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log(e.getMessage());
                }
            }
        }
        Gson gson = new Gson();
        // Cache the info as JSON under its API path
        if (this.service.dataCache != null) {
            // Example: id 42 is stored under "agenda/info?id=42". No write happens when dataCache
            // is null.
            this.service.dataCache.put("agenda/info?id=" + this.info.getId(), gson.toJson(this.info, AgendaInfo.class));
        }
        return this.info;
    }
}
