/*
 * Background task that downloads a dashboard's cover and logo into the shared
 * EventNotificationPoster fields, then caches the dashboard JSON. It works like AgendaLoader,
 * except that the logo comes straight from the dashboard. The cache key is event/dashboard?id=
 * followed by the dashboard id, the same key format postNotification reads when it falls back to
 * cached data. DashboardSubscriber reads the bitmaps after call completes.
 */
package app.data;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

final class DashboardLoader implements Callable<EventDashboardItem> {
    final EventNotificationPoster poster;
    final EventDashboardItem dashboard;

    DashboardLoader(EventNotificationPoster poster, EventDashboardItem dashboard) {
        this.poster = poster;
        this.dashboard = dashboard;
    }

    @Override
    public EventDashboardItem call() throws Exception {
        // isNetworkAvailable opens a blocking connection; every shown caller runs this loader on
        // the io scheduler. A non-200 result skips both downloads.
        if (EventNotificationPoster.isNetworkAvailable(poster)) {
            if (dashboard.getCover() != null) {
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(poster.context).asBitmap();
                    requestBuilder.load(dashboard.getCover());
                    // SIZE_ORIGINAL requests the original image size, and get() blocks until the
                    // image has loaded.
                    poster.cover = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                } catch (ExecutionException | InterruptedException e) {
                    // The failure is logged and swallowed, so a missing cover never fails the
                    // Observable and onComplete still fires.
                    Logger.logWarning(e.getMessage());
                }
            }
            // The logo is read directly from the dashboard, with no booth lookup as in
            // AgendaLoader.
            if (dashboard.getLogo() != null) {
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(poster.context).asBitmap();
                    requestBuilder.load(dashboard.getLogo());
                    poster.logo = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                } catch (ExecutionException | InterruptedException e) {
                    Logger.logWarning(e.getMessage());
                }
            }
        }
        //cache dashboard
        Gson gson = new Gson();
        if (poster.cache != null) {
            // Example: dashboard id abc is stored under event/dashboard?id=abc, the key format
            // postNotification builds from the event id.
            poster.cache.put("event/dashboard?id=" + dashboard.getId(),
                    gson.toJson(dashboard, EventDashboardItem.class));
        }
        return dashboard;
    }
}
