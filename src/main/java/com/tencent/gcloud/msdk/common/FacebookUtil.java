package com.tencent.gcloud.msdk.common;

import com.facebook.FacebookSdk;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Readies the Facebook library once for every Facebook plug-in (login, friend, report); the
 * plug-ins call it from their constructors or init before they use the library.
 */
public class FacebookUtil {

    public static synchronized void initialize(String seqID) {
        if (FacebookSdk.isInitialized()) {
            return;
        }
        FacebookSdk.sdkInitialize(MSDKPlatform.getActivity());
        MSDKLog.d("[ " + seqID + " ] Facebook SDK initialized");
    }
}
