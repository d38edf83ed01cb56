package com.google.android.gms.common.api;

/**
 * Stand-in for an API of the services that a com.google.android.gms.common.api.f client is built
 * with. An API that needs a signed-in user fails to connect until someone has signed in.
 */
public final class Api {
    final boolean mNeedsSignIn;

    public Api(boolean needsSignIn) {
        mNeedsSignIn = needsSignIn;
    }
}
