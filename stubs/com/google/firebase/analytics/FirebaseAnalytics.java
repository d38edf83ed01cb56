package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service (com.google.firebase.analytics.FirebaseAnalytics), used by
 * com.tencent.gcloud.msdk.report.FirebaseReport: one instance per process; each event is logged
 * with its parameters.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, "Logging event: " + name + ", params " + sb.append('}'));
    }
}
