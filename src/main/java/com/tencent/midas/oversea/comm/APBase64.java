package com.tencent.midas.oversea.comm;

import android.util.Base64;

public class APBase64 {
    /** Base64 of the bytes, on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
