/*
 * Reports a tap on an event row to onItemClickListener with the view, position and event, dropping
 * taps whose adapter position is negative or not below the events count.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class EventsMapClickListener implements View.OnClickListener {
	final EventsMapAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	EventsMapClickListener(EventsMapAdapter adapter, RecyclerView.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position <= -1 || adapter.events.size() <= position) {
			return;
		} else {
			adapter.onItemClickListener.onClick(view,position,adapter.events.get(position));
		}
	}

}
