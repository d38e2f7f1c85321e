/*
 * Retries the booth load after a cache read came back empty: it shows the loading screen, then
 * reloads 800 ms later.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zendalix.enjoin.R;

final class EmptyRetryClickListener implements View.OnClickListener {

    final EventBoothObserver observer;

    @Override
    public void onClick( View v) {
        ((LinearLayout) observer.fragment.rootView.findViewById(R.id.loading_screen)).setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true skips the fresh-cache shortcut in loadBooths, so a network request
                // is made.
                observer.fragment.loadBooths(true);
            }
        }, 800L);
    }


    EmptyRetryClickListener(EventBoothObserver observer) {
        this.observer = observer;
    }

}
