/*
 * Keeps one static, process-wide list of ILifeCycle observers and passes Activity results, new
 * intents and permission results to each of them in list order. initialize hooks Activity
 * lifecycle events once per process: from API 14 it registers an ActivityLifeCycleCallback on the
 * Application, and below that it uses reflection to put an MSDKInstrumentation in place of the
 * Instrumentation held by both the Activity and the ActivityThread. The list is a
 * CopyOnWriteArrayList, so each exec method walks a snapshot, and an observer added during a
 * dispatch is not seen by that pass.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.core.interfaces.IWakeup;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifeCycleManager
{
    // lifecycle observers
    protected static List<ILifeCycle> mLifeCycleObservers = new CopyOnWriteArrayList<>();

    // initialized
    private static boolean mIsInitial = false;


    /**
     * Climbs from the runtime class through its superclasses, because getDeclaredField ignores
     * inherited fields, and returns the first field named mInstrumentation; null when no class
     * below Object declares one.
     */
    private Field findInstrumentationField(Object object)
    {
        Class<?> clazz = object.getClass();
        for (; clazz != Object.class; clazz = clazz.getSuperclass())
        {
            try
            {
                return clazz.getDeclaredField("mInstrumentation");
            }
            catch (Exception e)
            {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    /**
     * Taken only below API 14. A single MSDKInstrumentation goes into two places: the Activity's
     * own field, then the ActivityThread's field. A reflection failure in the second step is only
     * logged, and the Activity's field stays replaced.
     */
    private void replaceInstrumentation(Activity activity)
    {
        MSDKInstrumentation msdkInstrumentation = new MSDKInstrumentation(activity);
        setInstrumentationField(activity, msdkInstrumentation);

        try
        {
            // The current ActivityThread is reached by invoking its static currentActivityThread
            // method, so invoke gets a null receiver.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            mInstrumentationField.set(activityThread, msdkInstrumentation);
        }
        catch (Exception e)
        {
            MSDKLog.e("Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    /**
     * Errors are logged, not thrown, so replaceInstrumentation goes on to the ActivityThread step
     * even when this one fails.
     */
    private void setInstrumentationField(Object object, Object value)
    {
        try
        {
            Field field = findInstrumentationField(object);
            if (field != null)
            {
                field.setAccessible(true);
                field.set(object, value);
            }
            else
            {
                MSDKLog.e("unknown error occur while getDeclaredField");
            }
        }
        catch (Exception e)
        {
            MSDKLog.e(e.getMessage());
        }
    }

    /**
     * Null is ignored, and an instance already in the list is only logged. A new instance is also
     * dropped, with no log, when a registered observer is an instance of its class. For example, a
     * second object of the same observer class is not added, but an existing superclass instance
     * does not block a subclass. synchronized locks this instance while the check and the add run.
     */
    public synchronized void addActivityLifeMonitor(ILifeCycle lifeCycle)
    {
        if (lifeCycle == null)
        {
            return;
        }

        if (!mLifeCycleObservers.contains(lifeCycle))
        {
            boolean isNeedAdd = true;

            for (ILifeCycle registered: mLifeCycleObservers)
            {
                if (lifeCycle.getClass().isInstance(registered))
                {
                    isNeedAdd = false;
                }
            }

            if (isNeedAdd)
            {
                mLifeCycleObservers.add(lifeCycle);
            }
        }
        else
        {
            MSDKLog.d("already contain,no need add again");
        }
    }

    /**
     * Asks each IWakeup observer, in list order, for makeLoginWakeupRet(prefix) and returns the
     * first non-null answer. Other observers are skipped. Returns null when the list is empty,
     * when no observer is an IWakeup, or when every answer is null.
     */
    public String checkAndMakeWakeupData(String prefix)
    {
        Iterator<ILifeCycle> iterator = mLifeCycleObservers.iterator();
        String wakeupData = null;
        while (iterator.hasNext())
        {
            ILifeCycle lifeCycle = iterator.next();
            if (IWakeup.class.isAssignableFrom(lifeCycle.getClass()))
            {
                IWakeup wakeup = (IWakeup) lifeCycle;
                wakeupData = wakeup.makeLoginWakeupRet(prefix);
            }

            // This check runs after each observer, so no later IWakeup is asked once one has
            // produced data.
            if (wakeupData != null)
            {
                break;
            }
        }

        return wakeupData;
    }

    /**
     * No try/catch, so an exception thrown by one observer stops delivery to the observers after
     * it; the same holds for the two methods below.
     */
    public void execOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ILifeCycle lifeCycle : mLifeCycleObservers)
        {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void execOnNewIntent(Intent intent)
    {
        for (ILifeCycle lifeCycle : mLifeCycleObservers)
        {
            lifeCycle.onNewIntent(intent);
        }
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (ILifeCycle lifeCycle : mLifeCycleObservers)
        {
            lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Later calls return at once, whatever Activity they pass. The first Activity supplies the
     * Application for callback registration, or, on older releases, the Instrumentation to
     * replace.
     */
    public void initialize(Activity activity)
    {
        if (mIsInitial)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= 14)
        {
            // lifecycle callbacks are available from API 14
            Application app = activity.getApplication();
            ActivityLifeCycleCallback callback = new ActivityLifeCycleCallback(activity);
            app.registerActivityLifecycleCallbacks(callback);
        }
        else
        {
            // compat for lower version
            replaceInstrumentation(activity);
        }

        // Set after either branch, even when the reflection path only logged a failure, so
        // initialization is never retried.
        mIsInitial = true;
    }
}
