/*
 * Retry button handler for an API error: it starts a new profile fetch and hides the retry panel
 * until that fetch reports back.
 */
package app.events;

import android.view.View;
import android.widget.LinearLayout;

final class RetryClickListener implements View.OnClickListener {
    final ProfileFragment.ProfileCallback callback;
    final LinearLayout layout;

    RetryClickListener(ProfileFragment.ProfileCallback callback, LinearLayout layout) {
        this.callback = callback;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        this.callback.fragment.loadProfile();
        // Hidden after the request is enqueued; a later error with an incomplete cache makes it
        // visible again.
        this.layout.setVisibility(View.GONE);
    }
}
