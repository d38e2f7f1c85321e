// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: already holds its result;
// the callback runs on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    final R result;

    public PendingResult(R result) { this.result = result; }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
