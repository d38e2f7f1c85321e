/*
 * A vertical LinearLayoutManager that never runs predictive item animations in its RecyclerView.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HackyLinearLayoutManager extends LinearLayoutManager {

    public HackyLinearLayoutManager() {
        // No context is passed; this constructor always gives a vertical, non-reversed layout.
        super(null, RecyclerView.VERTICAL, false);
    }

    @SuppressWarnings("JavaDoc")
    public HackyLinearLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
