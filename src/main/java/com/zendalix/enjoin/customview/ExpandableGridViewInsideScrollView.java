/*
 * A GridView that, when setExpanded(true) is set, measures itself tall enough to lay out every row
 * instead of scrolling. This lets it sit inside an outer scrolling container. Unexpanded, it
 * measures like a plain GridView.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class ExpandableGridViewInsideScrollView extends GridView {
    @SuppressWarnings("all")
    public ExpandableGridViewInsideScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("all")
    public ExpandableGridViewInsideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is checked only in onMeasure, so after changing it a new layout pass is needed
     * before the height changes.
     */
    boolean expanded = false;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Measure with the largest allowed height so every row is laid out.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // The cast requires the parent to be a RelativeLayout; writing the measured height
            // into the params keeps later layouts at the full height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
