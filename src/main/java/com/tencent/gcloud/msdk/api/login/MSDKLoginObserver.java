package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Receives the results of login calls.
 */
public interface MSDKLoginObserver {
    void onLoginRetNotify(MSDKLoginRet loginRet);

    void onBaseRetNotify(MSDKRet result);
}
