/*
 * A ViewPager whose swiping can be switched off; it starts enabled. While pagingEnabled is false
 * both touch methods return false without reaching the base class, so the pager neither intercepts
 * touches nor pages on a swipe.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomUpcomingViewpager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomUpcomingViewpager(Context context) {
        super(context);
    }

    public CustomUpcomingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the base class sees no events at all while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
