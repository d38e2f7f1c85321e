package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab pager of the main screen: pages change only through the tabs, never by swiping.
 */
public class NoSwipingViewpager extends CustomUpcomingViewpager {
    public NoSwipingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swiping is off from construction, so pages change only when set from code.
        setPagingEnabled(false);
    }
}
