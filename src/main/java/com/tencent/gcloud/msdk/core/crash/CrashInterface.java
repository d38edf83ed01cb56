/*
 * Defines a crash-report plug-in: setup, leveled log lines, exception reports with stack and extra
 * info, and user id and key-value tags.
 */
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * A crash report channel plug-in.
 */
public interface CrashInterface {
    void init();

    void logInfo(int level, String tag, String msg);

    void reportException(int type, String name, String message, String stack, HashMap<String, String> extInfo);

    void setUserId(String userId);

    void setUserValue(String key, String value);
}
