/*
 * Opens TicketScreen for the ticket at a fixed position. The context and ticket list are reached
 * through the TicketPagerAdapter's eventsAdapter. The ticket is passed as a Parcelable extra along
 * with a true "tickettail" flag.
 */
package app.event.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.zendalix.enjoin.view.core.TicketScreen;

final class TicketClickListener implements View.OnClickListener {

    final UpcomingEventsAdapter.TicketPagerAdapter outer;
    /**
     * The position is fixed when the listener is created, unlike the holder-based listeners that
     * resolve it at tap time.
     */
    final int position;

    TicketClickListener(UpcomingEventsAdapter.TicketPagerAdapter outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(outer.eventsAdapter.context, TicketScreen.class);

        // The ticket element must implement Parcelable, or this cast throws.
        Parcelable ticket = (Parcelable) outer.eventsAdapter.tickets.get(position);

        intent.putExtra("obj", ticket);
        intent.putExtra("tickettail", true);

        // Needed so startActivity also works when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        outer.eventsAdapter.context.startActivity(intent);
    }
}
