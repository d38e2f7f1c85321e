/*
 * Advances the featured banner pager one page per run, using adapter.currentPosition, a counter it
 * shares with ExplorePageChangeListener, which overwrites it on every page selection.
 */
package com.zendalix.enjoin.adapter;

final class ExploreAutoScrollTask implements Runnable {
	final ExploreAdapter.FeaturedPagerAdapter bannerViewHolder;

	ExploreAutoScrollTask(ExploreAdapter.FeaturedPagerAdapter bannerViewHolder) {
		this.bannerViewHolder = bannerViewHolder;
	}

	@Override
	public final void run() {
		// With no pager, no items or fewer than two items, the page does not move.
		if (bannerViewHolder.viewPager != null && bannerViewHolder.items != null && bannerViewHolder.items.size() > 1) {
			bannerViewHolder.adapter.currentPosition = 1 + bannerViewHolder.adapter.currentPosition;
			if (bannerViewHolder.adapter.currentPosition >= bannerViewHolder.adapter.loopCount) {
				// On reaching loopCount it jumps back near the middle to the same real item; with
				// loopCount 1000 and 3 items, 1000 (item 1) becomes 498 + 1 = 499.
				bannerViewHolder.adapter.currentPosition = bannerViewHolder.adapter.loopCount / 2 - (bannerViewHolder.adapter.loopCount / 2) % bannerViewHolder.items.size() + bannerViewHolder.adapter.currentPosition % bannerViewHolder.items.size();
			}
			if (bannerViewHolder.items.size() > bannerViewHolder.adapter.currentPosition % bannerViewHolder.items.size()) {
				bannerViewHolder.viewPager.setCurrentItem(bannerViewHolder.adapter.currentPosition);
			}
		}
		// Any pending post of autoScrollRunnable is removed on every run, and this method does not
		// post itself again.
		bannerViewHolder.adapter.handler.removeCallbacks( bannerViewHolder.adapter.autoScrollRunnable);
	}

}
