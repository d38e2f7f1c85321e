package app.event.adapter;

import android.view.View;

import com.zendalix.enjoin.model.SavedEventSuccess;

/**
 * Posts a saved-event success message and hides the tapped button.
 */
final class EmptyTicketClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        x7.c_2.b().i(new SavedEventSuccess());
        v.setVisibility(View.GONE);
    }
}
