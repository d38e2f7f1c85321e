/*
 * Lets the Mixpanel base receiver handle the install referrer first. It then looks for an event_id
 * parameter in the referrer string, URL-decodes it and, when it is non-empty, opens EventScreen
 * with that id in a new task.
 */
package com.zendalix.enjoin.receiver;

import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendalix.enjoin.view.event.EventScreen;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallReferrerReceiver extends com.mixpanel.android.mpmetrics.InstallReferrerReceiver {
    /**
     * Group 2 is the event_id value. It must follow the start of the string or an '&', and it must
     * end at '&', '#' or the end. Example: "a=1&event_id=x%20y&b=2" gives "x%20y". A value that
     * contains '=' fails this match, so no event id is found.
     */
    private final Pattern eventIdPattern = Pattern.compile("(^|&)event_id=([^&#=]*)([#&]|$)");

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Called before the parsing below, so the base class still gets the referrer even when no
        // event_id is present.
        super.onReceive(context, intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String referrer = extras.getString("referrer");
            if (referrer != null) {
                String eventId = null;
                final Matcher m = this.eventIdPattern.matcher(referrer);
                if (m.find()) {
                    try {
                        final String param2 = m.group(2);
                        if (param2 != null) {
                            // Decoding turns "x%20y" into "x y" and also turns '+' into a space.
                            eventId = URLDecoder.decode(param2, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException ex) {
                        Logger.d( "Could not decode a parameter into UTF-8");
                    }
                }
                //launch intent
                if (eventId != null && !eventId.isEmpty()) {
                    Intent launchIntent = new Intent(context, EventScreen.class);
                    launchIntent.putExtra("eventId", eventId);
                    // NEW_TASK is required because a receiver's context is not an Activity.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }
        }
    }
}
