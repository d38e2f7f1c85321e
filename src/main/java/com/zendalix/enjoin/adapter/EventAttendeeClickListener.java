/*
 * Passes a tap on an attendee row to the adapter's itemClickListener as the view plus the holder's
 * current adapter position, dropping -1, which means the holder is not bound. Only the index is
 * passed, and no item is looked up here.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class EventAttendeeClickListener implements View.OnClickListener{
    final EventAttendeeListAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;

    EventAttendeeClickListener(EventAttendeeListAdapter adapter, EventAttendeeListAdapter.AttendeeViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int position = viewHolder.getAdapterPosition();
        if (position == -1) {
            return;
        } else {
            adapter.itemClickListener.onClick(view ,position);
        }
    }
}
