package com.zendalix.enjoin.view.user;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Runs the activity's layout-click handling, then hides the given layout.
 */
final class HideLayoutClickListener implements View.OnClickListener {
    final EditProfileActivity$ProfileLoadCallback host;
    final LinearLayout layout;

    HideLayoutClickListener(EditProfileActivity$ProfileLoadCallback callback, LinearLayout linearLayout) {
        this.host = callback;
        this.layout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        this.host.this$0.handleLayoutClick();
        // 8 is View.GONE.
        this.layout.setVisibility(8);
    }
}
