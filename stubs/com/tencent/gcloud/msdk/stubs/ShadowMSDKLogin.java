/*
 * Robolectric shadow that passes each shown MSDKLogin method, with its arguments unchanged, to the
 * CoreHub method of the same name, returning CoreHub's result where the method has one.
 */
package com.tencent.gcloud.msdk.stubs;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's side of com.tencent.gcloud.msdk.api.login.MSDKLogin: every
 * native goes to CoreHub (method ids listed there).
 */
@Implements(MSDKLogin.class)
public class ShadowMSDKLogin {
    @Implementation
    protected static void autoLogin() {
        CoreHub.autoLogin();
    }

    @Implementation
    protected static MSDKLoginRet getLoginRet() {
        return CoreHub.getLoginRet();
    }

    @Implementation
    protected static void setLoginObserver(MSDKLoginObserver observer) {
        CoreHub.setLoginObserver(observer);
    }

    @Implementation
    protected static void queryUserInfo() {
        CoreHub.queryUserInfo();
    }

    @Implementation
    protected static void login(String loginType, String permissions, String assetId, String extraJson) {
        CoreHub.login(loginType, permissions, assetId, extraJson);
    }

    @Implementation
    protected static void bind(String loginType, String permissions, String assetId, String extraJson) {
        CoreHub.bind(loginType, permissions, assetId, extraJson);
    }

    @Implementation
    protected static boolean switchUser(boolean isForce, String extraJson) {
        return CoreHub.switchUser(isForce, extraJson);
    }

    @Implementation
    protected static void loginWithConfirmCode(int type, String account, String password) {
        CoreHub.loginWithConfirmCode(type, account, password);
    }

    @Implementation
    protected static void loginUI(String extraJson) {
        CoreHub.loginUI(extraJson);
    }

    @Implementation
    protected static void logout(String loginType, String extraJson, boolean isForce) {
        CoreHub.logout(loginType, extraJson, isForce);
    }

    @Implementation
    protected static void resetGuest() {
        CoreHub.resetGuest();
    }
}
