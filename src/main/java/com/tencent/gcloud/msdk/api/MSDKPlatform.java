/*
 * Serves as the SDK's static entry point. initialize caches the host Activity, builds one
 * lifecycle manager and registers monitors in a fixed order: configured observers, then the
 * native, network and TDM monitors, then an optional scheme observer. The forwarding methods pass
 * activity results, new intents and permission results to that manager, and do nothing until
 * initialize has created it. Nested classes expose each feature module under this class name, as
 * in MSDKPlatform.Login.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.SchemeLifeCycleObserver;
import com.tencent.gcloud.msdk.api.account.MSDKAccount;
import com.tencent.gcloud.msdk.api.config.MSDKConfig;
import com.tencent.gcloud.msdk.api.friend.MSDKFriend;
import com.tencent.gcloud.msdk.api.game.MSDKGame;
import com.tencent.gcloud.msdk.api.group.MSDKGroup;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.notice.MSDKNotice;
import com.tencent.gcloud.msdk.api.push.MSDKPush;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.gcloud.msdk.core.dns.NetworkLifeCycleCallback;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleNative;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleTDM;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.NDKHelper;
import com.tencent.gcloud.msdk.tools.Singleton;

/** core interface for MSDK */
public class MSDKPlatform {
    // 自定义Observers的配置key，多个以","分隔
    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    // 是否使用scheme方式启动游戏,默认false
    private static final String MSDK_LIFECYCLE_SCHEME = "MSDK_LIFECYCLE_SCHEME";
    // 初次加载标志
    private static boolean mIsPreRegisterLoaded = false;

    /**
     * Set on every initialize call, including repeat calls that return early, so getActivity
     * reflects the most recent Activity passed in.
     */
    private static volatile Activity mActivityCached;
    /**
     * Optional override set by setActivityCur; while it is null, getActivityCur falls back to the
     * cached Activity.
     */
    private static Activity mActivityCur;
    // 生命周期的管理员
    private static volatile LifeCycleManager mLifeCycleManager;

    /** 获取Activity */
    public static Activity getActivity() {
        return mActivityCached;
    }

    /** 获取当前的Activity，未设置时返回缓存的Activity */
    public static Activity getActivityCur() {
        if (mActivityCur == null) {
            return mActivityCached;
        }
        return mActivityCur;
    }

    /** 初始化 */
    public static boolean initialize(Activity activity) {
        // Updated before the early return below, so a second initialize only swaps the cached
        // Activity and leaves the registered monitors as they are.
        mActivityCached = activity;
        if (NDKHelper.loadSO()) {
            MSDKLog.d("so library is loaded");
        }
        if (mLifeCycleManager != null) {
            return true;
        }
        mLifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);

        // 加载相应的Hook生命周期Observer类
        String observerNames = IT.getConfig(MSDK_LIFECYCLE_OBSERVERS, "");
        // With an empty config value, split yields one empty name rather than none, so the loop
        // looks up com.tencent.gcloud.msdk.LifeCycleObserver.
        preLifeCycleMonitor(activity, observerNames.split(","));

        mLifeCycleManager.initialize(activity);

        LifeCycleNative nativeMonitor = new LifeCycleNative();
        NetworkLifeCycleCallback networkMonitor = new NetworkLifeCycleCallback();
        mLifeCycleManager.addActivityLifeMonitor(nativeMonitor);
        mLifeCycleManager.addActivityLifeMonitor(networkMonitor);

        // TDM 埋点观测器
        LifeCycleTDM tdm = new LifeCycleTDM();
        mLifeCycleManager.addActivityLifeMonitor(tdm);
        // The launching Intent's extras serve as the onCreate bundle for the native and network
        // monitors, and for the scheme observer if enabled; the TDM monitor is registered without
        // an onCreate call here.
        Bundle bundle = null;
        Intent intent = mActivityCached.getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        nativeMonitor.onCreate(bundle);
        networkMonitor.onCreate(bundle);

        // scheme默认不开启
        boolean isOpenForScheme = IT.getConfig(MSDK_LIFECYCLE_SCHEME, false);
        // Scheme handling stays off unless the config value is true; the observer then receives
        // the same extras bundle as the other monitors.
        if (isOpenForScheme) {
            SchemeLifeCycleObserver schemeLifeCycleObserver = new SchemeLifeCycleObserver();
            mLifeCycleManager.addActivityLifeMonitor(schemeLifeCycleObserver);
            schemeLifeCycleObserver.onCreate(bundle);
        }
        return true;
    }

    /** 设置当前的Activity */
    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    /** onActivityResult 需要外部触发 */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialize there is no manager, so results are dropped rather than queued.
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnNewIntent(intent);
    }

    public static void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** 预先注册自定义的生命周期回调类 */
    private static synchronized void preLifeCycleMonitor(Activity activity, String[] observerNames) {
        // Rewrites the cached Activity with the same value initialize has just stored.
        mActivityCached = activity;
        // The flag reflects only the last name processed: each name that completes sets it true
        // and each exception sets it false. Once it is true, later calls return here without
        // registering anything.
        if (mIsPreRegisterLoaded) {
            return;
        }

        if (observerNames == null || observerNames.length <= 0) {
            return;
        }
        for (String name : observerNames) {
            try {
                // Each name is wrapped in a fixed package and suffix, so Scheme becomes
                // com.tencent.gcloud.msdk.SchemeLifeCycleObserver. Names are not trimmed, so
                // spaces after commas end up inside the class name.
                String className = String.format("com.tencent.gcloud.msdk.%sLifeCycleObserver", name);

                ILifeCycle observer =
                        MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, className);
                // A null lookup result is logged but still counts as loaded, since only an
                // exception clears the flag.
                if (observer != null) {
                    mLifeCycleManager.addActivityLifeMonitor(observer);
                } else {
                    MSDKLog.e(
                            "'"
                                    + className
                                    + "' hook lifecycle error, make sure there is such class !!!");
                }

                // 未抛出异常即标记为已加载
                mIsPreRegisterLoaded = true;
            } catch (Exception e) {
                mIsPreRegisterLoaded = false;
                MSDKLog.e("'" + name + "' hook lifecycle error : " + e.getMessage());
            }
        }
    }

    /**
     * Empty subclasses with no members of their own; each exposes its parent module's static API
     * under the MSDKPlatform name.
     */
    public static class Account extends MSDKAccount {}

    public static class Game extends MSDKGame {}

    public static class Login extends MSDKLogin {}

    public static class Tools extends MSDKTools {}

    public static class Config extends MSDKConfig {}

    public static class Notice extends MSDKNotice {}

    public static class Push extends MSDKPush {}

    public static class Friend extends MSDKFriend {}

    public static class Group extends MSDKGroup {}

    public static class WebView extends MSDKWebView {}
}
