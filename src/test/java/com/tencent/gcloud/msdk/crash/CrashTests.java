package com.tencent.gcloud.msdk.crash;

import android.app.Activity;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.ShadowIT;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** Shared by the crash plug-ins' tests. */
final class CrashTests {
    private static Map<String, String> savedConfig;

    /** Starts the SDK on an activity and makes the channel's crash plug-in as the core does. */
    static CrashInterface start(String channel) {
        savedConfig = new HashMap<>(ShadowIT.config());
        new PluginMSDKLifecycle().onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        return MSDKModules.getInstance().getChannelInstance(CrashInterface.class,
            String.format("com.tencent.gcloud.msdk.crash.%sCrash", channel));
    }

    /** A login plug-in hands its credential to the core; answers the openID of the login. */
    static String login(String credential) {
        MSDKLoginPluginInfo info = new MSDKLoginPluginInfo(112);
        info.channel = "Facebook";
        info.channelID = 4;
        info.pluginData = credential;
        IT.onPluginRetCallback(109, info, "login-1");
        return MSDKLogin.getLoginRet().openID;
    }

    /** The lines logged under the tag. */
    static String text(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** Puts back the configuration a test changed. */
    static void restoreConfig() {
        ShadowIT.config().clear();
        ShadowIT.config().putAll(savedConfig);
    }
}
