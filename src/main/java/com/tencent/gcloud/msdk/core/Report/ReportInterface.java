/*
 * Defines an event-report plug-in: setup, sending a named event with string parameters, and taking
 * a channel's push token.
 */
package com.tencent.gcloud.msdk.core.Report;

import java.util.HashMap;

/**
 * An event report channel plug-in.
 */
public interface ReportInterface {
    void init();

    void reportEvent(String channel, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson);

    void setPushToken(String channel, String pushToken);
}
