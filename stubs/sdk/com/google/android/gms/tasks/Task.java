// Stand-in for Google Play services' com.google.android.gms.tasks.Task: always complete; listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() { return true; }
    public boolean isSuccessful() { return exception == null; }
    public Exception getException() { return exception; }

    public TResult getResult() {
        // This throws a plain RuntimeException, where the real Task throws
        // RuntimeExecutionException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    private Task<TResult> post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return post(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return exception != null ? this : post(() -> listener.onSuccess(result));
    }
}
