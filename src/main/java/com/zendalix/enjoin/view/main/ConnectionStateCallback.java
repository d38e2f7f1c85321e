/*
 * Shows and hides the main screen's connection notice from network callbacks. Each callback, on
 * Lollipop and above, re-reads the active network through the activity's connectivityManager, so
 * the notice follows the device's overall state rather than the single network named in the
 * callback. The view change is posted with runOnUiThread, and tapping the notice dismisses it.
 */
package com.zendalix.enjoin.view.main;

import android.content.Context;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.data.NetworkStateMonitor;

import com.zendalix.enjoin.R;

final class ConnectionStateCallback extends NetworkStateMonitor {

    /**
     * Owning screen; it supplies the connectivity manager, the notice view and the UI thread.
     */
    final MainScreen activity;

    ConnectionStateCallback(MainScreen activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onAvailable(Network network) {
        // Below Lollipop this callback does nothing, not even the superclass call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onAvailable(network);
            // A network becoming available is not taken as proof of connectivity; the notice is
            // hidden only if the active network reports connected.
            final NetworkInfo networkinfo = activity.connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                // Posted to the UI thread so findViewById and the animation run on the main thread
                // whatever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final TextView textView = (TextView) activity.findViewById(R.id.mainevent_connection_notice);
                        final Animation animShow = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.up_slide_out_fade_out);
                        // The tap listener is set again on every callback, so the user can slide
                        // the notice away even while still offline.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.up_slide_out_fade_out));
                                v.setVisibility(View.GONE);
                            }
                        });
                        // Only a visible notice is animated out, so repeated callbacks do not
                        // replay the animation.
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.startAnimation(animShow);
                            textView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLost(Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onLost(network);
            final NetworkInfo networkinfo = activity.connectivityManager.getActiveNetworkInfo();
            // Losing one network leaves the notice hidden if another active network is still
            // connected; it shows only when there is no active network or that network is not
            // connected.
            if (networkinfo == null || !networkinfo.isConnected()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final TextView textView = (TextView) activity.findViewById(R.id.mainevent_connection_notice);
                        final Animation animShow = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.down_slide_in_fade_in);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.up_slide_out_fade_out));
                                v.setVisibility(View.GONE);
                            }
                        });
                        // Only a hidden notice is animated in, so repeated loss callbacks leave it
                        // as it is.
                        if (textView.getVisibility() == View.GONE) {
                            textView.startAnimation(animShow);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
