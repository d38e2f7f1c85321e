/*
 * Retry click handler that shows the agenda screen's loading view and reloads the agenda after 800
 * milliseconds.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.os.Handler;
import android.view.View;

final class LoadingClickListener implements View.OnClickListener {
    final AgendaDetailScreen.AgendaInfoCallback screenHolder;

    LoadingClickListener(AgendaDetailScreen.AgendaInfoCallback agendaInfoCallback) {
        screenHolder = agendaInfoCallback;
    }

    @Override
    public final void onClick(View view) {
        screenHolder.screen.loadingView.setVisibility(View.VISIBLE);
        // Handler() binds to the clicking thread's looper, the main thread, so loadAgenda runs
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                screenHolder.screen.loadAgenda();
            }
        }, 800);
    }
}
