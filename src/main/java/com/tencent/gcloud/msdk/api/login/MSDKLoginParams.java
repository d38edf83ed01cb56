package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

/**
 * A login request for a channel plug-in: permissions joined with "," and extra JSON.
 */
public class MSDKLoginParams extends MSDKBaseParams {
    public String permissions = "";
    public String extraJson = "";

    public MSDKLoginParams(int methodID, String seqID, String permissions, String extraJson) {
        super(methodID, seqID);
        this.permissions = permissions == null ? "" : permissions;
        this.extraJson = extraJson == null ? "" : extraJson;
    }
}
