/*
 * Forwards a tap on an attachment row to the adapter's attachmentClickListener with the tapped
 * view and the attachment at the holder's current position. A tap is dropped when the position is
 * -1 (holder not bound) or past the end of attachments.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class AgendaDetailAttachmentClickListener implements View.OnClickListener {
	final AgendaDetailAttachmentAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	AgendaDetailAttachmentClickListener(AgendaDetailAttachmentAdapter adapter, RecyclerView.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position == -1 || position >= adapter.attachments.size()) {
			return;
		} else {
			adapter.attachmentClickListener.onClick(view,adapter.attachments.get(position));
		}
	}

}
