/*
 * Delayed retry step that calls the screen's loadAgendaInfo, which repeats both the cache read and
 * the network request.
 */
package com.zendalix.enjoin.view.eventdetail;

final class RetryRunnable implements Runnable {

    final RetryClickListener clickListener;

    RetryRunnable(RetryClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    final public void run() {
        clickListener.callback.screen.loadAgendaInfo();
    }
}
