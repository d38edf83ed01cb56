package com.tencent.gcloud.msdk.api.notice;

/**
 * The Notice module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKNotice {
}
