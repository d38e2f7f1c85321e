/*
 * Handles a tap on the empty-ticket button by posting a sticky SavedEventSuccess on the default
 * EventBus, then hides the tapped view.
 */
package app.event.adapter;

import android.view.View;

import com.zendalix.enjoin.model.SavedEventSuccess;

import org.greenrobot.eventbus.EventBus;

final class EmptyTicketClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        EventBus.getDefault().postSticky(new SavedEventSuccess());
        v.setVisibility(View.GONE);
    }
}
