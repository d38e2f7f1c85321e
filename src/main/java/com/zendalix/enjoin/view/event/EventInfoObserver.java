/*
 * Fills EventInfoFragment from the event info stream, or shows its empty view with a retry action.
 * onNext stores the EventInfo on the fragment and binds it. A null value, or an error, shows the
 * empty view and wires the retry button to show loading again and refetch after 800 ms.
 * onSubscribe keeps nothing, so the subscription cannot be disposed through this class.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;
import android.view.View;

import com.zendalix.enjoin.model.EventInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class EventInfoObserver implements Observer {
    final EventInfoFragment fragment;
    EventInfoObserver(EventInfoFragment eventInfoFragment) {
        this.fragment = eventInfoFragment;
    }

    @Override
    public final void onComplete() {
        fragment.loadingScreen.setVisibility(View.GONE);
    }

    @Override
    public final void onError(Throwable throwable) {
        // onError hides the loading screen itself, because after an error onComplete is not
        // delivered.
        fragment.loadingScreen.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.VISIBLE);
        fragment.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                fragment.loadingScreen.setVisibility(View.VISIBLE);
                // The Handler uses the looper of the thread handling the click, so the refetch
                // runs on that same thread.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        fragment.dataLoaded = false;
                        fragment.fetchEvent(fragment.eventId);
                    }
                };
                // The 800 ms delay leaves the loading screen visible before dataLoaded is cleared
                // and fetchEvent runs with the fragment's eventId.
                handler.postDelayed(r, 800);
            }
        });
    }

    @Override
    public final void onNext(Object o) {
        // The cast is unchecked because the Observer is raw. An item of another type throws
        // ClassCastException here.
        EventInfo eventInfo = (EventInfo) o;
        if (eventInfo != null) {
            fragment.eventInfo = eventInfo;
            EventInfoFragment.bindEventInfo(fragment, eventInfo);
            return;
        }
        fragment.emptyView.setVisibility(View.VISIBLE);
        // This gives the same delayed retry as the onError path, through RetryClickListener.
        fragment.retryButton.setOnClickListener(new RetryClickListener(this));
    }

    @Override
    public final void onSubscribe(Disposable disposable) {

    }
}
