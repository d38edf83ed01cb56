package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for a sign-in result (com.google.android.gms.auth.api.signin.b_2), given by
 * com.google.android.gms.auth.api.signin.GoogleSignInApi.
 */
public final class b_2 {
    private final GoogleSignInAccount mAccount;
    private final Status mStatus;

    b_2(GoogleSignInAccount account, Status status) {
        mAccount = account;
        mStatus = status;
    }

    /** The signed-in account, or null. */
    public GoogleSignInAccount a() {
        return mAccount;
    }

    public Status b() {
        return mStatus;
    }

    /** Whether the sign-in succeeded. */
    public boolean c() {
        return mStatus.c();
    }
}
