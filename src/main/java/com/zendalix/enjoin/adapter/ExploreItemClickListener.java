/*
 * Opens EventScreen for a tapped featured banner page, putting that page's item in the "obj" extra
 * as a Parcelable.
 */
package com.zendalix.enjoin.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import logging.Logger;

import com.zendalix.enjoin.view.event.EventScreen;

final class ExploreItemClickListener implements View.OnClickListener {
	final ExploreAdapter.FeaturedPagerAdapter bannerViewHolder;
	/**
	 * This is a page index into items, fixed at construction rather than a RecyclerView position,
	 * so it is checked against the current items size on each tap.
	 */
	final int position;

	ExploreItemClickListener(ExploreAdapter.FeaturedPagerAdapter bannerViewHolder, int position) {
		this.bannerViewHolder = bannerViewHolder;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (bannerViewHolder.items != null && position < bannerViewHolder.items.size()) {
			Logger.d("finalPosition %s", new Object[]{Integer.valueOf(position)});
			Intent intent = new Intent(bannerViewHolder.context, EventScreen.class);
			intent.putExtra("obj", (Parcelable) bannerViewHolder.items.get(position));
			bannerViewHolder.context.startActivity(intent);
		}
	}

}
