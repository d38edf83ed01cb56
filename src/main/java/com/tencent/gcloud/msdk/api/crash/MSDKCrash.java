package com.tencent.gcloud.msdk.api.crash;

/**
 * What the game attaches to a crash report. This game attaches nothing.
 */
public class MSDKCrash {
    public static String attachmentMessageForException() {
        return "";
    }

    public static byte[] attachmentForException() {
        return new byte[0];
    }
}
