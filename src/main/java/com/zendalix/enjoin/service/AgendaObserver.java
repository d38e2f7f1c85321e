package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.AgendaInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Picks the notification style once loading ends, from whichever bitmaps were set.
 */
final class AgendaObserver implements Observer {
    final GcmIntentService service;

    AgendaObserver(GcmIntentService service, AgendaInfo agendaInfo) {
        this.service = service;
    }

    @Override
    public final void onComplete() {
        // With neither bitmap, falls back to the plain notification.
        if (this.service.logoBitmap == null && this.service.coverBitmap == null) {
            GcmIntentService service = this.service;
            service.showNotification(service.notificationInfo, null);
            return;
        }
        GcmIntentService service = this.service;
        GcmIntentService.showEventNotification(service, service.notificationInfo, service.coverBitmap, service.logoBitmap, null);
    }

    @Override
    public final void onError(Throwable th) {
        GcmIntentService service = this.service;
        service.showNotification(service.notificationInfo, null);
    }

    @Override
    public final void onNext(Object obj) {
        AgendaInfo agendainfo = (AgendaInfo) obj;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }
}
