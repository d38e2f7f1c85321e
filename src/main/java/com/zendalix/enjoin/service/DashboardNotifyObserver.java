package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.EventDashboardItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Ends the dashboard flow for one event notification. Whether the loading stream completes or
 * fails, it posts a notification for the service's current message, with this dashboard item
 * supplying the action buttons.
 */
final class DashboardNotifyObserver implements Observer {
    final GcmIntentService gcmService;
    final EventDashboardItem dashboardItem;
    DashboardNotifyObserver(GcmIntentService gcmService, EventDashboardItem dashboardItem){
        this.gcmService = gcmService;
        this.dashboardItem = dashboardItem;
    }
    @Override
    public final void onSubscribe(Disposable d) {

    }

    @Override
    public final void onNext(Object data) {
        EventDashboardItem item = (EventDashboardItem) data;
    }

    @Override
    public final void onError(Throwable t) {
        //show notification
        gcmService.showNotification(gcmService.n, dashboardItem);

    }

    /**
     * Uses the picture layout when at least one of the service's cover or logo bitmaps is set, and
     * the plain event notification otherwise.
     */
    @Override
    public final void onComplete() {
        //show notification
        if (gcmService.logoBm != null || gcmService.coverBm != null) {
            GcmIntentService.showEventNotification(gcmService,gcmService.n, gcmService.coverBm,gcmService.logoBm, dashboardItem);
        } else {
            gcmService.showNotification(gcmService.n, dashboardItem);
        }

    }
}
