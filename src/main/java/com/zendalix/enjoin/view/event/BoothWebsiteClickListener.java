/*
 * Opens the event's website with SocialLinks when clicked, but only while the fragment is attached
 * and its activity is not finishing.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import app.data.SocialLinks;

import com.zendalix.enjoin.model.EventInfo;

final class BoothWebsiteClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    final EventInfo info;

    BoothWebsiteClickListener(EventInfoFragment eventInfoFragment, EventInfo eventInfo) {
        this.fragment = eventInfoFragment;
        this.info = eventInfo;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.isAdded() && !this.fragment.getActivity().isFinishing()) {
            // getSocial() must be non-null here, because its website is read without a check.
            SocialLinks.openSocialLink(this.fragment.getActivity(), this.info.getSocial().getWebsite(), 1);
        }
    }
}
