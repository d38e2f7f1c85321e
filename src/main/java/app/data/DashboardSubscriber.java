/*
 * Completes the dashboard path of EventNotificationPoster: once DashboardLoader finishes, it posts
 * the notification with the dashboard attached, so addActions can add the survey and share
 * buttons. On error, or when neither bitmap was loaded, it uses the text-only variant; otherwise
 * it uses the picture-based builder.
 */
package app.data;

import com.zendalix.enjoin.model.EventDashboardItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class DashboardSubscriber implements Observer<EventDashboardItem> {
    final EventNotificationPoster poster;
    /**
     * Kept so that both outcomes pass the dashboard on to addActions.
     */
    final EventDashboardItem dashboard;

    DashboardSubscriber(EventNotificationPoster poster, EventDashboardItem dashboard) {
        this.poster = poster;
        this.dashboard = dashboard;
    }

    @Override
    public void onSubscribe(Disposable d) {/*do nothing*/}

    @Override
    public void onNext(EventDashboardItem loaded) {/*do nothing*/}

    @Override
    public void onError(Throwable t) {
        poster.showEventNotification(poster.info, this.dashboard);
    }

    @Override
    public void onComplete() {
        if (poster.logo == null && poster.cover == null) {
            poster.showEventNotification(poster.info, this.dashboard);
        } else {
            EventNotificationPoster.buildEventNotification(poster, poster.info, poster.cover, poster.logo, this.dashboard);
        }
    }
}
