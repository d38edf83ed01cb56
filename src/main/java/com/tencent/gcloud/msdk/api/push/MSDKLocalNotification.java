package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

/**
 * A notification the game asks to post locally.
 */
public class MSDKLocalNotification extends JsonSerializable {
}
