package com.google.android.gms.common.api;

/**
 * Stand-in for a result callback (com.google.android.gms.common.api.l), given to
 * com.google.android.gms.common.api.PendingResult#a.
 */
public interface l<R> {
    void onResult(R result);
}
