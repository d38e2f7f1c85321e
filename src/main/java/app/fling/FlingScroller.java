/*
 * Wraps an OverScroller so callers can start a fling inside given bounds, stop it, and poll its
 * current position and whether it has finished.
 */
package app.fling;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class FlingScroller extends ScrollerBase {
    protected final OverScroller scroller;

    public FlingScroller(Context context) {
        this.scroller = new OverScroller(context);
    }

    public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // The two trailing zeros are the overscroll distances, so the fling stops at the min and
        // max bounds instead of overshooting them.
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    public final void forceFinish() {
        this.scroller.forceFinished(true);
    }

    public final int getCurrentX() {
        return this.scroller.getCurrX();
    }

    public final int getCurrentY() {
        return this.scroller.getCurrY();
    }

    public final boolean isFinished() {
        return this.scroller.isFinished();
    }
}
