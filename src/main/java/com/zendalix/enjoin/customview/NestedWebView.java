/*
 * A WebView that shares vertical drags and flings with a nested scrolling parent, offering each
 * movement to the parent before and after scrolling its own content. onInterceptTouchEvent and
 * onTouchEvent track one active pointer, its last Y and a VelocityTracker. Each move first goes to
 * the parent through dispatchNestedPreScroll, the rest is applied here through clampOverScroll,
 * and what remains goes out through dispatchNestedScroll. A fast release starts an OverScroller
 * fling of nested type 1, which computeScroll advances frame by frame with the same three passes,
 * using lastFlingY to turn scroller positions into deltas. While a drag is tracked, the WebView's
 * own overScrollBy calls move nothing. scrollConsumed and scrollOffset are scratch arrays shared
 * by all these passes.
 */
package com.zendalix.enjoin.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling as a nested scrolling child.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {
    private static final String TAG = "NestedWebView";
    /**
     * Filled with the pixels the nested parent consumed, with Y at index 1. It is zeroed before
     * post-scroll dispatches because the parent adds its share into it.
     */
    final private int[] scrollConsumed = new int[2];
    /**
     * How far this view moved in the window during the last nested dispatch. Index 1 shifts
     * lastMotionY and nestedYOffset so finger deltas stay relative to the content.
     */
    final private int[] scrollOffset = new int[2];
    private OverScroller scroller;
    /**
     * True while this view owns the vertical drag. It makes onInterceptTouchEvent claim MOVE
     * events and makes overScrollBy skip its own clamping.
     */
    private boolean isBeingDragged = false;
    /**
     * -1 means no pointer is tracked, and the intercept MOVE handler then does nothing.
     */
    private int activePointerId = -1;
    private int lastMotionY;
    /**
     * Total window shift caused by nested scrolling in the current gesture. It is added to the
     * copy of each event fed to the velocity tracker, so the measured speed ignores the view's own
     * movement.
     */
    private int nestedYOffset;
    private int maximumFlingVelocity;
    /**
     * Scroller Y at the previous computeScroll frame. Subtracting it from the current Y gives the
     * per-frame delta.
     */
    private int lastFlingY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumFlingVelocity;
    private NestedScrollingChildHelper childHelper;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With overscroll off, clampOverScroll forces the allowed overscroll to 0, so scroll
        // positions stay within [0, range].
        setOverScrollMode(OVER_SCROLL_NEVER);

        scroller = new OverScroller(getContext());

        final ViewConfiguration configuration =
                ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        childHelper = new NestedScrollingChildHelper(this);
        // Must come after childHelper is created, because this override delegates to it.
        setNestedScrollingEnabled(true);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the pointer that is lifting, decoded from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                // The tracked history belonged to the old pointer, so it is dropped.
                velocityTracker.clear();
            }
        }
    }

    /**
     * <p>The vertical scroll range of the web content.</p>
     */
    int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY,
                                             boolean consumed) {
        // The consumed flag passed to the parent is always false, whatever the caller supplies.
        return childHelper.dispatchNestedFling(velocityX, velocityY, false);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                                 int[] offsetInWindow) {
        // Type 0 is the touch type. Fling steps use type 1 directly on the helper.
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                              int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    final public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag is owned, every MOVE is claimed without rechecking slop.
        if ((action == MotionEvent.ACTION_MOVE) && (isBeingDragged)) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int y = (int) ev.getY();
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                // Updates the scroller so isFinished reflects a fling still running. A DOWN during
                // a fling starts a drag at once, so the touch catches the moving content.
                scroller.computeScrollOffset();
                isBeingDragged = !scroller.isFinished();

                // 2 is the vertical scroll axis.
                startNestedScroll(2);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastMotionY);
                // A drag starts only after the finger moves more than touchSlop and the vertical
                // bit of getNestedScrollAxes is clear. Example: slop 16, lastMotionY 100, y 120
                // gives a difference of 20, which exceeds the slop.
                if (yDiff > touchSlop && (2 & getNestedScrollAxes()) == 0) {
                    isBeingDragged = true;
                    lastMotionY = y;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(ev);
                    nestedYOffset = 0;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops ancestors from intercepting the rest of this gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Starts an animation back inside [0, getScrollRange] when the position lies
                // outside it. A true result means frames must be requested.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0,
                        getScrollRange() + 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return isBeingDragged;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // A copy, so offsetting it for the velocity tracker does not change the event handed to
        // super.
        MotionEvent vtev = MotionEvent.obtain(ev);
        final int actionMasked = ev.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        vtev.offsetLocation(0, nestedYOffset);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // The assignment records whether a fling was running when the finger touched down.
                if (isBeingDragged = !scroller.isFinished()) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    // Ends the fling-type nested scroll that was started for the aborted fling.
                    childHelper.stopNestedScroll(1);
                }

                // Remember where the motion event started
                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                childHelper.startNestedScroll(2, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // A positive deltaY means the finger moved up and the content should scroll down.
                int deltaY = lastMotionY - y;
                // The parent gets first claim on the move. Example: deltaY 30 with 10 consumed by
                // the parent leaves 20 for this view.
                if (childHelper.dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset,
                        0)) {
                    deltaY -= scrollConsumed[1];
                    nestedYOffset += scrollOffset[1];
                }
                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;
                    // Removes the slop so the content does not leap by the slop distance when the
                    // drag begins. Example: deltaY 25 with slop 16 moves the content 9.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isBeingDragged) {
                    // Scroll to follow the motion event
                    lastMotionY = y - scrollOffset[1];

                    final int oldY = getScrollY();
                    final int range = getScrollRange();
                    // Scrolls this view within [0, range]. Hitting a limit with no nested parent
                    // clears the velocity so the release does not fling into the barrier.
                    if (clampOverScroll(0, deltaY, 0, oldY, 0, range, 0, 0)
                            && !childHelper.hasNestedScrollingParent(0)) {
                        // Break our velocity if we hit a scroll barrier.
                        velocityTracker.clear();
                    }
                    final int scrolledDeltaY = getScrollY() - oldY;
                    // Example: oldY 990, range 1000, deltaY 20 scrolls only 10, so 10 is passed to
                    // the parent as unconsumed.
                    final int unconsumedY = deltaY - scrolledDeltaY;
                    int[] mScrollConsumed = scrollConsumed;
                    scrollConsumed[1] = 0;
                    childHelper
                            .dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset, 0,
                                    mScrollConsumed);
                    lastMotionY -= scrollOffset[1];
                    nestedYOffset += scrollOffset[1];
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                final int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                if ((Math.abs(initialVelocity) > minimumFlingVelocity)) {
                    // The sign is flipped because content scrolls opposite to the finger. The
                    // parent may take the whole fling in the pre-fling pass.
                    if (!dispatchNestedPreFling(0, -initialVelocity)) {
                        dispatchNestedFling(0, -initialVelocity, true);
                        // Fling the scroll view
                        final int height = getHeight();
                        // The Y limits are unbounded here. computeScroll clamps each step to the
                        // content range, and the overscroll allowance is half the view height.
                        scroller.fling(getScrollX(), getScrollY(), 0, -initialVelocity, 0, 0,
                                Integer.MIN_VALUE, Integer.MAX_VALUE, 0, height / 2);

                        // Type 1 marks the nested scroll as fling-driven, matching the type used
                        // in computeScroll.
                        childHelper.startNestedScroll(2, 1);
                        // Baseline for the first per-frame delta in computeScroll.
                        lastFlingY = getScrollY();
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                } else if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0,
                        getScrollRange() + 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                activePointerId = -1;
                isBeingDragged = false;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                stopNestedScroll();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0,
                            getScrollRange() + 0)) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = -1;
                isBeingDragged = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastMotionY = (int) ev.getY(index);
                // The newest finger becomes the active pointer.
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // Re-reads the baseline from whichever pointer is active after the hand-off.
                lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                break;
        }

        // UP and CANCEL may already have recycled the tracker, so the event is added only if one
        // still exists.
        if (velocityTracker != null) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        // The unmodified event still reaches WebView's own touch handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public int getNestedScrollAxes() {
        // Always reports vertical nested scrolling.
        return SCROLL_AXIS_VERTICAL;
    }

    @Override
    protected final boolean overScrollBy(int deltaX, int deltaY,
                                         int scrollX, int scrollY,
                                         int scrollRangeX, int scrollRangeY,
                                         int maxOverScrollX, int maxOverScrollY,
                                         boolean isTouchEvent) {
        // While dragging, movement comes only from onTouchEvent, so WebView-initiated scrolls are
        // dropped. Otherwise they are clamped and applied.
        if (!isBeingDragged) {
            clampOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY);
        }

        return true;
    }

    /**
     * Adds the deltas to the given position, clamps the result to the range plus the allowed
     * overscroll, and applies it through onOverScrolled. It returns whether either axis hit a
     * limit.
     */
    private boolean clampOverScroll(int deltaX, int deltaY, int scrollX,
                                    int scrollY, int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY) {
        int overScrollMode = getOverScrollMode();
        boolean canScrollHorizontal = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
        boolean canScrollVertical = computeVerticalScrollRange() > computeVerticalScrollExtent();
        // Overscroll is allowed when the mode is ALWAYS, or when it is IF_CONTENT_SCROLLS and the
        // content is larger than its visible extent.
        boolean overScrollHorizontal = overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
        boolean overScrollVertical = overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        int newScrollX = scrollX + deltaX;
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        int newScrollY = scrollY + deltaY;
        if (!overScrollVertical) {
            maxOverScrollY = 0;
        }

        // Clamp values if at the limits and record
        final int left = -maxOverScrollX;
        final int right = maxOverScrollX + scrollRangeX;
        // Example: maxOverScrollY 0, range 1000, scrollY 990 and deltaY 30 give 1020, which is
        // clamped to bottom 1000 with clampedY true.
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        // At a vertical limit with no fling-type parent, the scroller springs back inside [0,
        // getScrollRange].
        if (clampedY && !childHelper.hasNestedScrollingParent(1)) {
            scroller.springBack(newScrollX, newScrollY, 0, 0, 0, getScrollRange());
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

        return clampedX || clampedY;
    }

    @Override
    public final void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            // We're told to stay away, so recycle now and don't expect to get
            // anything more to this gesture. This guarantees that if parent
            // views call requestDisallowInterceptTouchEvent on the way up,
            // we'll be ready for the next gesture.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Runs once per animation frame while the scroller moves, reposting itself until the fling
     * ends.
     */
    @Override
    public final void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }

        scroller.computeScrollOffset();
        final int y = scroller.getCurrY();
        // Example: scroller at 500 with lastFlingY 480 gives a 20 px step this frame.
        int unconsumed = y - lastFlingY;
        lastFlingY = y;

        // Nested Scrolling Pre Pass
        scrollConsumed[1] = 0;
        // Fling steps are offered to the parent first as type 1.
        childHelper.dispatchNestedPreScroll(0, unconsumed, scrollConsumed, null, 1);
        unconsumed -= scrollConsumed[1];

        if (unconsumed != 0) {
            // Internal Scroll
            final int oldY = getScrollY();
            // Scrolls this view as far as the content range allows, and scrolledByMe measures how
            // much it took.
            clampOverScroll(0, unconsumed, getScrollX(), oldY, 0,
                    getScrollRange(), 0, 0);
            final int scrolledByMe = getScrollY() - oldY;
            unconsumed -= scrolledByMe;

            // Nested Scrolling Post Pass
            scrollConsumed[1] = 0;
            // Whatever this view could not use is offered to the parent again.
            childHelper.dispatchNestedScroll(0, 0, 0, unconsumed,
                    scrollOffset, 1, scrollConsumed);
            unconsumed -= scrollConsumed[1];
        }

        // If pixels remain that nobody consumed, the fling has hit a hard limit, so it stops.
        if (unconsumed != 0) {
            scroller.abortAnimation();
            childHelper.stopNestedScroll(1);
        }

        if (!scroller.isFinished()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    final public void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }

}
