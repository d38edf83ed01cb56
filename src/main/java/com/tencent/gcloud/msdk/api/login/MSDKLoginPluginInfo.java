package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

/**
 * What a login plug-in hands to the core on success (observer 109): the channel, its id and the
 * channel's credential as JSON, which the core exchanges for the login result.
 */
public class MSDKLoginPluginInfo extends MSDKRet {
    @JsonProp("channel")
    public String channel;
    @JsonProp("channelID")
    public int channelID;
    @JsonProp("pluginData")
    public String pluginData;

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }
}
