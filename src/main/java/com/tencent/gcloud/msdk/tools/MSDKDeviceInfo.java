/*
 * Gathers app and device facts; five of the methods read the current activity from MSDKPlatform on
 * each call, while getCpuInfo and getROMInfo need none. Connectivity and memory come from the
 * activity's system services, the display from its resources, and storage from the data partition.
 */
package com.tencent.gcloud.msdk.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

/**
 * Facts about the app and the device for the native helper. Without a current activity the
 * text answers are "" and the numbers 0.
 */
public class MSDKDeviceInfo {

    /** The app's version name. */
    public static String getAppVersion() {
        Activity activity = MSDKPlatform.getActivity();
        return activity == null ? "" : IT.getAppVersion(activity.getPackageName());
    }

    /** "wifi", the mobile access point's name (else the network's type name), or "" offline. */
    public static String getAPN() {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // On mobile links getExtraInfo holds the access point name, which is lowercased, e.g.
        // "Internet" becomes "internet"; when it is empty the type name is used instead, e.g.
        // "MOBILE" gives "mobile".
        String apn = info.getExtraInfo();
        return IT.isNonEmpty(apn) ? apn.toLowerCase() : info.getTypeName().toLowerCase();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty name answers false without asking the package manager.
        if (context == null || IT.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and any
            // exception, that one included, is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** "&lt;primary ABI&gt;,&lt;processor count&gt;,&lt;hardware&gt;", e.g. "arm64-v8a,8,qcom". */
    public static String getCpuInfo() {
        // The first ABI is the preferred one; an empty array leaves a leading comma, e.g.
        // ",8,qcom".
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi + "," + Runtime.getRuntime().availableProcessors() + "," + Build.HARDWARE;
    }

    /** Total internal storage in bytes. */
    public static String getROMInfo() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Block count times block size, both long, so large partitions do not overflow, e.g.
            // 1000000 blocks of 4096 bytes give "4096000000".
            return String.valueOf(stat.getBlockCountLong() * stat.getBlockSizeLong());
        } catch (Exception e) {
            MSDKLog.e("get rom info : " + e.getMessage());
            return "";
        }
    }

    /** Total memory in bytes. */
    public static String getRAMInfo() {
        Activity activity = MSDKPlatform.getActivity();
        // With no activity or no ActivityManager the answer is an empty string, not "0".
        ActivityManager am = activity == null ? null
                : (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills memoryInfo in place, and totalMem is then read as a byte count.
        am.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }

    /** The screen's density in dots per inch. */
    public static float getScreenDPI() {
        Activity activity = MSDKPlatform.getActivity();
        // densityDpi is an int widened to float, e.g. 480 becomes 480.0.
        return activity == null ? 0 : activity.getResources().getDisplayMetrics().densityDpi;
    }

    /** "&lt;width&gt;x&lt;height&gt;" in pixels. */
    public static String getScreenResolution() {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            return "";
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width comes first and follows the current orientation, e.g. 1080 by 2340 pixels gives
        // "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
