/*
 * Acts as a pass-through screen for links whose scheme starts with tencentmsdk. It checks the
 * incoming Intent and turns the URI query into extras, marking them as coming from this screen. It
 * then starts the game's activity and closes itself. The target is either a configured class name
 * or the package's launch activity, and the raw URI is left in SCHEME_URI for later readers.
 */
package com.tencent.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * SchemeActivity.java
 * 中转Activity给scheme时所用，将scheme传递的url参数带入并启动业务activity.
 */
public class SchemeActivity extends Activity {
    public static final String SCHEME = "tencentmsdk";
    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";
    /**
     * Written just before the game activity is started, so it keeps its previous value whenever
     * validation fails or no target Intent is found.
     */
    public static Uri SCHEME_URI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKLog.e("SchemeActivity is onStart");

        Intent intent = getIntent();
        if (intent == null) {
            MSDKLog.e("form scheme intent is null");
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }

        String scheme = uri.getScheme();
        MSDKLog.d("Uri from scheme is : " + scheme);
        // Uses startsWith rather than equality, so a scheme such as tencentmsdk123 also passes; an
        // empty or different scheme closes the screen without starting anything.
        if (IT.isEmpty(scheme) || !scheme.startsWith(SCHEME)) {
            MSDKLog.e("scheme fail for Uri : " + scheme + ", SCHEME : " + SCHEME);
            finish();
            return;
        }

        try {
            // 取url query部分，拼接bundle
            Bundle params = SchemeLifeCycleObserver.parseUrl2Bundle(uri.getQuery());
            params.putString(FROM_MSDK_SCHEME_ACTIVITY, "true");

            Intent gameIntent;
            String activityName = IT.Meta.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
            if (IT.isNonEmpty(activityName)) {
                MSDKLog.d("Use game's startActivity : " + activityName);
                gameIntent = new Intent();
                gameIntent.setClassName(this, activityName);
            } else {
                PackageManager pm = getPackageManager();
                String pkName = getPackageName();
                MSDKLog.d("Use packageName : " + pkName);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the block below is then skipped and nothing is started.
                gameIntent = pm.getLaunchIntentForPackage(pkName);
            }
            if (gameIntent != null) {
                gameIntent.putExtras(params);
                SCHEME_URI = uri;
                MSDKLog.d("SCHEME_URI is : " + SCHEME_URI.toString());
                startActivity(gameIntent);
            }
        } catch (Exception e) {
            MSDKLog.e("SchemeActivity get startActivity catch error: " + e.getMessage());
        }
        // Reached on success, on a null target and after a caught exception alike, so this screen
        // does not remain open in any path.
        finish();
    }
}
