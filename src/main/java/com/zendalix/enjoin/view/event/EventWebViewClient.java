/*
 * WebView client that sends every non-empty link the page tries to load to InternalWebviewScreen
 * instead of navigating in place.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalix.enjoin.view.core.InternalWebviewScreen;

final class EventWebViewClient extends WebViewClient {
    final EventDashboardFragment dashboard;

    EventWebViewClient(EventDashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);

        if (!url.isEmpty()) {
            Intent intent = new Intent(dashboard.getContext(), InternalWebviewScreen.class);
            intent.putExtra("url", url);
            dashboard.getActivity().startActivity(intent);
        }

        // Returning true tells the WebView not to load the URL itself, so an empty URL is dropped
        // entirely.
        return true;
    }
}
