/*
 * Handles the retry button: it shows the loading overlay at once, then after 800 ms runs
 * RetryRunnable, which reloads the agenda through the callback's screen.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.os.Handler;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final AgendaInfoCallback callback;

    RetryClickListener(AgendaInfoCallback callback){
        this.callback = callback;
    }

    @Override
    final public void onClick(View view) {
        callback.screen.loadingScreen.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        handler.postDelayed(new RetryRunnable(this), 800);
    }
}
