/*
 * Groups the fixed messages reported when the login UI closes or switches users, the key names
 * used in login UI extra JSON, and a password pattern.
 */
package com.tencent.gcloud.msdk.api.login.ui;

public class MSDKLoginUIConst {
    public static final String MSDK_LOGIN_UI_CLOSE = "the login ui is closed by user.";
    public static final String MSDK_LOGIN_UI_CLOSE_BY_LIFECYCLE = "the login ui is closed by lifecycle.";
    public static final String MSDK_LOGIN_UI_SWITCH_USER_SUCCESS = "switch user success.";
    public static final String MSDK_LOGIN_UI_SWITCH_USER_FAILED = "switch user failed.";

    public static String MSDK_LOGIN_UI_ACCOUNT = "account";
    public static String MSDK_LOGIN_UI_PASSWORD = "password";
    public static String MSDK_LOGIN_UI_VERIFYCODE = "verifyCode";
    public static String MSDK_LOGIN_UI_TYPE = "type";
    public static String MSDK_LOGIN_UI_EXTRAJSON = "extraJson";
    public static String MSDK_LOGIN_UI_ISNEEDVERIFY = "isNeedVerify";
    public static String MSDK_LOGIN_UI_ACCOUNTEXTRA = "areaCode";

    /**
     * Matches one or more letters, digits or the listed symbols, so an empty string or one
     * containing spaces does not match as a whole.
     */
    public static final String MSDK_LOGIN_UI_PASSWORD_REGEX = "[a-zA-Z0-9!@#$%^&*()+=\\-_/?<>,.:;|]+";
}
