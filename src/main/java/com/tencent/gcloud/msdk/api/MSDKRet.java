package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an SDK call: the method it answers, the SDK's code and text, the third party's
 * code and text, and extra JSON. The constructors that take no text get it from IT.getRetMsg.
 */
public class MSDKRet extends JsonSerializable {
    @JsonProp("methodNameID")
    public int methodNameID;
    @JsonProp("retCode")
    public int retCode;
    @JsonProp("retMsg")
    public String retMsg;
    @JsonProp("thirdCode")
    public int thirdCode;
    @JsonProp("thirdMsg")
    public String thirdMsg;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKRet() {
        super();
    }

    public MSDKRet(int methodNameID, int retCode) {
        super();
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
    }

    /** No method id: for results whose method is set later. */
    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        super();
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode);
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super();
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(String json) throws JSONException {
        super(json);
    }

    public MSDKRet(JSONObject jsonObject) {
        super(jsonObject);
    }
}
