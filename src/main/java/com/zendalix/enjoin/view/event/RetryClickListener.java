/*
 * Retry action for EventInfoObserver's empty state: it shows the fragment's loading screen, then
 * after 800 ms clears dataLoaded and calls fetchEvent again.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;
import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
    final EventInfoObserver observer;
    RetryClickListener(EventInfoObserver eventInfoObserver) {
        this.observer = eventInfoObserver;
    }

    @Override
    public final void onClick(View view) {
        observer.fragment.loadingScreen.setVisibility(View.VISIBLE);
        // The Handler posts to the clicking thread's looper. The fragment's fields are read when
        // the Runnable runs, not when the button is clicked.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                observer.fragment.dataLoaded = false;
                observer.fragment.fetchEvent(observer.fragment.eventId);
            }
        };
        handler.postDelayed(r, 800);
    }
}
