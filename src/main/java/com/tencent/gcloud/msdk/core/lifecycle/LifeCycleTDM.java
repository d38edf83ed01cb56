/*
 * Turns each of the five lifecycle events into one report log entry, with the event name as JSON
 * and the event's details as the extra text.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;

/**
 * Reports each lifecycle event it sees to the data master under the category "LifeCycleTDM".
 */
public class LifeCycleTDM implements ILifeCycle {
    private static final String CATEGORY = "LifeCycleTDM";

    private static void report(String event, String extra) {
        // The JSON is built by plain concatenation without escaping, so event has to stay a fixed
        // name like the literals below.
        IT.reportLog(CATEGORY, "{\"event\":\"" + event + "\"}", extra);
    }

    @Override
    public void onCreate(Bundle bundle) {
        report("onCreate", IT.bundleToJson(bundle));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are reported and the result Intent is left out, e.g. codes 100 and -1
        // give {"requestCode":100,"resultCode":-1}.
        report("onActivityResult", "{\"requestCode\":" + requestCode + ",\"resultCode\":" + resultCode + "}");
    }

    @Override
    public void onNewIntent(Intent intent) {
        report("onNewIntent", IT.bundleToJson(intent == null ? null : intent.getExtras()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        report("onRequestPermissionsResult", "{\"requestCode\":" + requestCode + "}");
    }

    @Override
    public void onDestroy() {
        report("onDestroy", "");
    }
}
