/*
 * Robolectric shadow whose three MSDKAccount methods each pass their arguments unchanged to
 * CoreHub.
 */
package com.tencent.gcloud.msdk.stubs;

import com.tencent.gcloud.msdk.api.account.MSDKAccount;
import com.tencent.gcloud.msdk.api.account.MSDKAccountObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's side of com.tencent.gcloud.msdk.api.account.MSDKAccount: the
 * account server of CoreHub.
 */
@Implements(MSDKAccount.class)
public class ShadowMSDKAccount {
    @Implementation
    protected static void requestVerifyCode(String type, String account, int codeType, String areaCode,
            String language, String extraJson) {
        CoreHub.requestVerifyCode(type, account, codeType, areaCode, language, extraJson);
    }

    @Implementation
    protected static void resetPassword(String type, String account, String newPassword, int verifyCode,
            String areaCode, String extraJson) {
        CoreHub.resetPassword(type, account, newPassword, verifyCode, areaCode, extraJson);
    }

    @Implementation
    protected static void setAccountObserver(MSDKAccountObserver observer) {
        CoreHub.setAccountObserver(observer);
    }
}
