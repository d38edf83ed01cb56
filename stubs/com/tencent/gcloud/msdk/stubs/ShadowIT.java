/*
 * Robolectric shadow of IT. getConfig and getDebugConfig read one shared map, parsed on first use
 * from the app's MSDKConfig.ini asset. Each line is split at its first '=', and lines starting
 * with '#' are skipped. A debug switch is true only when its value is "1". Reports and network
 * changes are logged, plug-in results go to CoreHub, httpGet reads the URL on a new thread, and
 * getRetMsg maps each code to a fixed text.
 */
package com.tencent.gcloud.msdk.stubs;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.IT;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native core's side of com.tencent.gcloud.msdk.tools.IT: the configuration
 * (assets/MSDKConfig.ini of the app, KEY = VALUE lines; debug switches are DEBUG_&lt;name&gt; keys),
 * the report log, the plug-ins' results (to CoreHub), an HTTP GET, the texts of the return codes
 * and the network changes.
 */
@Implements(IT.class)
public class ShadowIT {
    private static Map<String, String> sConfig;
    /** The last type given to notifyNetworkChanged (Integer.MIN_VALUE before any). */
    public static volatile int lastNetworkType = Integer.MIN_VALUE;

    /** The configuration as read from the app's assets; a test may change it and put it back. */
    public static synchronized Map<String, String> config() {
        if (sConfig == null) {
            sConfig = new HashMap<String, String>();
            Application app = ActivityThread.currentApplication();
            try (InputStream in = app.getAssets().open("MSDKConfig.ini")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (line.trim().startsWith("#") || eq < 0) {
                        continue;
                    }
                    sConfig.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            } catch (IOException e) {
                Log.e("MSDKCore", "no MSDKConfig.ini : " + e);
            }
        }
        return sConfig;
    }

    @Implementation
    protected static String getConfig(String key, String defaultValue) {
        String value = config().get(key);
        Log.d("MSDKCore", "config " + key + " = " + (value == null ? defaultValue + " (default)" : value));
        return value == null ? defaultValue : value;
    }

    @Implementation
    protected static boolean getDebugConfig(String key, boolean defaultValue) {
        String value = config().get("DEBUG_" + key);
        return value == null ? defaultValue : "1".equals(value);
    }

    @Implementation
    protected static void reportNative(String category, String plugId, String pluginVersion, String sdkVersion,
            String className, String methodName, int lineNum, String params, String extraParams) {
        Log.i("MSDKReport", category + " plugin=" + plugId + " " + pluginVersion + " sdk=" + sdkVersion + " at "
                + className + "." + methodName + ":" + lineNum + " params=" + params + " extra=" + extraParams);
    }

    @Implementation
    protected static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        CoreHub.onPluginRet(observerID, ret, seqID);
    }

    /** Fetches the URL on its own thread: onNotify(body) on a 2xx answer, else onResult (4). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Implementation
    protected static void httpGet(final String path, final MSDKInnerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            callback.onResult(new MSDKRet(4, code, "HTTP " + code + " for " + path));
                            return;
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        body = out.toByteArray();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    callback.onResult(new MSDKRet(4, -1, e.toString()));
                    return;
                }
                callback.onNotify(body);
            }
        }, "MSDKHttpGet").start();
    }

    @Implementation
    protected static String getRetMsg(int code) {
        switch (code) {
            case 0: return "success";
            case 1: return "unknown error";
            case 2: return "cancelled";
            case 3: return "system error";
            case 4: return "network error";
            case 5: return "server error";
            case 7: return "not supported";
            case 11: return "invalid argument";
            case 13: return "configuration error";
            case 15: return "service not available";
            case 17: return "not initialized";
            case 1011: return "login with the wake-up url";
            case 1012: return "need login";
            case 1013: return "need to select an account";
            case 9999: return "third-party error";
            default: return "error " + code;
        }
    }

    @Implementation
    protected static void notifyNetworkChanged(int type) {
        Log.i("MSDKCore", "network changed : " + type);
        lastNetworkType = type;
    }
}
