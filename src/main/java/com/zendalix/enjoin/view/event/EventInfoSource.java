/*
 * Emits an event's info, reading from the cache first. If the fragment's dataCache entry
 * "event/info?id=<eventListItem id>" has expired, the source fetches from the event API on the io
 * scheduler. It writes each received value into the cache as JSON and forwards it. Completion and
 * errors are passed through. Otherwise it emits the cached copy and completes at once.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final class EventInfoSource implements io.reactivex.ObservableOnSubscribe<EventInfo> {
    // Fields

    final EventDashboardFragment fragment;
    final String eventId;

    // Constructors

    EventInfoSource(EventDashboardFragment eventDashboardFragment, String eventId) {
        this.fragment = eventDashboardFragment;
        this.eventId = eventId;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter<EventInfo> emitter) throws Exception {
        // The cache key uses the id of the fragment's eventListItem. The network request below
        // uses the eventId given to the constructor.
        if (this.fragment.dataCache.isExpired(
                new StringBuilder("event/info?id=").append(this.fragment.eventListItem.getId()).toString())) {
            // subscribeOn(io) moves the request off the subscribing thread. The emitter is then
            // called from that io thread.
            app.data.AppHelpers.eventApi(this.fragment.getActivity())
                    .getEventInfoObservable(this.eventId).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<EventInfo>() {
                        @Override
                        public void onComplete() {
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Throwable th) {
                            emitter.onError(th);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(EventInfo eventInfo) {
                            Gson gson = new Gson();
                            // Each value is cached before it is emitted. A later subscription
                            // before expiry then takes the cached branch.
                            EventInfoSource.this.fragment.dataCache.put(
                                    new StringBuilder("event/info?id=")
                                            .append(EventInfoSource.this.fragment.eventListItem.getId()).toString(),
                                    gson.toJson(eventInfo, EventInfo.class));
                            emitter.onNext(eventInfo);
                        }
                    });
        } else {
            // The cached branch runs synchronously on the subscribing thread. Gson turns the
            // stored JSON back into EventInfo via the anonymous TypeToken.
            emitter.onNext(new Gson().fromJson(this.fragment.dataCache.get(
                    new StringBuilder("event/info?id=").append(this.fragment.eventListItem.getId()).toString()),
                    new TypeToken<EventInfo>() {
                    }.getType()));
            emitter.onComplete();
        }
    }
}
