/*
 * Observes the BoothLoader callable that EventNotificationPoster runs on the io scheduler, then
 * posts the event notification. On error it posts the plain text variant. On completion it uses
 * the picture-based builder if either cover or logo is set on the shared poster, and the plain
 * variant otherwise. A null dashboard is passed, so no actions are added.
 */
package app.data;

import com.zendalix.enjoin.model.BoothInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class BoothSubscriber implements Observer<BoothInfo> {
    final EventNotificationPoster poster;

    BoothSubscriber(EventNotificationPoster poster, BoothInfo booth) {
        this.poster = poster;
    }

    @Override
    public void onSubscribe(Disposable d) {
        //do nothing
    }

    @Override
    public void onNext(BoothInfo loaded) {
        //do nothing
    }

    @Override
    public void onError(Throwable t) {
        poster.showEventNotification(poster.info, null);
    }

    @Override
    public void onComplete() {
        if (poster.logo == null && poster.cover == null) {
            poster.showEventNotification(poster.info, null);
        } else {
            EventNotificationPoster.buildEventNotification(poster, poster.info, poster.cover, poster.logo, null);
        }
    }
}
