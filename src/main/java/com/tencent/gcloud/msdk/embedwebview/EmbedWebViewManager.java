/*
 * Keeps at most one embedded page open, in a process-wide instance: openUrl tears down any open
 * view and builds the new one on the UI thread, callJS and sendJsToGame carry messages each way,
 * and close undoes it all. The view, its JS processor and a foreground watcher are made together
 * in openUrl and cleared together in closeOnMainThread, so a null mJsProcessor means nothing is
 * open.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;

/**
 * The embedded web view: a ToolBarWebView laid over the game's view. Its page calls
 * window.{@value #JS_INTERFACE_NAME}.processJsMessage(json) (EmbedJsProcessor) and hears back
 * through msdkCall(...). A page's message for the game goes to the observer given to openUrl as an
 * MSDKWebViewRet with methodNameID METHOD_JS_TO_GAME and the message as extraJson. While the view is
 * open the page is told when the game activity comes to the foreground or goes to the background.
 */
public class EmbedWebViewManager {

    public static final String JS_INTERFACE_NAME = "msdkEmbedJs";
    public static final int METHOD_JS_TO_GAME = 415;

    /**
     * volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile EmbedWebViewManager sInstance;

    /**
     * Set on the UI thread in openUrl and cleared in closeOnMainThread; close reads it from any
     * thread to decide whether it must post to the UI thread.
     */
    private Activity mActivity;
    private ToolBarWebView mToolBarWebView;
    private EmbedJsProcessor mJsProcessor;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * Observer and sequence id of the latest openUrl; sendJsToGame reports to them, and closing
     * does not reset them.
     */
    private int mObserverId;
    private String mSeqId;

    public static EmbedWebViewManager getInstance() {
        if (sInstance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (sInstance == null) {
                    sInstance = new EmbedWebViewManager();
                }
            }
        }
        return sInstance;
    }

    public void openUrl(final MSDKWebViewReqInfo reqInfo, final String seqId, final int observerId) {
        // With no activity yet, the call only logs and the observer gets no callback.
        final Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + seqId + " ] EmbedWebViewManager openUrl failed, execute MSDKPlatform.initialize() first");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any view from an earlier openUrl is destroyed and its watcher unregistered
                // first, so a second call replaces the view instead of stacking another.
                closeOnMainThread();
                mActivity = activity;
                mObserverId = observerId;
                mSeqId = seqId;
                mToolBarWebView = new ToolBarWebView(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                mJsProcessor = new EmbedJsProcessor(mToolBarWebView);
                // The processor is attached under JS_INTERFACE_NAME before the URL is loaded, so
                // the page can reach it from its first script.
                mToolBarWebView.getWebView().addJavascriptInterface(mJsProcessor, JS_INTERFACE_NAME);
                activity.addContentView(mToolBarWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Registered app-wide, but ForegroundCallbacks only reacts to this one activity
                // instance.
                mLifecycleCallbacks = new ForegroundCallbacks(activity, mJsProcessor);
                activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
                mToolBarWebView.loadUrl(reqInfo.url);
            }
        });
    }

    public void callJS(String jsonJsPara) {
        // Read once into a local, because close may null the field on the UI thread in the
        // meantime.
        EmbedJsProcessor processor = mJsProcessor;
        if (processor == null) {
            MSDKLog.e("EmbedWebViewManager callJS: no embedded web view is open");
            return;
        }
        processor.sendToJs(jsonJsPara);
    }

    public void onShareCallback(String args) {
        callJS(args);
    }

    public void sendJsToGame(String jsMsg) {
        // Reports with code 0 to the observer and sequence id of the last openUrl.
        MSDKWebViewRet ret = new MSDKWebViewRet(0);
        ret.methodNameID = METHOD_JS_TO_GAME;
        ret.extraJson = jsMsg;
        IT.onPluginRetCallback(mObserverId, ret, mSeqId);
    }

    public void close() {
        Activity activity = mActivity;
        if (activity == null) {
            MSDKLog.d("EmbedWebViewManager close: no embedded web view is open");
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            closeOnMainThread();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOnMainThread();
                }
            });
        }
    }

    private void closeOnMainThread() {
        // Returns early when nothing is open, so openUrl on a fresh instance and repeated close
        // calls do nothing here.
        if (mToolBarWebView == null) {
            return;
        }
        // Unregisters before the fields are cleared, because this call needs mActivity and
        // mLifecycleCallbacks.
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        mToolBarWebView.destroy();
        mToolBarWebView = null;
        mJsProcessor = null;
        mLifecycleCallbacks = null;
        mActivity = null;
    }

    /** Tells the page when the game activity resumes or stops. */
    private static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Activity mGameActivity;
        private final EmbedJsProcessor mProcessor;

        ForegroundCallbacks(Activity gameActivity, EmbedJsProcessor processor) {
            mGameActivity = gameActivity;
            mProcessor = processor;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Identity check: other activities, and any later instance of the game activity, do
            // not notify the page.
            if (activity == mGameActivity) {
                mProcessor.onResume();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == mGameActivity) {
                mProcessor.onStop();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
