// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a plain Service; a test calls
// onMessageReceived (with a RemoteMessage.Builder message) or onNewToken directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
