/*
 * Click handler that calls the host's loadProfile and then sets the given layout to GONE, so the
 * layout disappears and no longer takes space.
 */
package com.zendalix.enjoin.view.user;

import android.view.View;
import android.widget.LinearLayout;

final class HideLayoutClickListener implements View.OnClickListener {
    final EditProfileActivity host;
    final LinearLayout layout;

    HideLayoutClickListener(EditProfileActivity callback, LinearLayout linearLayout) {
        this.host = callback;
        this.layout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        this.host.loadProfile();
        this.layout.setVisibility(View.GONE);
    }
}
