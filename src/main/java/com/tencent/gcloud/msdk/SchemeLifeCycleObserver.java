package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.core.interfaces.IWakeup;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Keeps the extras that SchemeActivity relayed to the game activity (those that carry
 * fromShemeActivity) until the core asks for them as wake-up data.
 */
public class SchemeLifeCycleObserver implements ILifeCycle, IWakeup {
    private Bundle mPendingWakeup;

    /**
     * Turns a URL query, already decoded as Uri.getQuery gives it, into a Bundle: "user=a b&level=3"
     * gives user="a b" and level="3". A pair without "=" maps to "", a pair with an empty name is
     * skipped, and a null query gives an empty Bundle.
     */
    public static Bundle parseUrl2Bundle(String query) {
        Bundle bundle = new Bundle();
        if (IT.isEmpty(query)) {
            return bundle;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            if (key.length() > 0) {
                bundle.putString(key, index < 0 ? "" : pair.substring(index + 1));
            }
        }
        return bundle;
    }

    private synchronized void keepIfFromScheme(Bundle extras) {
        if (extras != null && extras.containsKey(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY)) {
            MSDKLog.d("wake-up data from scheme : " + IT.bundleToJson(extras));
            mPendingWakeup = new Bundle(extras);
        }
    }

    /**
     * The pending wake-up extras as a JSON object, given once; null when there are none. prefix
     * names the asker in the log.
     */
    @Override
    public synchronized String makeLoginWakeupRet(String prefix) {
        if (mPendingWakeup == null) {
            return null;
        }
        String data = IT.bundleToJson(mPendingWakeup);
        mPendingWakeup = null;
        MSDKLog.d("[ " + prefix + " ] wake-up data : " + data);
        return data;
    }

    @Override
    public void onCreate(Bundle bundle) {
        keepIfFromScheme(bundle);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            keepIfFromScheme(intent.getExtras());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
    }
}
