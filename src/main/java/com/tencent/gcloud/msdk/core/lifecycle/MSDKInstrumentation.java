package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;

/**
 * Before API 14 there are no Application lifecycle callbacks: this instrumentation, set on the
 * game activity and the process, passes the game activity's destroy on instead.
 */
public class MSDKInstrumentation extends Instrumentation {
    private final Class<?> mGameActivityClass;

    public MSDKInstrumentation(Activity activity) {
        mGameActivityClass = activity.getClass();
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        ActivityLifeCycleCallback.dispatchDestroy(activity, mGameActivityClass);
    }
}
