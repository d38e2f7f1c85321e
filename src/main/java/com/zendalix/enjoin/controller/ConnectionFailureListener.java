/*
 * Passes a Google API client connection failure on to UserAuthenticate.handleConnectionFailure for
 * the screen it was built with, without using the ConnectionResult details.
 */
package com.zendalix.enjoin.controller;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionFailureListener implements GoogleApiClient.OnConnectionFailedListener {

    final UserAuthenticate authenticate;

    ConnectionFailureListener(final UserAuthenticate authenticate) {

        this.authenticate = authenticate;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

        UserAuthenticate.handleConnectionFailure(authenticate);

    }
}
