/*
 * Checks that the Firebase report channel logs each event, with its parameters, under the FA tag,
 * and that a report made without an analytics handle logs only an error. setUp starts the
 * lifecycle with a fresh activity and fetches the channel from MSDKModules by its formatted class
 * name.
 */
package com.tencent.gcloud.msdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseReportTest {
    private ReportInterface report;

    @Before
    public void setUp() {
        new PluginMSDKLifecycle().onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        report = MSDKModules.getInstance().getChannelInstance(ReportInterface.class,
            String.format("com.tencent.gcloud.msdk.report.%sReport", "Firebase"));
    }

    private static List<ShadowLog.LogItem> events() {
        return ShadowLog.getLogsForTag("FA");
    }

    @Test
    public void reportedEventsAreLoggedWithTheirParameters() {
        report.init();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        params.put("hero", "knight");
        report.reportEvent("Firebase", "level_up", params, true, "{}");
        // An empty name with null parameters is still logged, ending in default_event with empty
        // params, so two FA lines are expected.
        report.reportEvent("Firebase", "", null, false, "{}");
        assertEquals(2, events().size());
        String first = events().get(0).msg;
        assertTrue(first, first.contains("level_up") && first.contains("level=3") && first.contains("hero=knight"));
        assertTrue(events().get(1).msg, events().get(1).msg.endsWith("default_event, params {}"));
    }

    @Test
    public void beforeInitOnlyAnErrorIsLogged() {
        // The static analytics handle is cleared as if init had never run; the finally block puts
        // it back so later tests in the same JVM still see it.
        var saved = FirebaseReport.mFirebaseAnalytics;
        FirebaseReport.mFirebaseAnalytics = null;
        try {
            report.reportEvent("Firebase", "level_up", new HashMap<String, String>(), true, "{}");
        } finally {
            FirebaseReport.mFirebaseAnalytics = saved;
        }
        // Nothing reaches the FA tag at all, and the MSDK tag must carry the init-first message.
        assertEquals(0, events().size());
        assertTrue(ShadowLog.getLogsForTag("MSDK").toString().contains("init first please"));
    }
}
