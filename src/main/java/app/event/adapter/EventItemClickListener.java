/*
 * Opens the event screen for a tapped saved-event row. It maps the holder's current adapter
 * position back to an index in the adapter's event list, then starts the activity from the
 * adapter's context with the source label and the event as extras.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.event.EventScreen;

import java.util.List;

final class EventItemClickListener implements View.OnClickListener {
    final UpcomingEventsAdapter adapter;
    final UpcomingEventsAdapter.EventViewHolder holder;

    EventItemClickListener(final UpcomingEventsAdapter adapter, final UpcomingEventsAdapter.EventViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int p = holder.getAdapterPosition();
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder is no longer
        // bound, so a tap during removal or layout is ignored.
        if (p != -1) {
            if (adapter.events.size() > 0) {
                List list = adapter.events;
                // The first three rows are two headers and the ticket pager, so row 3 is event 0.
                // For example, position 5 reads events.get(2).
                EventListItem event = (EventListItem) list.get(p - 3);
                Intent i = new Intent(adapter.context, EventScreen.class);
                String EventFrom = adapter.context.getString(R.string.source_my_events_upcoming);
                i.putExtra("OpenEventFrom", EventFrom);
                i.putExtra("obj", event);
                // The adapter keeps a plain Context rather than an Activity, and starting an
                // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                adapter.context.startActivity(i);
            }
        }
    }
}
