package com.tencent.gcloud.msdk.api.webview;

/**
 * The WebView module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKWebView {
}
