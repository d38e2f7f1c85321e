/*
 * A LinearLayout that keeps its content child cut to a fixed height until expand() is called. The
 * constructor reads the height and the ids of the content and handle views from the
 * ExpandablePanel attributes. onFinishInflate then finds the content view and applies the height.
 * While the panel is collapsed it takes every touch for itself, and a lifted finger calls the
 * listener with the panel and the content view. expand() restores the content's natural height,
 * hides the handle and lets touches reach the children again.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The event dashboard's description preview. Its content child is cut to collapsedHeight (the
 * ExpandablePanel attributes); while collapsed a tap on the panel goes to the OnPreviewListener,
 * which opens the full info. expand() shows the content whole and hands touches to it again.
 */
public class EventInfoPreviewPanel extends LinearLayout {

    public interface OnPreviewListener {
        void onPreview(View view, View shared);
    }

    private final int collapsedHeight;
    private final int contentId;
    private final int handleId;
    private View content;
    private boolean expanded;
    private OnPreviewListener previewListener;

    public EventInfoPreviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.zendalix.enjoin.R.styleable.ExpandablePanel, 0, 0);
        // The dimension is cut to whole pixels. When the attribute is missing the value is 0,
        // which means no cut is applied.
        collapsedHeight = (int) a.getDimension(com.zendalix.enjoin.R.styleable.ExpandablePanel_collapsedHeight, 0.0f);
        contentId = a.getResourceId(com.zendalix.enjoin.R.styleable.ExpandablePanel_content, 0);
        handleId = a.getResourceId(com.zendalix.enjoin.R.styleable.ExpandablePanel_handle, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation because the children do not exist yet in the constructor.
        content = findViewById(contentId);
        // A collapsedHeight of zero leaves the content's layout height as it was inflated.
        if (content != null && collapsedHeight > 0) {
            content.getLayoutParams().height = collapsedHeight;
        }
    }

    public void expand() {
        expanded = true;
        if (content != null) {
            content.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            content.requestLayout();
        }
        View handle = findViewById(handleId);
        if (handle != null) {
            handle.setVisibility(View.GONE);
        }
    }

    public void setOnPreviewClickListener(OnPreviewListener listener) {
        previewListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While collapsed this returns true for every event, so children never get touches and
        // everything goes to onTouchEvent.
        return !expanded || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (expanded) {
            return super.onTouchEvent(ev);
        }
        // Only ACTION_UP fires the listener, so one tap makes one call. Returning true even for
        // ACTION_DOWN keeps the rest of the gesture coming to this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && previewListener != null) {
            previewListener.onPreview(this, content);
        }
        return true;
    }
}
