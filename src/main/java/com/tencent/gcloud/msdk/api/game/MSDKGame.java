package com.tencent.gcloud.msdk.api.game;

/**
 * The Game module's API class, exposed as a subclass in MSDKPlatform.
 */
public class MSDKGame {
}
