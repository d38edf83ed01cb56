package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the device's Play services availability check (com.google.android.gms.common.e),
 * used by com.tencent.gcloud.msdk.login.GoogleLogin and com.tencent.gcloud.msdk.game.GoogleGame.
 * The device's services are available (0) until setAvailability gives another code; while they
 * are not, API clients fail to connect with that code.
 */
public class e {
    /** Version of the services client library that the app is built with. */
    public static final int a = 12451000;

    private static final e INSTANCE = new e();
    private static int sCode = 0;

    public static e a() {
        return INSTANCE;
    }

    /** 0 when the services can be used, else the reason (1 missing, 2 update required, 9 invalid). */
    public int a(Context context) {
        return sCode;
    }

    /** The device's side: a test makes the services unavailable (nonzero) or available (0). */
    public static void setAvailability(int code) {
        sCode = code;
    }
}
