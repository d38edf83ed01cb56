package com.tencent.midas.oversea.business.h5.webview;

import android.webkit.WebResourceResponse;

/** A cache of local files served to a web view in place of their URLs. */
public interface IPrefetchCache {
    WebResourceResponse queryCache(String url);

    void clearCache();
}
