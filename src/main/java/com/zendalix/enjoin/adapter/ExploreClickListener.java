/*
 * Opens the target of a tapped explore event card, chosen by the type of the item at the holder's
 * current position. Type 1 starts EventScreen with the event item as the "obj" extra, type 2 opens
 * the item's URL through LinkOpener, and other types do nothing.
 */
package com.zendalix.enjoin.adapter;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.view.event.EventScreen;

final class ExploreClickListener implements View.OnClickListener {
	final ExploreAdapter adapter;
	final ExploreAdapter.EventCardViewHolder viewHolder;

	ExploreClickListener(ExploreAdapter adapter, ExploreAdapter.EventCardViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		// A position of -1 means the holder is not bound to a row, so the tap is ignored.
		if (position != -1) {
			if (adapter.data.get(position).getEventListItem().getType() == 1) {
				Intent intent = new Intent(adapter.context, EventScreen.class);
				intent.putExtra("obj", adapter.data.get(position).getEventListItem());
				adapter.context.startActivity(intent);
			} else if (adapter.data.get(position).getEventListItem().getType() == 2) {
				String strUrl = adapter.data.get(position).getEventListItem().getUrl();
				new app.data.LinkOpener(adapter.context).open(strUrl);
			}
		}
	}

}
