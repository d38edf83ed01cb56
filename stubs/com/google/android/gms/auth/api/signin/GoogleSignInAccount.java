package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in account (com.google.android.gms.auth.api.signin.GoogleSignInAccount),
 * read by com.tencent.gcloud.msdk.login.GoogleLogin.
 */
public final class GoogleSignInAccount {
    final String mEmail;
    final String mDisplayName;
    final String mServerAuthCode;

    GoogleSignInAccount(String email, String displayName, String serverAuthCode) {
        mEmail = email;
        mDisplayName = displayName;
        mServerAuthCode = serverAuthCode;
    }

    /** The e-mail address. */
    public String c() {
        return mEmail;
    }

    /** The display name. */
    public String e() {
        return mDisplayName;
    }

    /** The server auth code, or null when none was requested with a server client key. */
    public String i() {
        return mServerAuthCode;
    }
}
