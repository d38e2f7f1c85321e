/*
 * A ViewPager that sizes its height to its first child instead of filling the parent. onMeasure
 * measures child 0 with no height limit, remembers the tallest result and then measures itself at
 * exactly that height.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Held per instance, so each pager keeps its own maximum, which never shrinks for the
     * pager's lifetime.
     */
    private int maxChildHeight = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            View child = getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();

                // For example, a child measured at 300 and later at 200 leaves the pager at 300.
                if (childHeight > maxChildHeight) {
                    maxChildHeight = childHeight;
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If there is no child, or measuring throws, the original height spec is used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
