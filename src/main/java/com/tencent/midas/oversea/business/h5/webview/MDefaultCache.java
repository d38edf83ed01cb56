/*
 * Serves web requests from the app's bundled assets. Callers map URL fragments to an asset path
 * and MIME type with addCacheInfo, and queryCache returns a WebResourceResponse that streams the
 * matching asset. It returns null when nothing matches or the asset cannot be opened. init does
 * nothing here, so entries come only from addCacheInfo, and clearCache empties the map.
 */
package com.tencent.midas.oversea.business.h5.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.HashMap;

public class MDefaultCache implements IPrefetchCache {
    public static final String TAG = "MDefaultCache";
    private Context appContext;
    private HashMap<String, CacheMetaInfo> cacheMap;

    public void addCacheInfo(String key, CacheMetaInfo value) {
        if (cacheMap != null) {
            cacheMap.put(key, value);
        }
    }

    public CacheMetaInfo getCacheInfo(String key) {
        if (cacheMap != null) {
            return cacheMap.get(key);
        }
        return null;
    }

    public MDefaultCache(Context context) {
        cacheMap = new HashMap<>();
        // Asset lookups later go through the application context rather than the context that was
        // passed in.
        appContext = context.getApplicationContext();
        init();
    }

    public void init() {

    }

    public static class CacheMetaInfo {
        public String path;
        public String mimeType;
    }

    @Override
    public WebResourceResponse queryCache(String url) {
        WebResourceResponse response = null;
        Log.d(TAG, "queryCache");
        if (TextUtils.isEmpty(url) || cacheMap == null || cacheMap.isEmpty()) {
            return null;
        } else {
            // First cached key that occurs anywhere in the url wins
            CacheMetaInfo info = null;
            // HashMap iteration order is not defined, so if several keys occur in one URL the
            // winner is not fixed; for example, keys "a.js" and "lib/a.js" both match
            // ".../lib/a.js".
            for(String key : cacheMap.keySet()) {
                if(url.contains(key)) {
                    info = cacheMap.get(key);
                    break;
                }
            }
            if (info != null) {
                try {
                    InputStream stream = appContext.getAssets().open(info.path);
                    // The charset is set to utf-8 for every asset, whatever its MIME type.
                    response = new WebResourceResponse(info.mimeType, "utf-8", stream);
                } catch (Exception exception) {
                    // A missing or unreadable asset is only logged, and the method returns null as
                    // if nothing had matched.
                    Log.e(TAG, "queryCache exception: " + exception.getMessage());
                }
            }
            return response;
        }
    }

    @Override
    public void clearCache() {
        if (cacheMap != null && !cacheMap.isEmpty()) {
            cacheMap.clear();
        }
    }
}
