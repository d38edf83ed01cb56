/*
 * Robolectric tests of the crash adapter that CrashTests.start("Bugly") returns: how init is set
 * up, how the version is chosen, what exception reports contain and how log levels map. The
 * results are read from text logged under the CrashReport and MSDK tags. tearDown puts back any
 * configuration a test changed. ShadowGameAttachment replaces MSDKCrash's attachment hook only in
 * the test that names it in @Config.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.stubs.ShadowIT;
import com.tencent.gcloud.msdk.tools.IT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyCrashTest {
    private CrashInterface crash;

    /** A game that attaches a message to its crash reports. */
    @Implements(MSDKCrash.class)
    public static class ShadowGameAttachment {
        @Implementation
        protected static String attachmentMessageForException() {
            // This string appears in the report's callback map as extmsg.
            return "boss fight";
        }
    }

    @Before
    public void setUp() {
        crash = CrashTests.start("Bugly");
    }

    @After
    public void tearDown() {
        CrashTests.restoreConfig();
    }

    private static String reporter() {
        // All text logged under CrashReport; it is empty when init never reached the reporter.
        return CrashTests.text("CrashReport");
    }

    @Test
    @Config(shadows = ShadowGameAttachment.class)
    public void reportedExceptionCarriesStrategyUserAndTheGamesMessage() {
        String openID = CrashTests.login("player-7");
        crash.init();
        // The expected init line has debug false and delay 5000, and takes its app id and channel
        // from the configuration.
        assertTrue(reporter(), reporter().contains("init appId: " + IT.getConfig("BUGLY_APP_ID_ANDROID", "")
            + ", debug: false, delay: 5000, channel: " + IT.getConfigChannelID("") + ", version: "));
        crash.setUserValue("server", "eu-1");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("scene", "cave");
        crash.reportException(1, "NullPointerException", "boom", "at Game.run", ext);
        // Taking the text from "report (" onward means the checks look at the report and not at
        // the init line.
        String report = reporter().substring(reporter().indexOf("report ("));
        assertTrue(report, report.contains("user: " + openID) && report.contains("user data: {server=eu-1}")
            && report.contains("extInfo: {scene=cave}") && report.contains("callback: {extmsg=boss fight}"));
        assertTrue(CrashTests.text("MSDK").contains("typeName : JAVA_CATCH"));
    }

    @Test
    public void withoutAnAppIdNothingIsSetUp() {
        // With the app id removed, init logs a failure under MSDK and sends nothing to the
        // reporter.
        ShadowIT.config().remove("BUGLY_APP_ID_ANDROID");
        crash.init();
        assertEquals("", reporter());
        assertTrue(CrashTests.text("MSDK").contains("Bugly init failed, need app id"));
    }

    @Test
    public void versionIsTheConfiguredOneElseNameAndCodeOfThePackage() {
        // An empty configured version makes init use the package info: name 2.1 with code 35 gives
        // "2.1.35", code 0 gives "2.1", a null name gives "1.0", and a configured "3.0.7" takes
        // precedence over all of these.
        ShadowIT.config().put("BUGLY_APP_VERSION", "");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = "2.1";
        info.versionCode = 35;
        crash.init();
        info.versionCode = 0;
        crash.init();
        info.versionName = null;
        crash.init();
        ShadowIT.config().put("BUGLY_APP_VERSION", "3.0.7");
        crash.init();
        for (String version : new String[] {"2.1.35", "2.1", "1.0", "3.0.7"}) {
            // The trailing newline stops "2.1" from also matching "2.1.35".
            assertTrue(version, reporter().contains("version: " + version + "\n"));
        }
    }

    @Test
    public void crashTypesAreNamedAndAnEmptyGameMessageIsLeftOut() {
        crash.init();
        // Types 0 to 3 have names; type 4 falls outside them and is logged as "unknown".
        String[] names = {"JAVA_CRASH", "JAVA_CATCH", "JAVA_NATIVE", "JAVA_U3D", "unknown"};
        for (int type = 0; type < names.length; type++) {
            crash.reportException(type, "Error", "e" + type, "", null);
            assertTrue(names[type], CrashTests.text("MSDK").contains("type : " + type + ", typeName : " + names[type]));
        }
        // This test installs no shadow, so the game's message is empty and the callback map stays
        // {}.
        assertTrue(reporter().contains("callback: {}"));
    }

    @Test
    public void logLevelsOneToFiveGoToTheirLevelsOthersAreDropped() {
        // Levels 1 to 5 map to ERROR through VERBOSE; level 6 is dropped, so only five lines are
        // logged.
        for (int level = 1; level <= 6; level++) {
            crash.logInfo(level, "game", "line " + level);
        }
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("game");
        int[] expected = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE};
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], lines.get(i).type);
            assertEquals("line " + (i + 1), lines.get(i).msg);
        }
    }
}
