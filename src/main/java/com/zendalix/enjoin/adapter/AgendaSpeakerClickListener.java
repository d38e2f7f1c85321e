package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener for speaker rows; past the position checks it only calls getClass, so no callback
 * is made.
 */
final class AgendaSpeakerClickListener implements View.OnClickListener{
	final AgendaSpeakerAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	AgendaSpeakerClickListener(AgendaSpeakerAdapter adapter, RecyclerView.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.c();
		if (position == -1) {
			return;
		} else {
			if (position < adapter.speakers.size()) {
				adapter.getClass();
			}
			return;
		}
	}
}
