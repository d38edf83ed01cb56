package com.tencent.gcloud.msdk.common;

import com.facebook.StandInSdk;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Readies the Facebook library once for every Facebook plug-in (login, friend, report); the
 * plug-ins call it from their constructors or init before they use the library.
 */
public class FacebookUtil {

    public static synchronized void initialize(String seqID) {
        if (StandInSdk.isInitialized()) {
            return;
        }
        StandInSdk.init();
        MSDKLog.d("[ " + seqID + " ] Facebook SDK initialized");
    }
}
