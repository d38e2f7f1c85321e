package com.zendalix.enjoin.receiver;

import a8.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendalix.enjoin.model.NetworkStateChanged;

import i0.a_2;
import x7.c_2;

public class ConnectionUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The action is prefixed with the package name, so the broadcast name differs from one
        // package to another.
        final Intent updateIntent = new Intent(context.getPackageName() + ".CONNECTION_UPDATE");

        // Defaults to not connected when the service is missing or there is no active network.
        boolean shouldNotifyConnected = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                final NetworkInfo.State state = info.getState();
                // Only CONNECTED counts; CONNECTING and other states report false.
                shouldNotifyConnected = state == NetworkInfo.State.CONNECTED;
            }
        }

        Boolean isConnected = shouldNotifyConnected;

        Logger.h("ConnectionUpdate");

        if (isConnected) {
            Logger.e( "Connected");
            updateIntent.putExtra("isConnected", true);
            // The same state is sent on the c_2 object and, below, as a local broadcast with the
            // isConnected extra.
            c_2.b()
                    .f(new NetworkStateChanged(true));
        } else {
            Logger.e( "Not connected");
            updateIntent.putExtra("isConnected", false);
            c_2.b()
                    .f(new NetworkStateChanged(false));
        }

        a_2.b(context).d(updateIntent);
    }
}
