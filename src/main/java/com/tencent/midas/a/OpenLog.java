/*
 * Passes the tag and message straight to android.util.Log at debug or warning level.
 */
package com.tencent.midas.a;

import android.util.Log;

/**
 * Log of the pay code.
 */
public class OpenLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
