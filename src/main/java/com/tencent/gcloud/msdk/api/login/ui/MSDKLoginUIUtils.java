package com.tencent.gcloud.msdk.api.login.ui;

import java.util.regex.Pattern;

/**
 * Input checks of the login UI forms.
 */
public class MSDKLoginUIUtils {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
    // A number without its area code (that travels apart as areaCode): digits only.
    private static final Pattern MOBILE = Pattern.compile("[0-9]{5,15}");
    private static final Pattern PASSWORD = Pattern.compile(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD_REGEX);

    public static boolean isValidEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }
}
