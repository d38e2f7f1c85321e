/*
 * Adds computeScrollOffset, which advances the inherited OverScroller to the current time and
 * returns true while the fling is still moving.
 */
package app.fling;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public final class ModernFlingScroller extends FlingScroller {
    public ModernFlingScroller(Context context) {
        super(context);
    }

    public final boolean computeScrollOffset() {
        return this.scroller.computeScrollOffset();
    }
}
