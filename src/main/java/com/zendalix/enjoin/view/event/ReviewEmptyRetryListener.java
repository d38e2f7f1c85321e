/*
 * Retry button for an empty review list. It shows the loading view and, after 800 ms, calls
 * loadReviews with the fragment's eventId, which uses the network or the cache depending on
 * expiry.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;
import android.view.View;

final class ReviewEmptyRetryListener implements View.OnClickListener {
    final EventReviewFragment.ReviewSubscriber subscriber;

    ReviewEmptyRetryListener(EventReviewFragment.ReviewSubscriber reviewSubscriber) {
        this.subscriber = reviewSubscriber;
    }

    @Override
    public final void onClick(View view) {
        this.subscriber.fragment.loadingView.setVisibility(View.VISIBLE);
        // new Handler() binds to the looper of the clicking thread, the main thread, so the reload
        // runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                subscriber.fragment.loadReviews(subscriber.fragment.eventId);
            }
        }, 800L);
    }
}
