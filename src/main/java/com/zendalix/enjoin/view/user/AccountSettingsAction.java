/*
 * Debounced click handler that starts InternalWebviewScreen from its EditProfileActivity host. It
 * passes a title from header_account_setting and a URL made by appending account/setting to the
 * app_url resource. That means app_url must end with a slash, or the two path pieces run together.
 */
package com.zendalix.enjoin.view.user;

import android.content.Intent;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;

import app.data.DebouncedClickListener;

/**
 * Opens the account settings page at app_url + "account/setting" in the in-app webview.
 */
final class AccountSettingsAction extends DebouncedClickListener {
    final EditProfileActivity host;

    AccountSettingsAction(EditProfileActivity callback) {
        super();
        this.host = callback;
    }

    @Override
    public final void onDebouncedClick() {
        Intent intent = new Intent(this.host.getApplicationContext(), InternalWebviewScreen.class);
        intent.putExtra("title", this.host.getString(R.string.header_account_setting));
        intent.putExtra("url", this.host.getString(R.string.app_url) + "account/setting");
        this.host.startActivity(intent);
    }
}
