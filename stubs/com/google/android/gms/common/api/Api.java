package com.google.android.gms.common.api;

/**
 * Stand-in for an API of the services that a com.google.android.gms.common.api.f client is built
 * with. An API that needs a signed-in user fails to connect until someone has signed in.
 */
public final class Api {
    final String mName;
    final boolean mNeedsSignIn;

    public Api(String name, boolean needsSignIn) {
        mName = name;
        mNeedsSignIn = needsSignIn;
    }
}
