/*
 * Sends every link tapped in the WebView to InternalWebviewScreen as the "url" extra. It always
 * returns true, so the WebView never loads the link itself, and an empty URL is simply dropped.
 * The fragment must be attached when a link is tapped.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalix.enjoin.view.core.InternalWebviewScreen;

final class InternalWebViewClient extends WebViewClient {

    final EventInfoFragment fragment;

    InternalWebViewClient(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        super.shouldOverrideUrlLoading(view, url);

        if(!url.isEmpty()) {

            Intent intent = new Intent(fragment.getContext() , InternalWebviewScreen.class);
            intent.putExtra("url",url);
            fragment.getActivity().startActivity(intent);
        }

        return true;
    }
}
