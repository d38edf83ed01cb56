package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.common.e;
import com.tencent.gcloud.msdk.GoogleLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.game.GoogleGame;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.stubs.ShadowIT;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared by the Google plug-ins' tests: a clean device and core, the game's start, the screens. */
public final class GoogleTestHost {
    /** What the login observer heard, oldest first. */
    public static final List<MSDKRet> rets = new ArrayList<MSDKRet>();
    private static final Map<String, String> sChangedConfig = new HashMap<String, String>();
    private static Activity sActivity;

    /** Nobody signed in, services available, new plug-ins; then PluginMSDKLifecycle.onCreate. */
    public static Activity start() throws Exception {
        finish();
        CoreHub.reset();
        GoogleLifeCycleObserver.mActivityMessageQueue.clear();
        forgetPlugins();
        sActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new PluginMSDKLifecycle().onCreate(sActivity, null);
        rets.clear();
        MSDKPlatform.Login.setLoginObserver(new MSDKLoginObserver() {
            @Override
            public void onBaseRetNotify(MSDKRet ret) {
                rets.add(ret);
            }

            @Override
            public void onLoginRetNotify(MSDKLoginRet ret) {
                rets.add(ret);
            }
        });
        return sActivity;
    }

    /** Puts back the config, signs the device out and makes the services available (for later tests). */
    public static void finish() {
        Map<String, String> config = ShadowIT.config();
        for (Map.Entry<String, String> old : sChangedConfig.entrySet()) {
            if (old.getValue() == null) {
                config.remove(old.getKey());
            } else {
                config.put(old.getKey(), old.getValue());
            }
        }
        sChangedConfig.clear();
        a_2.h.c(null);
        e.setAvailability(0);
    }

    /** The core makes the Google plug-ins anew (a new, unconnected client). */
    public static void forgetPlugins() throws Exception {
        Field kept = MSDKModules.class.getDeclaredField("mInstances");
        kept.setAccessible(true);
        Map<?, ?> instances = (Map<?, ?>) kept.get(MSDKModules.getInstance());
        instances.remove(GoogleLogin.class.getName());
        instances.remove(GoogleGame.class.getName());
        Field client = GoogleGame.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Changes a config key (null removes it) until the next start. */
    public static void setConfig(String key, String value) {
        Map<String, String> config = ShadowIT.config();
        if (!sChangedConfig.containsKey(key)) {
            sChangedConfig.put(key, config.get(key));
        }
        if (value == null) {
            config.remove(key);
        } else {
            config.put(key, value);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the game activity started for result, with its request code. */
    public static Intent nextScreen(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(sActivity).getNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The screen answers through the game activity's onActivityResult. */
    public static void answer(int requestCode, int resultCode, Intent data) {
        new PluginMSDKLifecycle().onActivityResult(requestCode, resultCode, data);
        idle();
    }

    public static MSDKRet lastLoginRet() {
        assertFalse(rets.isEmpty());
        return rets.get(rets.size() - 1);
    }
}
