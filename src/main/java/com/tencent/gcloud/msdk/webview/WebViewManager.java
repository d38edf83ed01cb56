/*
 * Opens one in-app web view at a time over the host activity and reports its closing to a plugin
 * observer. openUrl reads the observer and sequence ids, then on the UI thread dismisses any open
 * dialog, builds a new dialog and ToolBarWebView, and stores both in the shared fields that callJS
 * reads. The dismiss listener destroys its view, clears the fields only if they still belong to
 * its own dialog, and sends the close result.
 */
package com.tencent.gcloud.msdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;

/**
 * Shows a page in the app's own full-screen web view (a full-screen dialog holding a
 * ToolBarWebView), or in the system browser when reqInfo.isBrowser. When the view closes, the
 * observer that QQWebView wrote into extraJson (MSDK_KEY_OBSERVER_ID, MSDK_KEY_SEQ_ID) gets an
 * MSDKWebViewRet with retCode 0 and methodNameID METHOD_CLOSE.
 */
public class WebViewManager {

    public static final int METHOD_CLOSE = 412;

    /**
     * volatile, together with the double-checked lock below, makes racing threads in getInstance
     * share a single instance.
     */
    private static volatile WebViewManager sInstance;

    /**
     * Both fields are written only on the UI thread. callJS reads mToolBarWebView from whatever
     * thread calls it, copying it to a local first.
     */
    private Dialog mDialog;
    private ToolBarWebView mToolBarWebView;

    public static WebViewManager getInstance() {
        if (sInstance == null) {
            synchronized (WebViewManager.class) {
                if (sInstance == null) {
                    sInstance = new WebViewManager();
                }
            }
        }
        return sInstance;
    }

    public void openUrl(final MSDKWebViewReqInfo reqInfo) {
        final Activity activity = MSDKPlatform.getActivity();
        // Without an activity the call is logged and dropped: nothing is shown and no callback is
        // sent.
        if (activity == null) {
            MSDKLog.e("WebViewManager openUrl failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // The browser path creates no dialog, so no METHOD_CLOSE callback is ever sent for it.
        if (reqInfo.isBrowser) {
            MSDKLog.d("WebViewManager opens in the system browser: " + reqInfo.url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reqInfo.url)));
            return;
        }
        // Read before posting; the closure carries them into this dialog's dismiss listener, so
        // each dialog reports to its own observer.
        final int observerId = IT.getJsonInt(reqInfo.extraJson, "MSDK_KEY_OBSERVER_ID");
        final String seqId = IT.getJsonString(reqInfo.extraJson, "MSDK_KEY_SEQ_ID");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing the previous dialog fires its own listener, which destroys its view
                // and reports its close as well.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final ToolBarWebView view = new ToolBarWebView(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        view.destroy();
                        // The identity check keeps a late dismiss of an older dialog from clearing
                        // the fields of the dialog that replaced it.
                        if (mDialog == dialog) {
                            mDialog = null;
                            mToolBarWebView = null;
                        }
                        // Every in-app dialog reports retCode 0 when it closes, including one
                        // closed because a newer openUrl replaced it.
                        MSDKWebViewRet ret = new MSDKWebViewRet(0);
                        ret.methodNameID = METHOD_CLOSE;
                        IT.onPluginRetCallback(observerId, ret, seqId);
                    }
                });
                mDialog = dialog;
                mToolBarWebView = view;
                dialog.show();
                // Runs after show; this is the UI thread, so loadUrl runs inline.
                view.loadUrl(reqInfo.url);
            }
        });
    }

    /**
     * Wraps the argument in single quotes as the text of msdkCall, e.g. {"a":1} gives
     * javascript:msdkCall('{"a":1}'). If no view is open it only logs. The load itself is
     * dispatched to the main thread by ToolBarWebView.
     */
    public void callJS(String jsonJsPara) {
        ToolBarWebView view = mToolBarWebView;
        if (view == null) {
            MSDKLog.e("WebViewManager callJS: no web view is open");
            return;
        }
        view.loadUrl(String.format("javascript:msdkCall('%s')", jsonJsPara));
    }
}
