/*
 * Builds a vertical layout with a gray row of three buttons above a WebView that fills the
 * remaining height. Back and forward go through the same main-thread dispatch as the public
 * navigation methods, while close runs the caller's listener. The WebView is created in the
 * constructor and freed in destroy.
 */
package com.tencent.gcloud.msdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.core.R;

/**
 * A WebView under a small tool bar (back, forward, close). Pages open inside the view and may run
 * JavaScript. loadUrl, goBack and goForward may be called from any thread: they run on the main
 * thread.
 */
public class ToolBarWebView extends LinearLayout {

    /**
     * Created once in the constructor. getWebView hands it out directly, so callers that use it
     * must stay on the main thread, as Android requires for WebView.
     */
    private final WebView mWebView;

    public ToolBarWebView(Context context, View.OnClickListener onClose) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of passing URLs to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        LinearLayout toolBar = new LinearLayout(context);
        toolBar.setOrientation(HORIZONTAL);
        toolBar.setBackgroundColor(Color.LTGRAY);
        toolBar.addView(makeButton(context, R.string.msdk_webview_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }));
        toolBar.addView(makeButton(context, R.string.msdk_webview_forward, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        }));
        // Close runs the caller's listener as it is: there is no main-thread dispatch and the view
        // is not destroyed.
        toolBar.addView(makeButton(context, R.string.msdk_webview_close, onClose));

        addView(toolBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the WebView all the height the tool bar does not take.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * textId is a string resource id, resolved by setText.
     */
    private static Button makeButton(Context context, int textId, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public void goBack() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mWebView.goBack();
            }
        });
    }

    public void goForward() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mWebView.goForward();
            }
        });
    }

    /** Takes the view off its parent and frees the WebView; call on the main thread. */
    public void destroy() {
        // The view is removed only when its parent is a ViewGroup; the WebView is destroyed in
        // every case.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mWebView.destroy();
    }

    /**
     * On the main thread the action runs inline and in order with the caller's other work. From
     * any other thread it is posted to the main looper, so the method returns before the action
     * runs. A new Handler is created for each call.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
