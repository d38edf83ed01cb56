package com.tencent.gcloud.msdk.tools;

import android.app.Activity;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.io.File;

/**
 * The SDK's own folder and folder removal.
 */
public class FileUtils {
    private static final String MSDK_DIR = "msdk";

    /**
     * The SDK's folder: inside the app's private files with isInternal, else in the app's external
     * storage (IT.getStoragePath) when there is one. Made when missing; "" without a current activity.
     */
    public String filePathForMSDK(boolean isInternal) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("MSDKPlatform.getActivity() is null");
            return "";
        }
        File dir = isInternal ? null : IT.getStoragePath(activity, MSDK_DIR);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), MSDK_DIR);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            MSDKLog.e("make dir failed : " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** Removes the folder and all it holds; true when it is gone. */
    public boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else if (!child.delete()) {
                    MSDKLog.e("delete failed : " + child);
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
