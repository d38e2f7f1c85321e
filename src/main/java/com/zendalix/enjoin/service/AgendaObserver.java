/*
 * Turns the end of an agenda load into a notification from the bitmaps left on the service. With
 * no cover and no logo it shows the plain notification. Otherwise it shows the event layout.
 */
package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.AgendaInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class AgendaObserver implements Observer {
    final GcmIntentService service;

    AgendaObserver(GcmIntentService service, AgendaInfo agendaInfo) {
        this.service = service;
    }

    @Override
    public final void onComplete() {
        // The plain path runs only when both bitmaps are null; if only one exists, the other
        // reaches showEventNotification as null.
        if (this.service.logoBm == null && this.service.coverBm == null) {
            GcmIntentService service = this.service;
            service.showNotification(service.n, null);
            return;
        }
        GcmIntentService service = this.service;
        GcmIntentService.showEventNotification(service, service.n, service.coverBm, service.logoBm, null);
    }

    @Override
    public final void onError(Throwable th) {
        // Any failure falls back to the plain notification, whatever bitmaps may already be set.
        GcmIntentService service = this.service;
        service.showNotification(service.n, null);
    }

    @Override
    public final void onNext(Object obj) {
        AgendaInfo agendainfo = (AgendaInfo) obj;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }
}
