/*
 * Extends MSDKRet with the login's openID, channel name, channel id and channel data, each
 * serialized under a JSON key equal to its field name through JsonProp.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

/**
 * A login result: the account's openID, the channel it signed in with, and the channel's data.
 */
public class MSDKLoginRet extends MSDKRet {
    @JsonProp("openID")
    public String openID;
    @JsonProp("channel")
    public String channel;
    @JsonProp("channelID")
    public int channelID;
    @JsonProp("channelInfo")
    public String channelInfo;

    /**
     * retMsg comes from IT.getRetMsg(retCode) through MSDKRet; the login fields stay unset until
     * the caller fills them.
     */
    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    /**
     * Unlike the others, this constructor keeps retMsg as given instead of looking it up by
     * retCode.
     */
    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }
}
