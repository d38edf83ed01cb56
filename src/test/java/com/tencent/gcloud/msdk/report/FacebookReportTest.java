/*
 * Checks that the Facebook report channel logs one line per event and one per parameter, and drops
 * an event whose name is empty. The channel is fetched from MSDKModules after the lifecycle's
 * onCreate has seen an activity, and the checks read the FacebookAppEvents and MSDK tags from
 * Robolectric's ShadowLog.
 */
package com.tencent.gcloud.msdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookReportTest {

    @Test
    public void eventsAreLoggedWithEachParameterAndAnEmptyNameIsDropped() {
        new PluginMSDKLifecycle().onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        ReportInterface report = MSDKModules.getInstance().getChannelInstance(ReportInterface.class,
            "com.tencent.gcloud.msdk.report.FacebookReport");
        report.init();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        params.put("hero", "knight");
        report.reportEvent("Facebook", "level_up", params, true, "{}");
        // A null parameter map still yields one event line; the empty name on the next call yields
        // no line there, only a message under the MSDK tag.
        report.reportEvent("Facebook", "app_open", null, false, "{}");
        report.reportEvent("Facebook", "", params, false, "{}");

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAppEvents")) {
            // Keeps only the text after the first space, so whatever prefix comes before it is
            // ignored.
            lines.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        // Four lines are two events plus the two parameters of level_up; parameter order is not
        // checked, hence containsAll.
        assertEquals(4, lines.size());
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("event: level_up",
            "event level_up parameter: level = 3", "event level_up parameter: hero = knight", "event: app_open")));
        assertTrue(ShadowLog.getLogsForTag("MSDK").toString().contains("must specify the eventName"));
    }
}
