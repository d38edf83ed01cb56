package com.tencent.gcloud.msdk.api.tools;

/**
 * The Tools module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKTools {
}
