/*
 * Runs on a background thread to fetch an agenda's cover and its booth's logo as full-size
 * bitmaps, then caches the agenda as JSON. The bitmaps are not returned: they are written to the
 * shared EventNotificationPoster fields cover and logo. EventNotificationPoster wraps this
 * callable in Observable.fromCallable on the io scheduler with an AgendaSubscriber. That
 * subscriber reads the same two fields in onComplete to choose the notification layout, so they
 * must be set before call returns.
 */
package app.data;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.zendalix.enjoin.model.AgendaInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import logging.Logger;

final class AgendaLoader implements Callable<AgendaInfo> {
    /**
     * Poster whose context, cache, cover and logo fields this loader reads and writes.
     */
    final EventNotificationPoster poster;
    final AgendaInfo agenda;

    AgendaLoader(EventNotificationPoster poster, AgendaInfo agenda) {
        this.poster = poster;
        this.agenda = agenda;
    }

    @Override
    public AgendaInfo call() throws Exception {
        // Images are fetched only when a request to the app URL returns HTTP 200; otherwise both
        // bitmaps stay as they were and only the caching step runs.
        if (EventNotificationPoster.isNetworkAvailable(poster)) {
            if (agenda.getCover() != null) {
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(poster.context).asBitmap();
                            requestBuilder.load(agenda.getCover());
                    // get() blocks this worker thread until Glide delivers the decoded bitmap at
                    // its original size.
                    poster.cover = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                } catch (ExecutionException | InterruptedException e) {
                    // A failed or interrupted load is only logged and leaves poster.cover
                    // unchanged, so the subscriber can still fall back to the logo or to the
                    // text-only notification.
                    Logger.logWarning(e.getMessage());
                }
            }
            // Both the booth and its logo must be non-null; an agenda without a booth gets no
            // logo.
            if (agenda.getBooth() != null && agenda.getBooth().getLogo() != null) {
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(poster.context).asBitmap();
                            requestBuilder.load(agenda.getBooth().getLogo());
                    poster.logo = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                } catch (ExecutionException | InterruptedException e) {
                    Logger.logWarning(e.getMessage());
                }
            }
        }
        //cache agenda
        Gson gson = new Gson();
        if (poster.cache != null) {
            // Example: agenda id 42 is stored under agenda/info?id=42. A null cache skips caching.
            poster.cache.put("agenda/info?id=" + agenda.getId(),
                    gson.toJson(agenda, AgendaInfo.class));
        }
        // AgendaSubscriber.onNext ignores this value; the results reach the notification through
        // the poster fields.
        return agenda;
    }
}
