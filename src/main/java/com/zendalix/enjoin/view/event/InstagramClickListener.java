/*
 * Opens the event's Instagram link through SocialLinks.openSocialLink when tapped, passing the
 * fixed value 3. Nothing happens when the fragment is detached or its activity is finishing.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import app.data.SocialLinks;

import com.zendalix.enjoin.model.EventInfo;

final class InstagramClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    final EventInfo eventInfo;
    InstagramClickListener(EventInfoFragment eventInfoFragment, EventInfo eventInfo) {
        this.fragment = eventInfoFragment;
        this.eventInfo = eventInfo;
    }

    @Override
    public final void onClick(View view) {
        // isAdded is checked first, so getActivity is only dereferenced while the fragment is
        // attached.
        if (fragment.isAdded() && !fragment.getActivity().isFinishing()) {
            SocialLinks.openSocialLink(fragment.getActivity(), eventInfo.getSocial().getInstagram(), 3);
        }
    }
}
