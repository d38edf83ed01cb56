/*
 * Routes web view requests to either an embedded web view manager or a standalone one, chosen by
 * the boolean "isEmbedWebView" read from the JSON payload. openUrl first writes the observer id
 * and sequence id into the request's extra JSON and then routes the request. callJS routes the
 * same way, while close and share callbacks go to the embedded manager.
 */
package com.tencent.gcloud.msdk.webview;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

public class QQWebView implements WebViewInterface {
    public QQWebView() {
    }

    public void callJS(String jsonJsPara) {
        MSDKLog.d("QQWebView jsonJsPara = " + jsonJsPara);
        boolean isEmbedWebView = IT.getJsonBoolean(jsonJsPara, "isEmbedWebView");
        if (isEmbedWebView) {
            EmbedWebViewManager.getInstance().callJS(jsonJsPara);
        } else {
            WebViewManager.getInstance().callJS(jsonJsPara);
        }
    }

    public void close() {
        MSDKLog.d("QQWebView close");
        EmbedWebViewManager.getInstance().close();
    }

    public void onShareCallback(String args) {
        MSDKLog.d("QQWebView Share callback:" + args);
        EmbedWebViewManager.getInstance().onShareCallback(args);
    }

    public void openUrl(MSDKWebViewReqInfo reqInfo, String seqId, int observerId) {
        MSDKLog.d("[ " + seqId + " ] QQWebView openUrl with url: " + reqInfo.url + " screenType: " + reqInfo.screenType + " isBrowser: " + reqInfo.isBrowser + " isX5Close: " + reqInfo.isX5Close + " isFullScreen: " + reqInfo.isFullScreen + " isUseURLEncode: " + reqInfo.isUseURLEncode + " extraJson: " + reqInfo.extraJson);
        // An empty extra JSON becomes "{}" so the parse below succeeds and the ids can still be
        // added.
        if (IT.isEmpty(reqInfo.extraJson)) {
            reqInfo.extraJson = "{}";
        }

        try {
            JSONObject jsonObject = new JSONObject(reqInfo.extraJson);
            jsonObject.put("MSDK_KEY_OBSERVER_ID", observerId);
            jsonObject.put("MSDK_KEY_SEQ_ID", seqId);
            reqInfo.extraJson = jsonObject.toString();
        } catch (Exception e) {
            MSDKLog.d(e.getMessage());
        }

        boolean isEmbedWebView = IT.getJsonBoolean(reqInfo.extraJson, "isEmbedWebView");
        if (isEmbedWebView) {
            EmbedWebViewManager.getInstance().openUrl(reqInfo, seqId, observerId);
        } else {
            // This manager receives only reqInfo, so seqId and observerId reach it only through
            // extraJson.
            WebViewManager.getInstance().openUrl(reqInfo);
        }

    }
}
