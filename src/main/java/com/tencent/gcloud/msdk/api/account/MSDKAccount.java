package com.tencent.gcloud.msdk.api.account;

/**
 * Account management of the Email and SMS channels: verification codes and password reset. The
 * results reach the observer set with setAccountObserver.
 */
public class MSDKAccount {
    /**
     * Asks the account server to send a verification code to the account.
     *
     * @param type "Email" or "SMS"
     * @param account the mail address or the mobile number
     * @param codeType 0 to register, 1 to reset the password
     * @param areaCode the mobile number's area code
     * @param language the language of the message
     * @param extraJson extension params
     */
    public static native void requestVerifyCode(String type, String account, int codeType, String areaCode,
            String language, String extraJson);

    /**
     * Sets a new password for the account, proven by the verification code it was sent.
     *
     * @param type "Email" or "SMS"
     * @param account the mail address or the mobile number
     * @param newPassword the new password
     * @param verifyCode the verification code
     * @param areaCode the mobile number's area code
     * @param extraJson extension params
     */
    public static native void resetPassword(String type, String account, String newPassword, int verifyCode,
            String areaCode, String extraJson);

    /**
     * set MSDKAccountObserver
     *
     * @param observer account observer
     */
    public static native void setAccountObserver(MSDKAccountObserver observer);
}
