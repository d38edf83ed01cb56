package com.tencent.gcloud.msdk.stubs;

import android.util.Log;

import com.tencent.gcloud.msdk.tools.NDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's side of com.tencent.gcloud.msdk.tools.NDKHelper. Being a shadow,
 * it also makes NDKHelper an instrumented class, in which System.loadLibrary does nothing, so
 * loadSO succeeds.
 */
@Implements(NDKHelper.class)
public class ShadowNDKHelper {
    /** The native callback that runOnUIThread runs: there is no native code to call back. */
    @Implementation
    protected void runOnUiThreadHandler(long callback, long stateset) {
        Log.i("MSDKCore", "runOnUiThreadHandler callback=" + callback + " stateset=" + stateset);
    }
}
