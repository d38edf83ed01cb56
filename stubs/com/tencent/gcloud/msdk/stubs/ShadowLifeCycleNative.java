package com.tencent.gcloud.msdk.stubs;

import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's side of com.tencent.gcloud.msdk.core.lifecycle.LifeCycleNative:
 * the game activity's start and new intents, on which the core looks for wake-up data.
 */
@Implements(LifeCycleNative.class)
public class ShadowLifeCycleNative {
    @Implementation
    protected static void onCreateNative(String extrasJson) {
        CoreHub.onWakeupEvent(extrasJson);
    }

    @Implementation
    protected static void onNewIntentNative(String extrasJson) {
        CoreHub.onWakeupEvent(extrasJson);
    }
}
