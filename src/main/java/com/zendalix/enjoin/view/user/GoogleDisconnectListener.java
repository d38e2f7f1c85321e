/*
 * Once a Google task completes, successfully or not, detaches and disconnects the activity's API
 * client if one exists and restarts Google sign-in.
 */
package com.zendalix.enjoin.view.user;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class GoogleDisconnectListener implements OnCompleteListener<Void> {

    final GoogleLogin login;

    GoogleDisconnectListener(GoogleLogin googleLogin) {
        this.login = googleLogin;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (login.apiClient != null) {
            login.apiClient.stopAutoManage(login);
            login.apiClient.disconnect();
        }
        login.startGoogleSignIn();
    }
}
