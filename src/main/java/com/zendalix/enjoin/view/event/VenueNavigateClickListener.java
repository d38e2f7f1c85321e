/*
 * Opens map directions to the event venue by building a maps URL with the venue's latitude and
 * longitude as the destination and sending it as an ACTION_VIEW intent for the system to resolve.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zendalix.enjoin.model.EventInfo;

final class VenueNavigateClickListener implements View.OnClickListener {

    final EventInfoFragment fragment;
    final EventInfo eventInfo;

    VenueNavigateClickListener(final EventInfoFragment target, final EventInfo eventInfo) {
        this.fragment = target;
        this.eventInfo = eventInfo;
    }

    @Override
    public final void onClick(final View view) {
        // Ignores the click once the fragment is detached or its activity is finishing, because
        // getActivity() and startActivity need a live host.
        if (this.fragment.isAdded() && !this.fragment.getActivity().isFinishing()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("http://maps.google.com/maps?daddr=");
            sb.append(String.valueOf(this.eventInfo.getVenue().getLatitude()));
            sb.append(",");
            sb.append(String.valueOf(this.eventInfo.getVenue().getLongitude()));
            final String string = sb.toString();
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
            this.fragment.startActivity(intent);
        }
    }
}
