/*
 * Reports a tapped brochure row's position to the adapter's onItemClickListener only when the
 * holder is bound and items is non-null and longer than the position. The item itself is not
 * passed.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class PromotionBrochureClickListener implements View.OnClickListener {
	final PromotionBrochureListAdapter adapter;
	final RecyclerView.ViewHolder viewHolder;

	PromotionBrochureClickListener(PromotionBrochureListAdapter adapter, RecyclerView.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			if (adapter.items != null && adapter.items.size() > position) {
				adapter.onItemClickListener.onClick(position);
			}
		}
	}
}
