/*
 * Sends MSDK analytics events through an object the code obtains from the current Activity with
 * g.a. init only calls FacebookUtil.initialize. reportEvent needs a non-empty event name and an
 * Activity. It gets a new logger on each call and copies the string map into a Bundle when
 * parameters exist. Push tokens are ignored.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.facebook.a.g;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacebookReport implements ReportInterface {

    @Override
    public void init() {
        MSDKLog.d("Facebook Report init");
        FacebookUtil.initialize("");
    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson) {

        MSDKLog.d("[ " + channel + " ] reportEvent eventName : " + eventName + ", isRealTime : "
            + isRealTime + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        // A null or empty name drops the event with an error log. FirebaseReport, by contrast,
        // replaces it with a default name.
        if (IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + channel + "] must specify the eventName");
            return;
        }

        // Without an Activity the event is discarded, with only an error log.
        if (MSDKPlatform.getActivity() != null) {
            g logger = g.a(MSDKPlatform.getActivity());

            // An empty map is treated like null, so params {} leads to the single-argument call
            // with the event name alone.
            if (params == null || params.size() == 0) {
                MSDKLog.d("[" + channel + "] Facebook report with eventName :  " + eventName
                    + " and has no parameter");
                logger.a(eventName);
            }else {
                MSDKLog.d("[" + channel + "] Facebook report with eventName : " + eventName
                    + " and has parameters");
                // Each entry is copied as a string value; isRealTime and extraJson are only logged
                // and never passed on.
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                Bundle parameters = new Bundle();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    parameters.putString(pairs.getKey(), pairs.getValue());
                }
                logger.a(eventName, parameters);
            }
        } else {
            MSDKLog.e("[ " + channel + "] must execute MSDKPlatform.initialize() first !!!");
        }
    }

    @Override
    public void setPushToken(String channel, String pushToken) {
        //NOT NEED
        MSDKLog.d("[ " + channel + " ] Facebook push token, not need");
    }
}
