package com.tencent.gcloud.msdk.api.login;

/**
 * Login management class
 *
 * <p>this class is used to manage account login, account switching, and account logout
 */
public class MSDKLogin {
    /**
     * automatically log in
     *
     * <p>Call setLoginObserver before calling this interface
     */
    public static native void autoLogin();

    /**
     * get login result
     *
     * @return the login result
     */
    public static native MSDKLoginRet getLoginRet();

    /**
     * set MSDKLoginObserver
     *
     * @param observer login observer
     */
    public static native void setLoginObserver(MSDKLoginObserver observer);

    /**
     * Query information about the logged-in account
     *
     * <p>Call setLoginObserver before calling this interface
     */
    public static native void queryUserInfo();

    /**
     * login by this interface
     *
     * <p>Call setLoginObserver before calling this interface
     *
     * @param loginType login channel (such as wechat)
     * @param permissions permission scopes, joined with ","
     * @param assetId asset ID
     * @param extraJson extension params(use the key defined in MSDKLoginUIConst)
     */
    public static native void login(
            String loginType, String permissions, String assetId, String extraJson);

    /**
     * bind the user login credential
     *
     * <p>Call setLoginObserver before calling this interface
     *
     * @param loginType login channel
     * @param permissions permission scopes, joined with ","
     * @param assetId asset ID
     * @param extraJson extension params(use the key defined in MSDKLoginUIConst)
     */
    public static native void bind(
            String loginType, String permissions, String assetId, String extraJson);

    /**
     * switch account
     *
     * <p>Call setLoginObserver before calling this interface.
     *
     * @param isForce whether to force
     * @param extraJson extension params(use the key defined in MSDKLoginUIConst)
     * @return switch result
     */
    public static native boolean switchUser(boolean isForce, String extraJson);

    /**
     * login with a confirm code
     *
     * <p>Call setLoginObserver before calling this interface
     *
     * @param type verify type
     * @param account account
     * @param password password
     */
    public static native void loginWithConfirmCode(int type, String account, String password);

    /**
     * display login-ui
     *
     * @param extraJson extension params(use the key defined in MSDKLoginUIConst)
     */
    public static native void loginUI(String extraJson);

    /**
     * Logout
     *
     * <p>Logout the specified account credential
     *
     * @param loginType logout channel
     * @param extraJson extension params
     * @param isForce whether to force
     */
    public static native void logout(String loginType, String extraJson, boolean isForce);

    /**
     * reset the account credential
     *
     * <p>Reset the account credential of the current guest. Call setLoginObserver before calling
     * this interface
     */
    public static native void resetGuest();
}
