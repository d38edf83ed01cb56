package com.tencent.gcloud.msdk.api.friend;

/**
 * The Friend module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKFriend {
}
