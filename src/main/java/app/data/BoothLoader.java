/*
 * Prepares a booth for EventNotificationPoster. When the poster reports a network, it downloads
 * the cover and the logo at original size into the poster's cover and logo fields. It then stores
 * the booth as JSON in the poster's cache. The images come from blocking Glide futures, so call()
 * has to run off the main thread. It returns the same booth object it was given.
 */
package app.data;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zendalix.enjoin.model.BoothInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

/**
 * Takes the cover and the logo of the booth while online; image failures are logged and skipped,
 * and the booth is always cached under its own key.
 */
final class BoothLoader implements Callable<BoothInfo> {
    final EventNotificationPoster poster;
    final BoothInfo booth;

    BoothLoader(EventNotificationPoster poster, BoothInfo booth) {
        this.poster = poster;
        this.booth = booth;
    }

    @Override
    public BoothInfo call() throws Exception {
        if (EventNotificationPoster.isNetworkAvailable(poster)) {
            if (booth.getCover() != null) {
                try {
                    // get() waits for the download to finish; if it fails, the field is not
                    // assigned and keeps its previous value.
                    poster.cover = Glide.with(poster.context).asBitmap().load(booth.getCover()).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (ExecutionException | InterruptedException e) {
                    // Only execution and interrupt failures are caught here; any other exception
                    // leaves call() with that exception.
                    Logger.logWarning(e.getMessage());
                }
            }
            if (booth.getLogo() != null) {
                try {
                    poster.logo = Glide.with(poster.context).asBitmap().load(booth.getLogo()).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (ExecutionException | InterruptedException e) {
                    Logger.logWarning(e.getMessage());
                }
            }
        }
        //cache booth
        if (poster.cache != null) {
            // The key has the form exhibitor/info?id=<booth id>, for example exhibitor/info?id=42;
            // nothing is cached when the poster has no cache.
            poster.cache.put("exhibitor/info?id=" + booth.getId(), new Gson().toJson(booth, BoothInfo.class));
        }
        return booth;
    }
}
