package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the services' auth entry points (com.google.android.gms.auth.api.a_2), used by
 * com.tencent.gcloud.msdk.login.GoogleLogin: e is the sign-in API a client is built with, h the
 * sign-in service.
 */
public final class a_2 {
    public static final Api e = new Api(false);
    public static final GoogleSignInApi h = new GoogleSignInApi();

    private a_2() {
    }
}
