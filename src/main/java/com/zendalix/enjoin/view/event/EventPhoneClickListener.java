/*
 * Click handler that opens the event's social telephone entry through SocialLinks, with the host
 * fragment's activity as context.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import app.data.SocialLinks;

import com.zendalix.enjoin.model.EventInfo;

final class EventPhoneClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    final EventInfo info;

    EventPhoneClickListener(EventInfoFragment fragment, EventInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // isAdded is checked first because getActivity() is null once the fragment is detached, so
        // a late click is ignored.
        if (fragment.isAdded() && !fragment.getActivity().isFinishing())
            SocialLinks.openSocialLink(fragment.getActivity(), info.getSocial().getTelephone(), 6);
    }
}
