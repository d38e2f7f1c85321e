package androidx.constraintlayout.motion.widget;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view helpers for API 21+ (the name is the obfuscator's).
 */
public final class i_2 {

    private i_2() {
    }

    /** Signing out: forgets every cookie. */
    public static void i(CookieManager cookieManager) {
        cookieManager.removeAllCookies(null);
    }

    /** Lets the event HTML load its images whatever their scheme, but not insecure scripts. */
    public static void j(WebView webView) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
