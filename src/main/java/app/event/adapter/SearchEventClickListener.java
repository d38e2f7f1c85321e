/*
 * Click listener that opens the event screen for the owning adapter's event, tagged with the
 * search-event source string.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.event.EventScreen;

final class SearchEventClickListener implements View.OnClickListener {
    final TicketAdapter owner;

    SearchEventClickListener(TicketAdapter ticketAdapter) {
        this.owner = ticketAdapter;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view's context starts the screen, so the owner is used only for its event
        // field.
        Intent intent = new Intent(view.getContext(), EventScreen.class);
        intent.putExtra("OpenEventFrom", view.getContext().getString(R.string.source_search_event));
        intent.putExtra("obj", this.owner.event);
        view.getContext().startActivity(intent);
    }
}
