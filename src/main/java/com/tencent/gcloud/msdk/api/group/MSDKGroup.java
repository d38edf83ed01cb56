package com.tencent.gcloud.msdk.api.group;

/**
 * The Group module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKGroup {
}
