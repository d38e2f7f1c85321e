package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener for speaker rows; hands the tapped speaker to the adapter's listener, if one is
 * set.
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
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			if (position < adapter.speakers.size() && adapter.speakerListener != null) {
				adapter.speakerListener.onClick(view, adapter.speakers.get(position));
			}
			return;
		}
	}
}
