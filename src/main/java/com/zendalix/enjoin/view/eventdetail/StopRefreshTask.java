/*
 * Runnable posted by loadQuestions to stop the question fragment's swipe-refresh spinner on its
 * view's queue.
 */
package com.zendalix.enjoin.view.eventdetail;

final class StopRefreshTask implements Runnable {
    final AskQuestionFragment fragment;

    StopRefreshTask(AskQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
