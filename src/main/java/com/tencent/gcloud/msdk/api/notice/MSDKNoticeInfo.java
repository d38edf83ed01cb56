package com.tencent.gcloud.msdk.api.notice;

import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONObject;

/**
 * One notice of a MSDKNoticeRet's list.
 */
public class MSDKNoticeInfo extends JsonSerializable {
    public MSDKNoticeInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
