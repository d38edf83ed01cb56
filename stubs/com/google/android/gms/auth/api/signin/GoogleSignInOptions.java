package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions)
 * that com.tencent.gcloud.msdk.login.GoogleLogin builds. Only the server client key matters
 * here: a server auth code is handed out only when it was requested with one.
 */
public final class GoogleSignInOptions {
    /** The default sign-in options. */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(null);

    final String mServerClientId;

    GoogleSignInOptions(String serverClientId) {
        mServerClientId = serverClientId;
    }

    /** Builder of options. */
    public static final class a_2 {
        private String mServerClientId;

        public a_2(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
        }

        /** Asks for the account's id (always given here). */
        public a_2 a() {
            return this;
        }

        /** Asks for the account's profile (always given here). */
        public a_2 b() {
            return this;
        }

        /** Asks for a server auth code for the given server client key. */
        public a_2 a(String serverClientId, boolean forceCodeForRefreshToken) {
            mServerClientId = serverClientId;
            return this;
        }

        /** Asks for an id token for the given server client key (no id token is handed out here). */
        public a_2 a(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
