package com.facebook.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

/**
 * Stand-in for the library's app-events logger (com.facebook.a.g): writes each event, and each of
 * its parameters, to the log under the tag {@link #TAG} instead of sending it.
 */
public class g {
    public static final String TAG = "FacebookAppEvents";

    private final String packageName;

    private g(Context context) {
        packageName = context.getPackageName();
    }

    public static g a(Context context) {
        FacebookSdk.check();
        return new g(context);
    }

    public void a(String eventName) {
        Log.i(TAG, packageName + " event: " + eventName);
    }

    public void a(String eventName, Bundle parameters) {
        a(eventName);
        for (String key : parameters.keySet()) {
            Log.i(TAG, packageName + " event " + eventName + " parameter: " + key + " = " + parameters.get(key));
        }
    }
}
