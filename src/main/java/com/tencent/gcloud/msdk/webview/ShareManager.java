package com.tencent.gcloud.msdk.webview;

import android.content.Context;
import android.widget.Toast;

import com.tencent.gcloud.msdk.tools.IT;

/** Tells the user the outcome of a share that a web page asked for. */
public class ShareManager {

    /** Toasts the core's message for retCode; call on the main thread. */
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, IT.getRetMsg(retCode), Toast.LENGTH_SHORT).show();
    }
}
