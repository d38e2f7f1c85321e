/*
 * A vertical panel whose content child is clipped to a collapsed height and animates open or
 * closed when its handle child is tapped. Both children are named by required XML attributes and
 * resolved after inflation. onMeasure records the content's natural height, which the toggle
 * animation uses as its expanded target. It also hides the handle when the content already fits.
 * An optional listener is told about each expand or collapse.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandablePanel extends LinearLayout {

    /**
     * Child view ids read from attributes; they must name descendants of this panel so
     * onFinishInflate can find them.
     */
    private final int handleId;
    private final int contentId;
    private View handleView;
    private View contentView;
    /**
     * Tracks the state the last toggle moved to; it starts collapsed, matching the height set in
     * onFinishInflate.
     */
    private boolean expanded = false;

    private int collapsedHeight = 0;
    private int contentHeight = 0;
    private int animationDuration = 0;

    /**
     * A no-op default means the click handler can call the listener without a null check.
     */
    private OnExpandListener expandListener = new DefaultExpandListener();

    public ExpandablePanel(Context context) {
        this(context, null);

        if (isInEditMode())
            return;
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The duration defaults to 500 ms.
        TypedArray a = context.obtainStyledAttributes(attrs, com.zendalix.enjoin.R.styleable.ExpandablePanel, 0, 0);
        // The collapsed height is read as a dimension in pixels and truncated to int; without the
        // attribute it is 0, so the content starts fully hidden.
        collapsedHeight = (int) a.getDimension(com.zendalix.enjoin.R.styleable.ExpandablePanel_collapsedHeight, 0.0f);
        animationDuration = a.getInteger(com.zendalix.enjoin.R.styleable.ExpandablePanel_animationDuration, 500);

        // A missing handle or content attribute fails at inflation time with an exception rather
        // than later at first measure or click.
        int handleId = a.getResourceId(com.zendalix.enjoin.R.styleable.ExpandablePanel_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }

        int contentId = a.getResourceId(com.zendalix.enjoin.R.styleable.ExpandablePanel_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }

        this.handleId = handleId;
        this.contentId = contentId;

        // The TypedArray is recycled only after every attribute is read; reading from it after
        // recycle is not allowed.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handleView = findViewById(handleId);
        if(handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }

        contentView = findViewById(contentId);
        if(contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }

        // The content starts clipped to the collapsed height regardless of its own XML height.
        android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = collapsedHeight;
        contentView.setLayoutParams(lp);

        handleView.setOnClickListener(new ToggleClickListener());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First, measure how tall content wants to be when unconstrained.
        contentView.measure(widthMeasureSpec,MeasureSpec.UNSPECIFIED);
        contentHeight = contentView.getMeasuredHeight();
        // When the content's natural height is under the collapsed height, the handle is hidden
        // because expanding would not reveal anything; e.g. collapsed 100 px and content 80 px
        // leaves the handle GONE, content 300 px shows it.
        if(contentHeight < collapsedHeight) {
            handleView.setVisibility(View.GONE);
        } else {
            handleView.setVisibility(View.VISIBLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private class ToggleClickListener implements View.OnClickListener {

        /**
         * The animation runs between the collapsed height and the height measured in the last
         * onMeasure. The listener is told before the animation plays, and the state flips right
         * after it starts, so a second tap mid-animation reverses from the other end.
         */
        public void onClick(View view) {
            Animation a;
            if(expanded) {
                a = new ExpandAnimation(contentHeight,collapsedHeight);
                expandListener.onCollapse(handleView, contentView);
            } else {
                a = new ExpandAnimation(collapsedHeight, contentHeight);
                expandListener.onExpand(handleView, contentView);
            }
            a.setDuration(animationDuration);
            contentView.startAnimation(a);
            expanded = !expanded;
        }
    }

    private class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;

        /**
         * The second field keeps the difference between the end and start heights, not the end
         * height itself.
         */
        public ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.endHeight = endHeight - startHeight;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // Height grows linearly with interpolated time; from 100 to 300 px the stored
            // difference is 200, so at time 0.5 the content is 100 + 200 × 0.5 = 200 px.
            lp.height = (int) (startHeight + endHeight * interpolatedTime);
            contentView.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public interface OnExpandListener {
        public void onExpand(View handle, View content);
        public void onCollapse(View handle, View content);
    }

    private class DefaultExpandListener implements OnExpandListener {
        public void onExpand(View handle, View content) {}
        public void onCollapse(View handle, View content) {}
    }

    /**
     * The new value is used by the next toggle and measure; the content's current height is not
     * changed here.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.expandListener = onExpandListener;
    }
}
