/*
 * Holds the fields of a web view request, each serialized under a JSON key equal to its field
 * name. The no-argument constructor leaves Java defaults: null strings, zero screenType and false
 * flags.
 */
package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

/**
 * A request to open a page in a web view.
 */
public class MSDKWebViewReqInfo extends JsonSerializable {
    @JsonProp("url")
    public String url;
    @JsonProp("screenType")
    public int screenType;
    @JsonProp("isBrowser")
    public boolean isBrowser;
    @JsonProp("isX5Close")
    public boolean isX5Close;
    @JsonProp("isFullScreen")
    public boolean isFullScreen;
    @JsonProp("isUseURLEncode")
    public boolean isUseURLEncode;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKWebViewReqInfo() {
        super();
    }
}
