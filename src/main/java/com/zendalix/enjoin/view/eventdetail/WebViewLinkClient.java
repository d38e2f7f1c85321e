/*
 * Keeps links tapped in the agenda screen's WebView out of that WebView, opening each in
 * InternalWebviewScreen instead.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalix.enjoin.view.core.InternalWebviewScreen;

final class WebViewLinkClient extends WebViewClient {
    final AgendaDetailScreen screen;

    WebViewLinkClient(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The superclass result is ignored; returning true tells WebView the app handled the link,
        // so it does not load it itself.
        super.shouldOverrideUrlLoading(view, request);
        Intent intent = new Intent(screen.getApplicationContext(), InternalWebviewScreen.class);
        intent.putExtra("url", request.getUrl().toString());
        screen.startActivity(intent);
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        // This older String overload skips empty URLs but still returns true, so nothing loads for
        // them.
        if (!url.isEmpty()) {
            Intent intent = new Intent(screen.getApplicationContext(), InternalWebviewScreen.class);
            intent.putExtra("url", url);
            screen.startActivity(intent);
        }
        return true;
    }
}
