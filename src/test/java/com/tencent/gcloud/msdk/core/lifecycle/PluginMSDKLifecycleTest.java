/*
 * Robolectric tests that build the game activity and check the SDK's start, its forwarding of
 * lifecycle events, link wake-ups and network changes. They observe the results through the
 * registered observer list, the messages UnityPlayer records for the game, and the log. Before
 * every test, freshProcess uses reflection to reset the platform's static lifecycle state,
 * singleton registry and observer list, so a start in one test does not carry into the next.
 * Recorder writes into the shared events list, so the order of entries is the order in which
 * handlers were called. lastMessage idles the main looper before it reads, so the core's posted
 * work has run.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.GoogleLifeCycleObserver;
import com.tencent.gcloud.msdk.SchemeActivityTest;
import com.tencent.gcloud.msdk.SchemeLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.dns.NetworkLifeCycleCallback;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.example.GameActivity;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.stubs.ShadowIT;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.Singleton;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The start, the forwarding of lifecycle events, and the wake-up, from the game activity on. */
@RunWith(RobolectricTestRunner.class)
public class PluginMSDKLifecycleTest {
    /**
     * Each Recorder instance adds to this one list, so a handler reached through two paths shows
     * up twice, in the order of the calls.
     */
    private final List<String> events = new ArrayList<String>();

    /** Records what reaches it, as an observer of the game's lifecycle would. */
    private class Recorder extends IActivityEventHandler implements ILifeCycle {
        public void onCreate(Bundle b) { events.add("create"); }
        public void onActivityResult(int request, int result, Intent data) { events.add("result " + request); }
        public void onNewIntent(Intent intent) { events.add("intent"); }
        public void onRequestPermissionsResult(int request, String[] p, int[] g) { events.add("permissions " + request); }
        public void onDestroy() { events.add("destroy"); }
    }

    /**
     * Returns a declared field made accessible, so private statics can be read and written; the
     * tests pass null as the target because every field they touch is static.
     */
    private static Field field(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Forgets that the SDK started: its lifecycle manager, singletons and observers. */
    public static void forgetStart() throws Exception {
        // Nulling the manager and clearing both flags lets the next activity create go through the
        // start path again, as in a new process.
        field(MSDKPlatform.class, "mLifeCycleManager").set(null, null);
        field(MSDKPlatform.class, "mIsPreRegisterLoaded").set(null, false);
        field(LifeCycleManager.class, "mIsInitial").set(null, false);
        ((Map<?, ?>) field(Singleton.class, "INSTANCES").get(null)).clear();
        // The observer list is static on LifeCycleManager, so without this clear, observers from
        // an earlier test would still receive events.
        LifeCycleManager.mLifeCycleObservers.clear();
    }

    /** A process where the SDK has not started and nobody is logged in. */
    @Before
    public void freshProcess() throws Exception {
        forgetStart();
        // Clearing the current CoreHub leaves no login from an earlier test behind.
        field(CoreHub.class, "sCurrent").set(null, null);
        FacebookLifeCycleObserver.mActivityMessageQueue.clear();
        UnityPlayer.sentMessages.clear();
        SchemeActivityTest.registerGameActivity();
    }

    private static List<Class<?>> observerClasses() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Keeps list order, so comparing with assertEquals checks both which observers are
        // registered and the order in which they were added.
        for (ILifeCycle observer : LifeCycleManager.mLifeCycleObservers) classes.add(observer.getClass());
        return classes;
    }

    @Test
    public void startRegistersEachObserverOnce() {
        // The value being replaced is kept and put back in the finally block, even if creating the
        // activity throws, so later tests see the configured observer names.
        String names = ShadowIT.config().put("MSDK_LIFECYCLE_OBSERVERS", "Facebook,No,Google");
        Activity game;
        try {
            game = Robolectric.buildActivity(GameActivity.class).create().get();
        } finally {
            ShadowIT.config().put("MSDK_LIFECYCLE_OBSERVERS", names);
        }
        // Facebook and Google come first, in the order they are configured, followed by the four
        // observers the start adds itself.
        List<Class<?>> expected = Arrays.<Class<?>>asList(FacebookLifeCycleObserver.class, GoogleLifeCycleObserver.class,
                LifeCycleNative.class, NetworkLifeCycleCallback.class, LifeCycleTDM.class, SchemeLifeCycleObserver.class);
        assertEquals(expected, observerClasses()); // "No" names no class: logged, skipped
        assertTrue(ShadowLog.getLogsForTag("MSDK").stream().anyMatch(log -> log.msg.endsWith(
                "'com.tencent.gcloud.msdk.NoLifeCycleObserver' hook lifecycle error, make sure there is such class !!!")));

        // A second onCreate, and a new SchemeLifeCycleObserver instance, must leave the list
        // unchanged: a class already registered is not added again.
        new PluginMSDKLifecycle().onCreate(game, null);
        Singleton.getSingleton(LifeCycleManager.class).addActivityLifeMonitor(new SchemeLifeCycleObserver());
        assertEquals(expected, observerClasses());

        // the login and account observers are registered: results reach the game and the log
        IT.onPluginRetCallback(101, new MSDKLoginRet(112, 9999, 9999, "failed"), "s1");
        // The third element of the message holds the ret code before the @&@ separator; here it is
        // 112, from the MSDKLoginRet above.
        assertEquals("112", UnityPlayer.sentMessages.get(0)[2].split("@&@")[0]);
        MSDKPlatform.Account.requestVerifyCode("Fax", "", 0, "", "", "");
        // The account result arrives only after the main looper runs, so the last PluginMSDK log
        // line is read after idling.
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginMSDK");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("AccountObserver"));
    }

    @Test
    public void eventsReachObserversOnlyAfterStart() {
        PluginMSDKLifecycle plugin = new PluginMSDKLifecycle();
        Singleton.getSingleton(LifeCycleManager.class).addActivityLifeMonitor(new Recorder());
        // The SDK has not started yet, so the Recorder added above gets nothing.
        plugin.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(events.isEmpty());

        // a handler that a plug-in queued gets the result and the destroy through its observer
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new Recorder());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        plugin.onActivityResult(7, Activity.RESULT_OK, null);
        plugin.onNewIntent(new Intent());
        plugin.onRequestPermissionsResult(8, new String[0], new int[0]);
        game.pause().stop().destroy();
        // "result 7" and "destroy" appear twice, once through each Recorder; intent and
        // permissions come only from the manager's Recorder, so the queued one is not given them.
        assertEquals(Arrays.asList("result 7", "result 7", "intent", "permissions 8", "destroy", "destroy"), events);
    }

    private static Intent link(String uri) {
        // Builds a VIEW intent for the URI and passes it through SchemeActivityTest.relay, the
        // form in which the game activity receives links here.
        return SchemeActivityTest.relay(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The last message the game got, once the core has had its turn. */
    private static JSONObject lastMessage() throws Exception {
        ShadowLooper.idleMainLooper();
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals(Arrays.asList("MSDKMessageCenter", "OnWakeLogin"), Arrays.asList(last[0], last[1]));
        // Splitting with a limit of 2 keeps any later @&@ inside the JSON intact; the prefix must
        // equal the JSON's methodNameID.
        String[] parts = last[2].split("@&@", 2);
        assertEquals(parts[0], new JSONObject(parts[1]).getString("methodNameID"));
        return new JSONObject(parts[1]);
    }

    @Test
    public void wakeupFromLinkTellsTheGameWhoIsLoggedIn() throws Exception {
        ActivityController<GameActivity> game =
                Robolectric.buildActivity(GameActivity.class, link("tencentmsdk://open?user=a%20b&level=3")).setup();
        JSONObject ret = lastMessage();
        assertEquals(119, ret.getInt("methodNameID"));
        assertEquals(1012, ret.getInt("retCode"));
        assertEquals("a b", new JSONObject(ret.getString("extraJson")).getString("user"));

        MSDKLoginPluginInfo info = new MSDKLoginPluginInfo(112);
        info.channel = "Facebook";
        info.channelID = 4;
        info.pluginData = "{\"access_token\":\"t1\"}";
        // A Facebook login result logs a player in; their openID is then used to build the
        // matching link.
        IT.onPluginRetCallback(109, info, "s1");
        String openID = MSDKPlatform.Login.getLoginRet().openID;

        // A link naming another openid gives 1013; a link with no openid gives 0, and so does one
        // whose openid matches, which also echoes openID back.
        game.newIntent(link("tencentmsdk://open?openid=someone-else"));
        ret = lastMessage();
        assertEquals(119, ret.getInt("methodNameID"));
        assertEquals(1013, ret.getInt("retCode"));
        game.newIntent(link("tencentmsdk://open?level=4")); // names no account
        assertEquals(0, lastMessage().getInt("retCode"));
        game.newIntent(link("tencentmsdk://open?openid=" + openID));
        ret = lastMessage();
        assertEquals(0, ret.getInt("retCode"));
        assertEquals(openID, ret.getString("openID"));
    }

    @Test
    public void networkChangeAfterStartReachesCore() {
        Activity game = Robolectric.buildActivity(GameActivity.class).create().get();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // MIN_VALUE is a value no callback would write, so the assertion shows the callback really
        // set the network type.
        ShadowIT.lastNetworkType = Integer.MIN_VALUE;
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The callbacks were registered during create, so calling each one stands in for the
        // system reporting the change.
        for (ConnectivityManager.NetworkCallback callback : cm.getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        assertEquals(ConnectivityManager.TYPE_WIFI, ShadowIT.lastNetworkType);
        cm.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : cm.getNetworkCallbacks()) {
            callback.onLost(null);
        }
        // Once the network is lost and there is no active network, the core is told -1.
        assertEquals(-1, ShadowIT.lastNetworkType);
    }
}
