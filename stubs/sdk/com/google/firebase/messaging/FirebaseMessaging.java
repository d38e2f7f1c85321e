// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: the token is a local string.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    static final String TOKEN = "fcm-local-token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Always succeeds at once with the same string; the real call can fail.
     */
    public Task<String> getToken() { return Tasks.forResult(TOKEN); }
}
