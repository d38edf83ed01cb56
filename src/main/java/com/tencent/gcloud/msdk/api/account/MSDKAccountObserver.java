package com.tencent.gcloud.msdk.api.account;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Receives the results of account calls (verify code 1311, reset password 1312).
 */
public interface MSDKAccountObserver {
    void onAccountNotify(MSDKRet result);
}
