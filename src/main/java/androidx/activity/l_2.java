package androidx.activity;

import android.content.Context;

/**
 * App display helpers (the name is the obfuscator's).
 */
public final class l_2 {

    private l_2() {
    }

    /** dp to pixels. */
    public static float e(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen width in pixels. */
    public static int h(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
