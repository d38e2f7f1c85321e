/*
 * On each broadcast it checks the active network and treats only the CONNECTED state as connected.
 * It posts a NetworkStateChanged event on the default EventBus and sends a local broadcast
 * carrying the same boolean, so listeners can use either channel.
 */
package com.zendalix.enjoin.receiver;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendalix.enjoin.model.NetworkStateChanged;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.greenrobot.eventbus.EventBus;

public class ConnectionUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The action is the package name plus a suffix; for package "a.b" it becomes
        // "a.b.CONNECTION_UPDATE".
        final Intent updateIntent = new Intent(context.getPackageName() + ".CONNECTION_UPDATE");

        boolean shouldNotifyConnected = false;
        // A missing ConnectivityManager or no active network leaves the flag false, and so do
        // CONNECTING and other non-CONNECTED states.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                final NetworkInfo.State state = info.getState();
                shouldNotifyConnected = state == NetworkInfo.State.CONNECTED;
            }
        }

        // Boxed here and unboxed in the test below; the value is never null because it comes from
        // a primitive.
        Boolean isConnected = shouldNotifyConnected;

        // Sets the log tag before the two log calls below.
        Logger.tag("ConnectionUpdate");

        if (isConnected) {
            Logger.e( "Connected");
            updateIntent.putExtra("isConnected", true);
            // The same state is sent on the event bus and, below, as a local broadcast with the
            // isConnected extra.
            EventBus.getDefault()
                    .post(new NetworkStateChanged(true));
        } else {
            Logger.e( "Not connected");
            updateIntent.putExtra("isConnected", false);
            EventBus.getDefault()
                    .post(new NetworkStateChanged(false));
        }

        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }
}
