/*
 * Hands a tap on a search result to the adapter's onItemClickListener with its position and event,
 * read at tap time so a recycled or moved holder still reports its current row.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class EventSearchResultClickListener implements View.OnClickListener {
	final EventSearchResultAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	EventSearchResultClickListener(EventSearchResultAdapter adapter, EventSearchResultAdapter.SearchResultViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			// A null events list, or a position at or past its size, means no callback.
			if (adapter.events != null && adapter.events.size() > position) {
				adapter.onItemClickListener.onClick(position,adapter.events.get(position));
			}
		}
	}
}
