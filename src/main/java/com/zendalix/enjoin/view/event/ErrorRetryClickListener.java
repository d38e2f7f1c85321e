/*
 * Retries the booth load after a cache read failed: it shows the loading screen, then 800 ms later
 * runs RetryLoadRunnable, which forces a reload on the same fragment.
 */
package com.zendalix.enjoin.view.event;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zendalix.enjoin.R;

final class ErrorRetryClickListener implements View.OnClickListener {

    final EventBoothObserver observer;

    @Override
    public void onClick( View v) {
        ((LinearLayout) observer.fragment.rootView.findViewById(R.id.loading_screen)).setVisibility(View.VISIBLE);
        new Handler().postDelayed(new RetryLoadRunnable(this), 800L);
    }

    ErrorRetryClickListener(EventBoothObserver observer) {
        this.observer = observer;
    }

}
