package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/**
 * The SDK's log: one android.util.Log line per call, prefixed with the calling class, method and
 * line.
 */
public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        Trace trace = new Trace();
        Log.d(TAG, format(trace, msg));
    }

    public static void e(String msg) {
        Trace trace = new Trace();
        Log.e(TAG, format(trace, msg));
    }

    private static String format(Trace trace, String msg) {
        String clazz = trace.clazzName.substring(trace.clazzName.lastIndexOf('.') + 1);
        return "[" + clazz + "." + trace.methodName + ":" + trace.lineNum + "] " + msg;
    }
}
