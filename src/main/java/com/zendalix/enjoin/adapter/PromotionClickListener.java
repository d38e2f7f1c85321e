/*
 * Sends a promotion row tap to the adapter's clickListener with the view, current position and
 * promotion id. Unbound holders (-1) and promotions whose id is null are skipped, so the listener
 * is not given a null id.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

final class PromotionClickListener implements View.OnClickListener {
	final PromotionListAdapter adapter;
	final PromotionListAdapter.PromotionViewHolder viewHolder;

	PromotionClickListener(PromotionListAdapter adapter, PromotionListAdapter.PromotionViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			if (adapter.promotions.get(position).getId() != null) {
				adapter.clickListener.onClick(view,position,adapter.promotions.get(position).getId());
			}
		}
	}
}
