/*
 * Sets a grid's span count from the space across the scroll direction divided by a fixed span
 * size, then lets GridLayoutManager do the layout. The constructor fixes the span size, and the
 * first layout pass with a positive size computes the count.
 */
package com.zendalix.enjoin.layoutmanager;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Grid whose span count is derived from the available space and a fixed span width
public class GridAutofitLayoutManager extends GridLayoutManager {
    private int spanWidth;
    private boolean needsRecalculation = true;

    public GridAutofitLayoutManager(Context context, int spanWidth) {
        // Starts with one span, because the real count needs the measured size of the view.
        super(context, 1);

        // A zero or negative size falls back to 100 dp in pixels, for example 300 px at display
        // density 3.
        if (spanWidth <= 0) {
            spanWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    100,
                    context.getResources().getDisplayMetrics());
        }

        if (spanWidth > 0 && spanWidth != this.spanWidth) {
            this.spanWidth = spanWidth;
            needsRecalculation = true;
        }
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (needsRecalculation && spanWidth > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }

            // Integer division rounds down: 1040 px of space with 300 px spans gives 3, and space
            // narrower than one span still gives 1.
            int spanCount = Math.max(1, totalSpace / spanWidth);
            setSpanCount(spanCount);
            // Cleared so that later layout passes keep the computed count.
            needsRecalculation = false;
        }

        super.onLayoutChildren(recycler, state);
    }
}
