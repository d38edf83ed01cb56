/*
 * Holds a notice result: the MSDKRet base fields plus noticeInfoList, a list of MSDKNoticeInfo
 * bound to the JSON key noticeInfoList through its annotations. Every constructor forwards to
 * MSDKRet.
 */
package com.tencent.gcloud.msdk.api.notice;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonList;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeRet extends MSDKRet {
    @JsonList("MSDKNoticeRet")
    @JsonProp("noticeInfoList")
    public ArrayList<MSDKNoticeInfo> noticeInfoList;

    public MSDKNoticeRet() {
        super();
    }

    public MSDKNoticeRet(int code) {
        // Passes 0 as the first base value and the given code as the second.
        super(0, code);
    }

    public MSDKNoticeRet(String json) throws JSONException {
        super(json);
    }

    public MSDKNoticeRet(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String toString() {
        // Only the list is printed, not the inherited base fields.
        return "MSDKNoticeRet{" +
                "noticeInfoList=" + noticeInfoList +
                '}';
    }
}
