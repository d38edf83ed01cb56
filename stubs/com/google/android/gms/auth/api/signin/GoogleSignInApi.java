package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

import java.util.Locale;

/**
 * Stand-in for the device's sign-in service (the type of com.google.android.gms.auth.api.a_2#h),
 * used by com.tencent.gcloud.msdk.login.GoogleLogin. The device keeps one signed-in account: the
 * sign-in screen (an activity started for result, answered through answer()) signs someone in,
 * silent sign-in succeeds while someone is signed in, sign-out and revoke clear it. A server auth
 * code is handed out only when the client asked for one with a server client key.
 */
public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_AUTH_CODE = "serverAuthCode";

    private static String sEmail;
    private static String sDisplayName;

    /** The signed-in account on the device (without an auth code), or null. */
    public static GoogleSignInAccount signedIn() {
        return sEmail == null ? null : account(sEmail, sDisplayName, null);
    }

    /** The sign-in screen's intent, for a server client key (or null) and scopes (or ""). */
    public static Intent signInIntent(String serverClientId, String scopes) {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId)
                .putExtra(EXTRA_SCOPES, scopes);
    }

    /**
     * The sign-in screen's answer to its intent: the user picks an account (then signed in on
     * the device), or backs out when email is null.
     */
    public static Intent answer(Intent request, String email, String displayName) {
        if (email == null) {
            return new Intent().putExtra(EXTRA_STATUS, Status.SIGN_IN_CANCELLED);
        }
        sEmail = email;
        sDisplayName = displayName;
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        return new Intent()
                .putExtra(EXTRA_STATUS, Status.SUCCESS)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_AUTH_CODE, authCode(serverClientId, email));
    }

    private static GoogleSignInAccount account(String email, String displayName, String serverAuthCode) {
        return new GoogleSignInAccount(email, displayName, serverAuthCode);
    }

    /** A stable id per account. */
    public static String accountId(String email) {
        return Long.toString(email.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
    }

    private static String authCode(String serverClientId, String email) {
        if (serverClientId == null || serverClientId.isEmpty()) {
            return null;
        }
        return "4/" + Integer.toHexString((serverClientId + "/" + accountId(email)).hashCode());
    }

    private static String clientId(f client) {
        GoogleSignInOptions options = client == null ? null : client.getSignInOptions();
        return options == null ? null : options.mServerClientId;
    }

    /** The sign-in screen's intent for the client. */
    public Intent a(f client) {
        return signInIntent(clientId(client), "");
    }

    /** The result that the sign-in screen answered with, or null when it answered nothing. */
    public b_2 a(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        int code = data.getIntExtra(EXTRA_STATUS, Status.SIGN_IN_CANCELLED);
        String email = data.getStringExtra(EXTRA_EMAIL);
        GoogleSignInAccount account = code != Status.SUCCESS || email == null ? null
                : account(email, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_AUTH_CODE));
        return new b_2(account, new Status(code, code == Status.SUCCESS ? "success" : "sign in cancelled"));
    }

    /** Silent sign-in: the signed-in account, or SIGN_IN_REQUIRED when nobody is signed in. */
    public PendingResult<b_2> b(f client) {
        if (sEmail == null) {
            return new PendingResult<>(new b_2(null, new Status(Status.SIGN_IN_REQUIRED, "sign in required")));
        }
        GoogleSignInAccount account = account(sEmail, sDisplayName, authCode(clientId(client), sEmail));
        return new PendingResult<>(new b_2(account, new Status(Status.SUCCESS, "success")));
    }

    /** Signs the account out of the device. */
    public PendingResult<Status> c(f client) {
        sEmail = null;
        sDisplayName = null;
        return new PendingResult<>(new Status(Status.SUCCESS, "signed out"));
    }

    /** Revokes the app's access: the account is signed out too. */
    public PendingResult<Status> d(f client) {
        return c(client);
    }
}
