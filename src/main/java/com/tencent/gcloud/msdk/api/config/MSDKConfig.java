package com.tencent.gcloud.msdk.api.config;

/**
 * The Config module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKConfig {
}
