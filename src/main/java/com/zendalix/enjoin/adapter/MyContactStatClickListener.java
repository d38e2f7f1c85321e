/*
 * Passes the current adapter position of a tapped contact-stat row to onContactItemClickListener,
 * skipping -1 and positions at or past the items count; the listener gets only the index, not the
 * item.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class MyContactStatClickListener implements View.OnClickListener {
	final MyContactStatAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	MyContactStatClickListener(MyContactStatAdapter adapter, RecyclerView.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if(position == -1 || position >= adapter.items.size()) {
			return;
		} else {
			adapter.onContactItemClickListener.onClick(position);
		}
	}

}
