package com.tencent.gcloud.msdk.api;

/**
 * What every plug-in call carries: the method id and the sequence id of the request.
 */
public class MSDKBaseParams {
    public int methodID;
    public String seqID;

    public MSDKBaseParams() {
    }

    public MSDKBaseParams(int methodID, String seqID) {
        this.methodID = methodID;
        this.seqID = seqID;
    }
}
