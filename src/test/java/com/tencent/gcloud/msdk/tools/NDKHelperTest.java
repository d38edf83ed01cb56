/*
 * Checks that each NDKHelper getter matches what Android itself reports once a GameActivity has
 * been set up and loadSO has succeeded. Robolectric shadows fix the network, storage, memory and
 * display so each expected string can be computed, and the last step shows that runOnUIThread,
 * called from another thread, runs only once the main looper is idled.
 */
package com.tencent.gcloud.msdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.tencent.gcloud.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;
import java.util.UUID;

/** What the native side asks NDKHelper about the app and the device, once the game has started. */
@RunWith(RobolectricTestRunner.class)
public class NDKHelperTest {

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void answersWhatAndroidReports() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        NDKHelper helper = new NDKHelper();
        assertTrue(NDKHelper.loadSO());

        PackageInfo info = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
        assertEquals(game.getPackageName(), helper.getPackageName());
        assertEquals(info.versionName, helper.getGameVersionName());
        assertEquals(String.valueOf(info.versionCode), helper.getGameVersionCode());
        assertEquals(info.versionName, helper.getAppVersion());
        // The UUID must parse as one yet differ from the lowercase hyphenated form UUID.toString
        // gives back for it.
        assertNotEquals(helper.getUUID(), UUID.fromString(helper.getUUID()).toString());
        assertTrue(helper.isAppInstalled(game.getPackageName()));
        assertFalse(helper.isAppInstalled("com.example.not.installed"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes getAPN return wifi; with no active network it returns an
        // empty string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", helper.getAPN());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", helper.getAPN());

        // CPU info is the first supported ABI, the processor count and the hardware name, joined
        // by commas.
        assertEquals(Build.SUPPORTED_ABIS[0] + "," + Runtime.getRuntime().availableProcessors() + "," + Build.HARDWARE,
                helper.getCPUInfo());
        // 1000 total blocks of the shadow's 4096-byte size give 4096000, so ROM info is the total
        // size, not the 10 free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        assertEquals(String.valueOf(1000L * 4096), helper.getROMInfo());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, reported as total memory in bytes.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(String.valueOf(3L << 30), helper.getRAMInfo());

        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        // The xhdpi qualifier gives 320 dpi; the resolution is the pixel size of the w400dp-h700dp
        // display.
        assertEquals(320f, helper.getScreenDPI(), 0);
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, helper.getScreenResolution());

        assertEquals(Locale.getDefault().getLanguage(), helper.getCurrentLanguage());
        assertEquals(Build.MODEL, helper.getModel());
        assertEquals(Build.BRAND, helper.getBrand());
        assertEquals(Build.MANUFACTURER, helper.getManufacturer());

        // the native side's call, from its own thread, runs on the UI thread
        Thread caller = new Thread(() -> helper.runOnUIThread(7, 8));
        caller.start();
        // join makes sure the call has returned, so the check below sees the state before the main
        // looper runs.
        caller.join();
        String ran = "runOnUiThreadHandler callback=7 stateset=8";
        // The callback has not run yet; it waits on the main looper until idleMainLooper runs it.
        assertFalse(ShadowLog.getLogsForTag("MSDKCore").stream().anyMatch(log -> log.msg.equals(ran)));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("MSDKCore").stream().anyMatch(log -> log.msg.equals(ran)));
    }
}
