/*
 * Holds one friend or social request as public fields, each bound to a JSON key through JsonProp,
 * with type selecting the kind of message. An instance can be built empty and filled in, or built
 * from a JSON string or object through the JsonSerializable constructors.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求好友信息.
 */
public class MSDKFriendReqInfo extends JsonSerializable {
    /**
     * 发送链接
     */
    public static final int FRIEND_REQ_LINK = 10001;
    /**
     * Each silent variant adds 10000 to the matching send code, so 10001 becomes 20001. Pull-up
     * mini app, ARK and business view have no silent counterpart.
     */
    public static final int FRIEND_REQ_LINK_SILENT = 20001;
    /**
     * 发送文本消息
     */
    public static final int FRIEND_REQ_TEXT = 10000;
    public static final int FRIEND_REQ_TEXT_SILENT = 20000;
    /**
     * 发送图片
     */
    public static final int FRIEND_REQ_IMG = 10002;
    public static final int FRIEND_REQ_IMG_SILENT = 20002;
    /**
     * 发送邀请
     */
    public static final int FRIEND_REQ_INVITE = 10003;
    public static final int FRIEND_REQ_INVITE_SILENT = 20003;
    /**
     * 发送音乐链接
     */
    public static final int FRIEND_REQ_MUSIC = 10004;
    public static final int FRIEND_REQ_MUSIC_SILENT = 20004;
    /**
     * 发送视频消息
     */
    public static final int FRIEND_REQ_VIDEO = 10005;
    public static final int FRIEND_REQ_VIDEO_SILENT = 20005;
    /**
     * 发送小程序消息
     */
    public static final int FRIEND_REQ_MINI_APP = 10006;
    public static final int FRIEND_REQ_MINI_APP_SILENT = 20006;
    /**
     * 拉起小程序
     */
    public static final int FRIEND_REQ_PULL_UP_MINI_APP = 10007;

    /**
     * 发送ARK消息
     */
    public static final int FRIEND_REQ_ARK = 10008;

    /**
     * 打开业务视图
     */
    public static final int FRIEND_REQ_OPEN_BUSINESS_VIEW = 10009;

    /**
     * 请求类型
     */
    @JsonProp("type")
    public int type;
    /**
     * 指定用户
     */
    @JsonProp("user")
    public String user;
    /**
     * 标题
     */
    @JsonProp("title")
    public String title;
    /**
     * 具体内容
     */
    @JsonProp("desc")
    public String desc;
    /**
     * 图片
     */
    @JsonProp("imagePath")
    public String imagePath;
    /**
     * 缩略图
     */
    @JsonProp("thumbPath")
    public String thumbPath;
    /**
     * 媒体资源
     */
    @JsonProp("mediaPath")
    public String mediaPath;
    /**
     * 链接
     */
    @JsonProp("link")
    public String link;
    /**
     * 额外的json data，一般是里面的字段不是固定的扩展参数
     */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKFriendReqInfo() {
        super();
    }

    /**
     * @param json message extra json
     * @throws JSONException json parse exception
     */
    public MSDKFriendReqInfo(String json) throws JSONException {
        // Parsing is delegated to the superclass; malformed JSON reaches the caller as
        // JSONException.
        super(json);
    }

    /**
     * @param jsonObject message json
     */
    public MSDKFriendReqInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Strings are wrapped in single quotes and null fields print as 'null', so the output suits
     * logging and is not JSON.
     */
    @Override
    public String toString() {
        return "MSDKFriendReqInfo{"
                + "type="
                + type
                + ", user='"
                + user
                + '\''
                + ", title='"
                + title
                + '\''
                + ", desc='"
                + desc
                + '\''
                + ", imagePath='"
                + imagePath
                + '\''
                + ", thumbPath='"
                + thumbPath
                + '\''
                + ", mediaPath='"
                + mediaPath
                + '\''
                + ", link='"
                + link
                + '\''
                + ", extraJson='"
                + extraJson
                + '\''
                + '}';
    }
}
