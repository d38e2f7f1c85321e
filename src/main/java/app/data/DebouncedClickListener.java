/*
 * Click listener that drops any click arriving within 600 ms of the previous click and forwards
 * all other clicks to onDebouncedClick.
 */
package app.data;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;
    private long mLastClickTime;

    public abstract void onDebouncedClick();

    @Override
    public final void onClick(View clickedView) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The timestamp updates even for dropped clicks. Clicks every 500 ms keep being suppressed
        // until a gap longer than 600 ms occurs. The first click always passes, because
        // mLastClickTime starts at 0.
        mLastClickTime = currentClickTime;

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        onDebouncedClick();
    }
}
