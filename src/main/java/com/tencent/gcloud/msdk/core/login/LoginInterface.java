package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A login channel plug-in (com.tencent.gcloud.msdk.login.&lt;Channel&gt;Login). Results go to the
 * core through IT.onPluginRetCallback.
 */
public interface LoginInterface {
    void login(MSDKLoginParams params);

    void logout(MSDKBaseParams params);
}
