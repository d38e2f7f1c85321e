/*
 * Builds, in code, a full-width footer holding a centred indeterminate spinner, and lets the
 * caller switch it between loading, hidden and a blank placeholder through setState.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingMoreFooter extends LinearLayout {
    private ProgressBar progressBar;

    public LoadingMoreFooter(Context context) {
        super(context);

        this.setupViews(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setupViews(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setupViews(context);
    }

    public final void setupViews(Context context) {
        this.setGravity(Gravity.CENTER);
        // Sets the width to match the parent and the height to wrap the spinner; a parent that
        // adds this view with its own params replaces these.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // progressBarStyle gives the circular spinner, and indeterminate makes it spin without a
        // progress value.
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(View.VISIBLE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(this.progressBar, params);
    }

    // 0: loading, 1: hide footer, 2: show footer without progress
    public void setState(int state) {
        // Any other value leaves both visibilities as they are.
        switch (state) {
            case 0:
                this.progressBar.setVisibility(View.VISIBLE);
                this.setVisibility(View.VISIBLE);
                break;
            case 1:
                // GONE removes the footer from layout but leaves the spinner's own visibility
                // unchanged, which is why state 0 sets the spinner visible again.
                this.setVisibility(View.GONE);
                break;
            case 2:
                // INVISIBLE hides the spinner but keeps its space, so the footer stays the same
                // height as while loading.
                this.progressBar.setVisibility(View.INVISIBLE);
                this.setVisibility(View.VISIBLE);
                break;
        }
    }
}
