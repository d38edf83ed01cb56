/*
 * Checks that MDefaultCache serves a web request from app assets: an entry added under a URL path
 * maps that path to an asset file and a mime type, and queryCache answers with a response
 * streaming that asset. It answers null for a mapped path whose asset is missing, for an unmapped
 * path, for an empty URL and after clearCache. The cache is built on the Robolectric application's
 * context, so asset reads go to the test's own assets.
 */
package com.tencent.midas.oversea.business.h5.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MDefaultCacheTest {
    private static final String ASSET = "MSDKConfig.ini";

    /**
     * Builds an entry with only path and mimeType set; path names an asset file, as the test shows
     * by opening the same name through getAssets.
     */
    private static MDefaultCache.CacheMetaInfo info(String path, String mimeType) {
        MDefaultCache.CacheMetaInfo info = new MDefaultCache.CacheMetaInfo();
        info.path = path;
        info.mimeType = mimeType;
        return info;
    }

    /**
     * Reads a stream to its end and closes it, so the expected asset and the response data can be
     * compared as byte arrays.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    @Test
    public void queryCacheStreamsTheAssetOfTheKeyInTheUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MDefaultCache cache = new MDefaultCache(context);
        cache.addCacheInfo("/pay/config.ini", info(ASSET, "text/plain"));
        cache.addCacheInfo("/pay/lost.js", info("no_such_asset.js", "application/javascript"));

        // The query string ?v=2 still matches the /pay/config.ini key, so lookup goes by the URL's
        // path rather than its full text.
        WebResourceResponse response = cache.queryCache("https://example.com/pay/config.ini?v=2");
        assertEquals("text/plain", response.getMimeType());
        assertArrayEquals(read(context.getAssets().open(ASSET)), read(response.getData()));

        // A mapped key with no asset behind it answers null, not a response with an empty body.
        assertNull(cache.queryCache("https://example.com/pay/lost.js"));
        assertNull(cache.queryCache("https://example.com/other.js"));
        assertNull(cache.queryCache(""));

        cache.clearCache();
        assertNull(cache.queryCache("https://example.com/pay/config.ini"));
    }
}
