/*
 * Runs once per booth on an RxJava io thread. If the app server answers, it downloads the booth's
 * cover and logo images through Glide at full size into the service's coverBm and logoBm fields.
 * It then caches the booth as JSON and returns it to the subscribed observer. Each bitmap field is
 * written only on a successful download, so after a failure it keeps whatever value the service
 * already held.
 */
package com.zendalix.enjoin.service;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zendalix.enjoin.model.BoothInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

final class BoothCacheTask implements Callable {

    final GcmIntentService gcmService;
    final BoothInfo booth;
    BoothCacheTask(GcmIntentService gcmService, BoothInfo booth) {
        this.gcmService = gcmService;
        this.booth = booth;
    }

    @Override
    public final Object call() throws Exception {
        // The image loads are skipped when the reachability probe fails, but the booth is still
        // cached and returned.
        if (GcmIntentService.isServerReachable(gcmService)) {
            if (booth.getCover() != null) {
                try {
                    // get() blocks this worker thread until Glide finishes, so the task must not
                    // run on the main thread; a failure is only logged.
                    gcmService.coverBm = Glide.with(gcmService)
                            .asBitmap()
                            .load(booth.getCover())
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (ExecutionException | InterruptedException e) {
                    Logger.warn(e.getMessage());
                }
            }
            if (booth.getLogo() != null) {

                try {
                    gcmService.logoBm = Glide.with(gcmService)
                            .asBitmap()
                            .load(booth.getLogo())
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                } catch (ExecutionException | InterruptedException e) {
                    Logger.warn(e.getMessage());
                }
            }
        }

        Gson gson = new Gson();
        // The key pairs the exhibitor info path with the booth id, so id 42 gives
        // "exhibitor/info?id=42".
        if (gcmService.dataCache != null)
            gcmService.dataCache.put("exhibitor/info?id=" + booth.getId(), gson.toJson(booth, BoothInfo.class));

        return booth;
    }
}
