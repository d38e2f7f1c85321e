/*
 * A NestedScrollView that reports to a listener how far the user drags past its top or bottom,
 * using raw screen Y deltas read in dispatchTouchEvent. Pull-down distance builds up while the
 * last reported scroll position is at the top. Pull-up distance builds up when the last child's
 * bottom, recorded in onDraw, is at or above the visible bottom. The listener receives half of
 * each accumulated offset. On release, releaseRunnable shrinks the offsets step by step on the
 * main handler until the pull-down offset passes zero. Every event still reaches the superclass,
 * so normal scrolling continues.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class PulledNestedScrollview extends NestedScrollView {
    private float lastTouchY;
    private int lastScrollY;
    private int contentBottom;
    private int pulledDownOffset;
    private int pulledUpOffset;
    private PulledDownNestedScrollviewTouchEventListener touchEventListener;
    private Handler handler = new Handler();

    public PulledNestedScrollview(Context context) {
        super(context);
    }

    public PulledNestedScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulledNestedScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each run takes 12 from both offsets, reports half the pull-down offset or 0, and reposts
     * itself after 4 ms until the pull-down offset goes negative, then zeroes both. Example: 30
     * reports 9, then 3, then 0 and stops.
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if(touchEventListener != null) {
                pulledDownOffset-=12;
                pulledUpOffset-=12;
                if(pulledDownOffset >= 0) {
                    touchEventListener.onPulledDown(pulledDownOffset/2);
                } else {
                    touchEventListener.onPulledDown(0);
                }

                if(pulledDownOffset < 0) {
                    handler.removeCallbacks(this);
                    pulledDownOffset = 0;
                    pulledUpOffset=0;
                } else {
                    handler.postDelayed(this, 4);
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getRawY();
            // A new touch cancels any decay still running so it does not fight the new pull.
            handler.removeCallbacks(releaseRunnable);
        } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            float yPos = ev.getRawY();
            if(touchEventListener != null) {
                if(lastScrollY <= 0) {
                    // At the top, a downward finger move adds to the offset and half the running
                    // total is reported. Negative totals are floored afterwards.
                    touchEventListener.onPulledDown((pulledDownOffset+=(int)(yPos-lastTouchY))/2);
                }
                // Applies when the content is taller than the view, or fits but is not scrolled.
                if(contentBottom > getHeight() || (contentBottom <= getHeight() && getScrollY() == 0)) {
                    if((contentBottom - (getHeight() + getScrollY())) <= 0) {
                        // An upward finger move grows the pull-up offset once the last child's
                        // bottom is visible.
                        pulledUpOffset+=(int)(lastTouchY-yPos);
                        if(pulledUpOffset > 0) {
                            touchEventListener.onPulledUp(pulledUpOffset/2);
                        }
                    }
                }
                if(pulledDownOffset < 0) {
                    pulledDownOffset = 0;
                }

                if(pulledUpOffset < 0) {
                    pulledUpOffset = 0;
                }
            }
            lastTouchY = yPos;
        } else if(ev.getAction() == MotionEvent.ACTION_UP) {
            // Runs the first decay step at once, which then reposts itself.
            releaseRunnable.run();
            lastTouchY = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records the last child's bottom on every draw. At least one child must exist.
        contentBottom =  getChildAt(getChildCount()-1).getBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        lastScrollY = t;
    }

    public void setPulledDownTouchListener(PulledDownNestedScrollviewTouchEventListener l) {
        touchEventListener = l;
    }

    public interface PulledDownNestedScrollviewTouchEventListener {
        void onPulledDown(int offset);
        void onPulledUp(int offset);
    }
}
