/*
 * Declares a push channel plug-in's calls: registration, tags, accounts and local notifications,
 * each paired with an undo or clear call, and all taking a request id.
 */
package com.tencent.gcloud.msdk.core.push;

import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * A push channel plug-in.
 */
public interface PushInterface {
    void registerPush(String param, String requestId);

    void unregisterPush(String requestId);

    void setTag(String tag, String requestId);

    void deleteTag(String tag, String requestId);

    void addLocalNotification(MSDKLocalNotification notification, String requestId);

    void clearLocalNotifications(String requestId);

    void setAccount(String account, String requestId);

    void deleteAccount(String account, String requestId);
}
