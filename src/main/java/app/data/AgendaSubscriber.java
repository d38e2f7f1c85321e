/*
 * Receives the outcome of an AgendaLoader run and posts the event notification. On error it posts
 * the plain text variant. On completion it uses the picture-based builder if the loader set a
 * cover or a logo on the shared poster, and the plain variant otherwise. No dashboard is passed,
 * so no survey or share actions are added.
 */
package app.data;

import com.zendalix.enjoin.model.AgendaInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class AgendaSubscriber implements Observer<AgendaInfo> {
    final EventNotificationPoster poster;

    AgendaSubscriber(EventNotificationPoster poster, AgendaInfo agenda) {
        this.poster = poster;
    }

    @Override
    public void onSubscribe(Disposable d) {
        //do nothing
    }

    @Override
    public void onNext(AgendaInfo loaded) {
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
