/*
 * Exercises BaseDevice against Robolectric shadows: the network type it tells the engine after a
 * connectivity broadcast, the device id with and without phone-state permission, and the version,
 * model and writable path it reads. Before each test the once-only init flag and the static
 * background thread are reset by reflection and init runs on a fresh activity.
 * ShadowBaseDevice.networkTypes collects what the engine was told; change compares its last entry
 * with getNetworkType.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** The engine's device bridge, played as the engine's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceTest {
    private Activity activity;

    @Before
    public void init() throws Exception {
        // BaseDevice inits once per process: give this test a process of its own
        Field init = BaseDevice.class.getDeclaredField("mInit");
        init.setAccessible(true);
        init.set(BaseDevice.g(), false);
        // The non-UI thread field is static, so a new HandlerThread replaces the one a previous
        // test left behind.
        Field thread = BaseDevice.class.getDeclaredField("mNotUIthread");
        thread.setAccessible(true);
        thread.set(null, new HandlerThread("RouteTest"));
        // Cleared so change reads only what this test's broadcasts produced.
        ShadowBaseDevice.networkTypes.clear();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDevice.g().init(activity);
    }

    /**
     * Builds a NetworkInfo that is always available, CONNECTED when connected and DISCONNECTED
     * otherwise.
     */
    private static NetworkInfo network(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
    }

    /** Sets the networks (mobile, wifi, vpn), sends the broadcast and answers what the engine got. */
    private int change(NetworkInfo mobile, NetworkInfo wifi, NetworkInfo vpn) {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // All networks are cleared first so only the three given infos are present.
        connectivity.clearAllNetworks();
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_VPN, vpn);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper; idling delivers the broadcast before networkTypes
        // is read.
        ShadowLooper.idleMainLooper();
        // If the broadcast produced no report, this get fails with an index error and the test
        // fails.
        int told = ShadowBaseDevice.networkTypes.get(ShadowBaseDevice.networkTypes.size() - 1);
        assertEquals(told, BaseDevice.getNetworkType());
        return told;
    }

    @Test
    public void networkWatchTellsTheEngine() {
        NetworkInfo noMobile = network(ConnectivityManager.TYPE_MOBILE, 0, false);
        NetworkInfo noWifi = network(ConnectivityManager.TYPE_WIFI, 0, false);
        NetworkInfo vpn = network(ConnectivityManager.TYPE_VPN, 0, true);
        // Connected wifi gives 1 even with mobile down; mobile EDGE gives 2, UMTS 3 and LTE 5, so
        // the mobile subtype picks the value.
        assertEquals(1, change(noMobile, network(ConnectivityManager.TYPE_WIFI, 0, true), vpn));
        assertEquals(2, change(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true),
                noWifi, vpn));
        assertEquals(3, change(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true),
                noWifi, vpn));
        assertEquals(5, change(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true),
                noWifi, vpn));
        assertEquals(0, change(noMobile, noWifi, vpn)); // a VPN alone is no network

        // A second init with another activity is ignored: the bridge keeps the first activity.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDevice.g().init(second);
        assertSame(activity, BaseDevice.g().getActivity());
    }

    @Test
    public void deviceIdIsTheImeiOnlyWithPermission() {
        // Without READ_PHONE_STATE the id is not the IMEI but sixteen digits not divisible by
        // 1024; once the permission is granted, getDeviceID returns the IMEI.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        String id = BaseDevice.getDeviceID();
        assertTrue(id, id.matches("\\d{16}"));
        assertTrue(id, Long.parseLong(id) % 1024 != 0); // every digit is random, not a float's first seven
        assertNotEquals("356938035643809", id);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", BaseDevice.getDeviceID());
    }

    @Test
    public void versionsAndWritePath() throws Exception {
        // The version name comes from the package info, the system version and hardware name from
        // Build's release and model.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5.1";
        ShadowBuild.setVersionRelease("14");
        ShadowBuild.setModel("Test Phone");
        assertEquals("2.5.1", BaseDevice.getVersionName());
        assertEquals("14", BaseDevice.getSystemVersion());
        assertEquals("Test Phone", BaseDevice.getHardwareName());

        // With external storage mounted the write path is the app's external files dir; once it is
        // removed and removable, the internal files dir is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).toString(), BaseDevice.getGameWritePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertEquals(activity.getFilesDir().getAbsolutePath(), BaseDevice.getGameWritePath());
    }
}
