/*
 * Shows a notification when a booth load finishes, choosing the layout from the service's cover
 * and logo bitmaps. When neither bitmap is set, it uses the plain notification. Otherwise it uses
 * the event notification.
 */
package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.BoothInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class BoothInfoObserver implements Observer {
    final GcmIntentService service;

    BoothInfoObserver(GcmIntentService service, BoothInfo boothInfo) {
        this.service = service;
    }

    @Override
    public final void onComplete() {
        // If only one bitmap is present, the event path still runs and receives the missing one as
        // null.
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
        // On error the plain notification is shown, even if a bitmap was already fetched.
        GcmIntentService service = this.service;
        service.showNotification(service.n, null);
    }

    @Override
    public final void onNext(Object obj) {
        BoothInfo boothinfo = (BoothInfo) obj;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }
}
