/*
 * Drives the Firebase crash plug-in, made through CrashTests, and checks what reaches the
 * "CrashlyticsCore" log tag and the platform log. Each test starts the SDK afresh and puts the
 * shared configuration back afterwards, so the debug entry set in one test cannot leak into
 * another.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.stubs.ShadowIT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashTest {
    private CrashInterface crash;

    @Before
    public void setUp() {
        crash = CrashTests.start("Firebase");
    }

    @After
    public void tearDown() {
        // Undoes the DEBUG_Firebase entry added in logLevelAndTagArePassedOnOnlyInDebug;
        // CrashTests.start took the saved copy.
        CrashTests.restoreConfig();
    }

    private static String kitLog() {
        return CrashTests.text("CrashlyticsCore");
    }

    @Test
    public void initSetsTheUserIdOfTheCurrentLogin() {
        // The login has to come before init, since init is expected to pick up the openID of the
        // login already made.
        String openID = CrashTests.login("player-42");
        crash.init();
        assertTrue(kitLog(), kitLog().contains("user id: " + openID));
    }

    @Test
    public void logLevelAndTagArePassedOnOnlyInDebug() {
        crash.init();
        crash.logInfo(1, "game", "boss fight");
        // Without the debug entry the message goes only to the kit log, so nothing is logged under
        // "game"; that is why index 0 below is "level 3", not "boss fight".
        assertTrue(ShadowLog.getLogsForTag("game").isEmpty());
        assertTrue(kitLog(), kitLog().contains("crash log: boss fight"));
        ShadowIT.config().put("DEBUG_Firebase", "1");
        crash.logInfo(1, "game", "level 3");
        crash.logInfo(5, "game", "tick");
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("game").get(0).type);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("game").get(1).type);
    }

    @Test
    public void userValuesNeedAKeyAndExceptionsAreNotSupported() {
        crash.init();
        crash.setUserValue("server", "eu-1");
        crash.setUserValue("", "lost");
        assertTrue(kitLog(), kitLog().contains("user keys: {server=eu-1}") && !kitLog().contains("lost"));
        crash.reportException(1, "NullPointerException", "boom", "at Game.run", null);
        assertTrue(CrashTests.text("MSDK").contains("not support reportException"));
    }
}
