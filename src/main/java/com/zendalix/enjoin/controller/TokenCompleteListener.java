/*
 * Receives the result of a token request and, when the request succeeded, logs the token and saves
 * it through TokenStore using the screen's application context; a failed task is ignored and
 * nothing is stored.
 */
package com.zendalix.enjoin.controller;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import data.TokenStore;
import logging.Logger;

final class TokenCompleteListener implements OnCompleteListener<String> {

    final UserAuthenticate authenticate;

    TokenCompleteListener(final UserAuthenticate authenticate) {

        this.authenticate = authenticate;
    }

    @Override
    public final void onComplete(final Task<String> task) {

        if (!task.isSuccessful()) {
            return;
        }

        // Get new Instance ID token
        final String token = task.getResult();

        Logger.d("Firebase Instance Id %s", token);

        final TokenStore tokenStore = new TokenStore(authenticate.getApplicationContext());
        tokenStore.saveToken(token);
    }
}
