/*
 * Immutable message carrying a single connected-or-not flag fixed at construction.
 */
package com.zendalix.enjoin.model;

public class NetworkStateChanged {

    private boolean mIsInternetConnected;

    public NetworkStateChanged(boolean isInternetConnected) {
        mIsInternetConnected = isInternetConnected;
    }

    public boolean isInternetConnected() {
        return mIsInternetConnected;
    }
}
