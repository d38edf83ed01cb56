package com.tencent.gcloud.msdk.api.push;

/**
 * The Push module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKPush {
}
