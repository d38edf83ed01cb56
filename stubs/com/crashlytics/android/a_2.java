package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash log kit (com.crashlytics.android.a_2), used by
 * com.tencent.gcloud.msdk.crash.FirebaseCrash: once started by c.a.a.a.c_2 it logs the crash log
 * lines and the user id, and keeps and logs the user keys; before that a call is dropped with an
 * error line.
 */
public class a_2 {
    private static final String TAG = "CrashlyticsCore";
    private static a_2 started;

    private final Map<String, String> keys = new LinkedHashMap<>();

    /** Called by c.a.a.a.c_2 when the kit is started. */
    public static synchronized void start(a_2 kit) {
        started = kit;
    }

    private static synchronized a_2 kit(String call) {
        if (started == null) {
            Log.e(TAG, "Crashlytics must be initialized before " + call + " is called");
        }
        return started;
    }

    /** Adds a line to the crash log and prints it with the given priority and tag. */
    public static void a(int priority, String tag, String msg) {
        a_2 kit = kit("log");
        if (kit != null) {
            Log.println(priority, tag, msg);
            Log.d(TAG, "crash log: " + priority + "/" + tag + " " + msg);
        }
    }

    /** Adds a line to the crash log. */
    public static void a(String msg) {
        a_2 kit = kit("log");
        if (kit != null) {
            Log.d(TAG, "crash log: " + msg);
        }
    }

    /** Sets the user id. */
    public static void b(String userId) {
        a_2 kit = kit("setUserIdentifier");
        if (kit != null) {
            Log.d(TAG, "user id: " + userId);
        }
    }

    /** Sets a user key. */
    public static void a(String key, String value) {
        a_2 kit = kit("setString");
        if (kit != null) {
            synchronized (kit) {
                kit.keys.put(key, value);
                Log.d(TAG, "user keys: " + kit.keys);
            }
        }
    }
}
