/*
 * Refreshes the list adapter of the observer's fragment, then hides that fragment's loading
 * screen; it changes views, so it must run on the UI thread.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;
import android.widget.LinearLayout;

final class HideLoadingScreenRunnable implements Runnable {

    final EventBoothObserver outer;

    HideLoadingScreenRunnable(EventBoothObserver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.fragment.adapter.notifyDataSetChanged();
        LinearLayout loadingProgress = (LinearLayout) outer.fragment.rootView.findViewById(com.zendalix.enjoin.R.id.loading_screen);
        loadingProgress.setVisibility(View.GONE);
    }
}
