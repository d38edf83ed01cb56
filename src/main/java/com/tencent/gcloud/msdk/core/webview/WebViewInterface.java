/*
 * Declares a web view plug-in's calls: opening a URL for an observer, passing JSON script
 * parameters, closing, and a share callback.
 */
package com.tencent.gcloud.msdk.core.webview;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

/**
 * A web view plug-in.
 */
public interface WebViewInterface {
    void openUrl(MSDKWebViewReqInfo reqInfo, String seqId, int observerId);

    void callJS(String jsonJsPara);

    void close();

    void onShareCallback(String args);
}
