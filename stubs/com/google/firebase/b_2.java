package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the push service's app options (com.google.firebase.b_2), used by
 * com.tencent.gcloud.msdk.push.FirebasePush: the options are read from the app's string resource
 * "google_app_id"; without it there are none (null).
 */
public final class b_2 {
    private final String applicationId;

    private b_2(String applicationId) {
        this.applicationId = applicationId;
    }

    public static b_2 a(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("google_app_id", "string", context.getPackageName());
        String appId = id == 0 ? null : res.getString(id);
        return appId == null || appId.isEmpty() ? null : new b_2(appId);
    }

    @Override
    public String toString() {
        return "Options{applicationId=" + applicationId + "}";
    }
}
