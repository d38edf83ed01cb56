package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for a connection result (com.google.android.gms.common.b_2), handed to
 * com.google.android.gms.common.api.f.c_2#onConnectionFailed. A result that can be resolved
 * carries the screen that resolves it (the sign-in screen when nobody is signed in).
 */
public class b_2 {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mCode;
    private final Intent mResolution;

    public b_2(int code, Intent resolution) {
        mCode = code;
        mResolution = resolution;
    }

    /** Whether a screen can resolve the failure. */
    public boolean a() {
        return mResolution != null;
    }

    /** The error code. */
    public int c() {
        return mCode;
    }

    /** The error message. */
    public String e() {
        switch (mCode) {
            case 1: return "SERVICE_MISSING";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3: return "SERVICE_DISABLED";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case 9: return "SERVICE_INVALID";
            default: return "UNKNOWN_ERROR_CODE(" + mCode + ")";
        }
    }

    /** Starts the resolution screen; its answer comes back to the activity's onActivityResult. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(mResolution, requestCode);
    }
}
