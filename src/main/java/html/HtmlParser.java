package html;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML from the server or the resources as styled text.
 */
public final class HtmlParser {

    private HtmlParser() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
