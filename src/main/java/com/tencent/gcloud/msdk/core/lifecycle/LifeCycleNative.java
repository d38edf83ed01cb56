package com.tencent.gcloud.msdk.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Hands the game activity's start and new intents to the native core, with the intent's extras
 * as JSON. The core then asks LifeCycleManager.checkAndMakeWakeupData for wake-up data; it does so
 * on its own turn, after the observers registered behind this one (the scheme observer) have
 * taken the same extras.
 */
public class LifeCycleNative implements ILifeCycle {

    @Override
    public void onCreate(Bundle bundle) {
        MSDKLog.d("LifeCycleNative onCreate");
        onCreateNative(IT.bundleToJson(bundle));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        MSDKLog.d("LifeCycleNative onNewIntent");
        onNewIntentNative(IT.bundleToJson(intent == null ? null : intent.getExtras()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
    }

    public static native void onCreateNative(String extrasJson);

    public static native void onNewIntentNative(String extrasJson);
}
