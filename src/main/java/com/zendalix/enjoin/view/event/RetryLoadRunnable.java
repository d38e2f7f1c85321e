/*
 * The delayed step of the error retry: it reaches the fragment through the listener and observer
 * and forces a network reload.
 */
package com.zendalix.enjoin.view.event;

final class RetryLoadRunnable implements Runnable {

    final ErrorRetryClickListener listener;

    @Override
    public void run() {
        listener.observer.fragment.loadBooths(true);
    }


    RetryLoadRunnable(ErrorRetryClickListener listener) {
        this.listener = listener;
    }


}
