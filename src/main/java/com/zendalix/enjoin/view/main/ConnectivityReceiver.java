/*
 * Updates the main screen's connection notice from a broadcast carrying an isConnected flag,
 * sliding it out when connected and in when not, and lets a tap dismiss it.
 */
package com.zendalix.enjoin.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zendalix.enjoin.R;

final class ConnectivityReceiver extends BroadcastReceiver {
    final MainScreen activity;

    ConnectivityReceiver(MainScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TextView textview = (TextView) activity.findViewById(R.id.mainevent_connection_notice);
        Animation animhide = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.down_slide_in_fade_in);
        Animation animshow = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.up_slide_out_fade_out);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.up_slide_out_fade_out));
                v.setVisibility(View.GONE);
            }
        });
        // A broadcast without the extra counts as disconnected, because the default passed here is
        // false.
        boolean isConnected = intent.getBooleanExtra("isConnected", false);
        if (isConnected) {
            // When connected, a visible notice plays animshow (up_slide_out_fade_out) and is
            // hidden; the visibility check keeps a repeated broadcast from replaying it.
            if (textview.getVisibility() == View.VISIBLE) {
                textview.startAnimation(animshow);
                textview.setVisibility(View.GONE);
            }
        } else {
            // When disconnected, a hidden notice plays animhide (down_slide_in_fade_in) and
            // becomes visible.
            if (textview.getVisibility() == View.GONE) {
                textview.startAnimation(animhide);
                textview.setVisibility(View.VISIBLE);
            }
        }
    }
}
