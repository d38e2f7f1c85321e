/*
 * A linear RecyclerView layout manager that reports no support for predictive item animations, so
 * RecyclerView skips the extra pre-layout pass those animations need.
 */
package com.zendalix.enjoin.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NonPredictiveAnimationLinearLayoutManager extends LinearLayoutManager {

    /**
     * Lets the manager be built from XML layout attributes.
     */
    public NonPredictiveAnimationLinearLayoutManager(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NonPredictiveAnimationLinearLayoutManager() {
        // Vertical and not reversed, with no context passed.
        super(null, RecyclerView.VERTICAL, false);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
