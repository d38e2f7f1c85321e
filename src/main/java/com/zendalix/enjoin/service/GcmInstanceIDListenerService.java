/*
 * When the instance ID token is refreshed, it clears the stored registration id and then starts
 * InstanceIDService. No token extra is passed, unlike the FCM onNewToken path.
 */
package com.zendalix.enjoin.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import app.data.UserPrefs;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public final void onTokenRefresh() {
        new UserPrefs(
                getApplicationContext()
        ).clearRegistrationId();
        startService(new Intent(this, InstanceIDService.class));
    }
}
