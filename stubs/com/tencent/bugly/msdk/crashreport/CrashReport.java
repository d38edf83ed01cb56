/*
 * Keeps the crash reporter's settings, user id and user data in static fields under the class
 * lock, and turns each posted exception into one system log line; unlike Bugly, which uploads
 * reports to its server, nothing leaves the device.
 */
package com.tencent.bugly.msdk.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash reporter (com.tencent.bugly.msdk.crashreport.CrashReport), used by
 * com.tencent.gcloud.msdk.crash.BuglyCrash: initCrashReport keeps the app id and the strategy
 * (report delay, channel, version, crash callback); the user id and user data are kept;
 * postException runs the strategy's CrashHandleCallback and logs the report it would send, with
 * what the callback adds. Nothing is sent before init.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final String VERSION = "1.0-standin";

    private static String appId;
    private static UserStrategy strategy;
    private static String userId = "";
    private static final Map<String, String> USER_DATA = new LinkedHashMap<>();

    /** The strategy a game hands to initCrashReport. */
    public static class UserStrategy {
        private long appReportDelay;
        private String appChannel;
        private String appVersion;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppReportDelay(long delay) {
            appReportDelay = delay;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }
    }

    /** Asked while a crash is reported: what to add to the report. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }

    public static synchronized void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
        Log.i(TAG, "init appId: " + id + ", debug: " + debug + ", delay: " + userStrategy.appReportDelay
            + ", channel: " + userStrategy.appChannel + ", version: " + userStrategy.appVersion);
    }

    public static String getBuglyVersion(Context context) {
        // Answers a fixed string, where Bugly gives the version of the library built into the app.
        return VERSION;
    }

    public static synchronized void setUserId(String id) {
        if (appId == null) {
            Log.e(TAG, "setUserId dropped, init first");
            return;
        }
        userId = id;
        Log.i(TAG, "user id: " + id);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        if (appId == null) {
            Log.e(TAG, "putUserData dropped, init first");
            return;
        }
        USER_DATA.put(key, value);
        Log.i(TAG, "user data: " + USER_DATA);
    }

    public static void postException(int type, String name, String message, String stack, Map<String, String> extInfo) {
        UserStrategy userStrategy;
        synchronized (CrashReport.class) {
            userStrategy = strategy;
        }
        if (userStrategy == null) {
            Log.e(TAG, "postException dropped, init first");
            return;
        }
        Map<String, String> extra = null;
        byte[] data = null;
        if (userStrategy.crashHandleCallback != null) {
            extra = userStrategy.crashHandleCallback.onCrashHandleStart(type, name, message, stack);
            data = userStrategy.crashHandleCallback.onCrashHandleStart2GetExtraDatas(type, name, message, stack);
        }
        synchronized (CrashReport.class) {
            Log.i(TAG, "report (in " + userStrategy.appReportDelay + " ms) appId: " + appId + ", channel: " + userStrategy.appChannel
                + ", version: " + userStrategy.appVersion + ", user: " + userId + ", user data: " + USER_DATA + ", type: " + type
                + ", " + name + ": " + message + ", stack: " + stack + ", extInfo: " + extInfo + ", callback: "
                + extra + ", extra data: " + (data == null ? 0 : data.length) + " bytes");
        }
    }
}
