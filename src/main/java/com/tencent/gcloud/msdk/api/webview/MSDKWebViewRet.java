package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * The result of a web view call.
 */
public class MSDKWebViewRet extends MSDKRet {
    public MSDKWebViewRet() {
        super();
    }

    public MSDKWebViewRet(int retCode) {
        super(0, retCode);
    }
}
