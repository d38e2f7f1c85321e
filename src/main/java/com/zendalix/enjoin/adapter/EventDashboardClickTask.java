/*
 * Routes a debounced tap on a dashboard cell to one of three callbacks on
 * dashboardItemClickListener, chosen by the type fixed at construction: 2 for games, 1 for social,
 * 0 for common; any other type is ignored.
 */
package com.zendalix.enjoin.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DebouncedClickListener;

final class EventDashboardClickTask extends DebouncedClickListener {
	final EventDashboardAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;
	final int type;

	EventDashboardClickTask(EventDashboardAdapter adapter, EventDashboardAdapter.DashboardViewHolder viewHolder, int type) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
		this.type = type;
	}

	@Override
	public final void onDebouncedClick() {
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			if (type != 0) {
				if (type != 1) {
					if (type == 2) {
						adapter.dashboardItemClickListener.onGameItemClick(position);
					}
				} else {
					// Social and common indexes count from the first row after the games, so with
					// 3 games position 5 gives index 2; a null games list counts as 0.
					adapter.dashboardItemClickListener.onSocialItemClick(position - (adapter.games != null ? adapter.games.size() : 0));
				}
			} else {
				adapter.dashboardItemClickListener.onCommonItemClick(position - (adapter.games != null ? adapter.games.size() : 0));
			}
			return;
		}
	}
}
