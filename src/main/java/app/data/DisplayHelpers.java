package app.data;

import android.content.Context;

/**
 * App display helpers.
 */
public final class DisplayHelpers {

    private DisplayHelpers() {
    }

    /** dp to pixels. */
    public static float dpToPx(Context context, float dp) {
        // At density 2.0, 10 dp gives 20.0 px; not rounded, callers cast.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen width in pixels. */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
