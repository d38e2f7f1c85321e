// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult (always done).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public OptionalPendingResult(R result) { super(result); }
    public boolean isDone() { return true; }
    public R get() { return result; }
}
