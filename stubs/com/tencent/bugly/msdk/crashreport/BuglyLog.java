package com.tencent.bugly.msdk.crashreport;

import android.util.Log;

/**
 * Stand-in for the crash reporter's log (com.tencent.bugly.msdk.crashreport.BuglyLog), used by
 * com.tencent.gcloud.msdk.crash.BuglyCrash: each line goes to the system log at its level.
 */
public class BuglyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
