package app.data;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view helpers for API 21+.
 */
public final class WebViewHelpers {

    private WebViewHelpers() {
    }

    /** Signing out: forgets every cookie. */
    public static void clearCookies(CookieManager cookieManager) {
        // The null callback means completion is not reported; removal may finish later.
        cookieManager.removeAllCookies(null);
    }

    /** Lets the event HTML load its images whatever their scheme, but not insecure scripts. */
    public static void allowInsecureImages(WebView webView) {
        // Needs API 21, where setMixedContentMode was added.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
