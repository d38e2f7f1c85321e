/*
 * On a tap, opens the Facebook link from the event's social info through SocialLinks, but only
 * while the fragment is attached and its activity is not finishing, so no link opens from a
 * closing screen.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import app.data.SocialLinks;

import com.zendalix.enjoin.model.EventInfo;

final class FacebookClickListener implements View.OnClickListener {

    final EventInfo info;
    final EventInfoFragment fragment;

    FacebookClickListener(EventInfoFragment fragment, EventInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(final View v) {

        if (fragment.isAdded())
        {
            if(!fragment.getActivity().isFinishing())
            {
                SocialLinks.openSocialLink(fragment.getActivity(),info.getSocial().getFacebook(),0);
            }
        }
    }
}
