/*
 * Keeps a SwipeRefreshLayout from taking over sideways drags. It records where a touch began and
 * stops intercepting once the finger has moved sideways farther than the system touch slop, so a
 * horizontally scrolling child keeps the gesture.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float touchStartX;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = MotionEvent.obtain(ev).getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(ev.getX() - touchStartX);
                // For example, with a slop of 16 px a 20 px sideways move returns false, while a
                // move within 16 px falls through to the base class.
                if (dx > touchSlop) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
