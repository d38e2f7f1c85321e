/*
 * A Toolbar that, after every title or subtitle change, sets each TextView child to scroll its
 * text sideways without end.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar whose title and subtitle scroll sideways (marquee) when they are too long to fit.
 */
public class MarqueeToolbar extends Toolbar {

    public MarqueeToolbar(Context context) {
        super(context);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // This is called after super so that the title TextView, which Toolbar adds on the first
        // non-empty title, already exists.
        startMarquee();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
        startMarquee();
    }

    /**
     * The loop covers every TextView child, including any added in the layout, not only the title
     * and subtitle.
     */
    private void startMarquee() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ((TextView) child).setMarqueeRepeatLimit(-1);
                // A TextView only runs its marquee while selected or focused. Selecting it avoids
                // taking focus.
                child.setSelected(true);
            }
        }
    }
}
