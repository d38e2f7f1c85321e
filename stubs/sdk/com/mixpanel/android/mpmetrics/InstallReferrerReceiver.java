// Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.InstallReferrerReceiver: a plain BroadcastReceiver.
package com.mixpanel.android.mpmetrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores broadcasts; Mixpanel's real receiver stores the install referrer.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
