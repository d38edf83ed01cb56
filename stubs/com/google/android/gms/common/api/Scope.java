package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope (com.google.android.gms.common.api.Scope) that a
 * com.google.android.gms.common.api.f client asks for.
 */
public final class Scope {
    final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }
}
