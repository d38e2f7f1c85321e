// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException (the failure of a Task).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": ");
        mStatus = status;
    }

    public int getStatusCode() { return mStatus.getStatusCode(); }
}
