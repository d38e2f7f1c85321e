/*
 * Runnable that, when run, stops the swipe-refresh spinner of the given question fragment.
 */
package com.zendalix.enjoin.view.eventdetail;

final class StopRefreshAction implements Runnable {
    final AskQuestionFragment fragment;

    StopRefreshAction(AskQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
