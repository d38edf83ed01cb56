/*
 * Narrows app-wide activity callbacks down to the destroy of the game activity's class and
 * forwards it to each LifeCycleManager observer; MSDKInstrumentation reuses the same static
 * dispatch where these callbacks are unavailable.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Watches every activity of the app and passes the destroy of the game activity (any instance of
 * the class that initialized the SDK) on to the lifecycle observers.
 */
public class ActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Taken from the activity passed at construction; later instances of the same class also
     * match, so a recreated game activity still triggers dispatch.
     */
    private final Class<?> mGameActivityClass;

    public ActivityLifeCycleCallback(Activity activity) {
        mGameActivityClass = activity.getClass();
    }

    static void dispatchDestroy(Activity activity, Class<?> gameActivityClass) {
        // Exact class comparison: a subclass or any other activity, such as a screen a plug-in
        // started, is ignored.
        if (activity.getClass() != gameActivityClass) {
            return;
        }
        MSDKLog.d("game activity destroyed : " + activity);
        for (ILifeCycle lifeCycle : LifeCycleManager.mLifeCycleObservers) {
            lifeCycle.onDestroy();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchDestroy(activity, mGameActivityClass);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
