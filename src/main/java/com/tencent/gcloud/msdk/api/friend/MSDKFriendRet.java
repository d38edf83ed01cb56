/*
 * Builds a friend-query result from a JSON object, handing it unchanged to MSDKRet's JSON
 * constructor.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a friend query.
 */
public class MSDKFriendRet extends MSDKRet {
    public MSDKFriendRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
