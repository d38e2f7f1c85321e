/*
 * Keeps banner auto-scroll in step with the user. Pending auto-scroll posts are removed when a
 * drag or settle begins, startAutoScroll is called once the pager is idle again, and each selected
 * page is stored as currentPosition.
 */
package com.zendalix.enjoin.adapter;

import androidx.viewpager.widget.ViewPager;

final class ExplorePageChangeListener implements ViewPager.OnPageChangeListener {
	final ExploreAdapter.FeaturedPagerAdapter bannerViewHolder;

	ExplorePageChangeListener(ExploreAdapter.FeaturedPagerAdapter bannerViewHolder) {
		this.bannerViewHolder = bannerViewHolder;
	}

	// Scroll state: 0 idle, 1 dragging, 2 settling
	@Override
	public final void onPageScrollStateChanged(int state) {
		if (state == 0) {
			ExploreAdapter.FeaturedPagerAdapter.startAutoScroll(bannerViewHolder);
		} else if (state == 1) {
			bannerViewHolder.adapter.handler.removeCallbacks( bannerViewHolder.adapter.autoScrollRunnable);
		} else if (state == 2) {
			bannerViewHolder.adapter.handler.removeCallbacks( bannerViewHolder.adapter.autoScrollRunnable);
		}
	}

	@Override
	public final void onPageScrolled(int n, float f, int n2) {
	}

	@Override
	public final void onPageSelected(int n) {
		// ExploreAutoScrollTask advances from this value, so its next step goes on from the page
		// the user swiped to.
		bannerViewHolder.adapter.currentPosition = n;
	}

}
