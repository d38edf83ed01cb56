package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A login channel plug-in that can sign in again without the user.
 */
public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
