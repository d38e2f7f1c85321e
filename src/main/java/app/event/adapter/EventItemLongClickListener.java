/*
 * On long press, records which saved event the row holds by storing its event index (adapter
 * position minus the three leading rows) in the adapter.
 */
package app.event.adapter;

import android.view.View;

final class EventItemLongClickListener implements View.OnLongClickListener {
    final UpcomingEventsAdapter adapter;
    final UpcomingEventsAdapter.EventViewHolder holder;

    EventItemLongClickListener(final UpcomingEventsAdapter adapter, final UpcomingEventsAdapter.EventViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.setContextPosition(holder.getAdapterPosition() - 3);
        // Returning false leaves the long press unconsumed, so the view still goes on to open its
        // context menu.
        return false;
    }
}
