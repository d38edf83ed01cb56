/*
 * Sends MSDK analytics events to Firebase Analytics through a static instance that init fills from
 * the Activity's application context. reportEvent must come after init. It maps the parameters
 * into a Bundle, and while the instance is still null it drops the event with an error log. Push
 * tokens are ignored.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class FirebaseReport implements ReportInterface {

    private static final String DEFAULT_EVENT_NAME = "default_event";
    /**
     * Being static, it is shared by every FirebaseReport instance, and it stays null until init
     * has run.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseReport() {
    }

    @Override
    public void init() {
        MSDKLog.d("Firebase Report init start");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
        IT.reportPlugin("5.5.000.5525", "Firebase", null, null, "{\"channel\":\"FirebaseReport\"}");

    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson) {
        MSDKLog.d("[" + channel + "] reportEvent eventName : " + eventName + ", isRealTime : "
            + isRealTime + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        String reportedEventName;
        // A null or empty name is replaced, so reportEvent(ch, "", ...) is still recorded under
        // "default_event".
        if (IT.isNonEmpty(eventName)) {
            reportedEventName = eventName;
        } else {
            reportedEventName = DEFAULT_EVENT_NAME;
        }

        Bundle parameters = new Bundle();
        // Null params give an empty Bundle instead of skipping the event.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
        }

        if (mFirebaseAnalytics == null) {
            MSDKLog.e("Firebase cannot reportEvent, init first please");
        } else {
            mFirebaseAnalytics.a(reportedEventName, parameters);
        }

    }

    @Override
    public void setPushToken(String channel, String pushToken) {
        MSDKLog.d("[ " + channel + " ] Firebase push token, not need");
    }
}
