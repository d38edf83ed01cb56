/*
 * Bridges JavaScript in an embedded ToolBarWebView to native MSDK code in both directions. Page
 * scripts call processJsMessage with a JSON message. It takes the command from ITOPMethod, or from
 * MsdkMethod as a fallback, and dispatches it to closing the view, sharing or sending through a
 * channel friend plugin, forwarding to the game, history navigation, or reporting the network
 * type. Native-to-page calls go through sendToJs, which loads a javascript: URL on the same web
 * view; the lifecycle hooks use it to tell the page about foreground and background changes. A
 * share may first decode a base64 image to a file and pass that file's path in the request JSON.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.webview.ShareManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {

    /**
     * Messages longer than 0x300000 characters are rejected before any JSON field is read.
     */
    private static final int MAX_JS_MSG_SIZE = 0x300000; // 3M
    private static final String JS_FUNCNAME = "msdkCall";

    private static final String TAG_JS_METHOD = "ITOPMethod"; // ITOP js cmd
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod"; // MSDK js cmd

    private static final String JS_CALLBACK = "Callback";
    private static final String JS_PARAMKEY = "ParamKey";

    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_SCREEN ="setFullScreen";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";

    /**
     * Within this class only SHARE (102) and SEND (103) are used; processWebViewShare passes them
     * on as shareType.
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;

    private ToolBarWebView mToolBarWebView;

    /**
     * The web view given here receives every sendToJs URL and the goBack/goForward commands.
     */
    EmbedJsProcessor(ToolBarWebView toolBarWebView) {
        mToolBarWebView = toolBarWebView;
    }

    /**
     * Calls the page's global OnEnterForeground function with an empty string; onStop does the
     * same with OnEnterBackground.
     */
    public void onResume() {
        sendToJs("OnEnterForeground", "");
    }

    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    /**
     * Wraps the JSON in a call to the page's msdkCall function.
     */
    public void sendToJs(String jsonCall) {
        sendToJs(JS_FUNCNAME, jsonCall);
    }

    /**
     * For func "msdkCall" and json {"a":1}, the loaded URL is javascript:msdkCall('{"a":1}'), with
     * json inserted verbatim inside the single-quoted literal. An empty func is logged and nothing
     * is loaded.
     */
    public void sendToJs(String func, String json) {
        if (TextUtils.isEmpty(func)) {
            MSDKLog.d("sendToJs funcName is empty");
            return;
        }
        String jsUrl = String.format("javascript:%s('%s')", func, json);
        MSDKLog.d(jsUrl);
        mToolBarWebView.loadUrl(jsUrl);
    }


    /**
     * The page callback is invoked with an empty argument before the manager closes the embedded
     * view; param is not read.
     */
    private void closeWebview(String callback, String param) {
        MSDKLog.d("Close embed WebView from js");
        sendToJs(callback, "");
        EmbedWebViewManager.getInstance().close();
    }

    /**
     * Decodes a base64 image, with or without a data-URL prefix, into a new file in an
     * msdk_webview directory under the MSDK file path. Returns the file's absolute path, or "" for
     * empty input, a failed directory reset, or any exception while creating, decoding or writing
     * the file.
     */
    private String getJsImgDataPath(String imgData){
        if(TextUtils.isEmpty(imgData)) {
            MSDKLog.e("data is empty");
            return "";
        }

        FileOutputStream outputStream = null;
        String path = "";
        MSDKLog.d("imgData length is "+ imgData.length());
        try{
            FileUtils fileUtils = new FileUtils();
            File dir =new File(fileUtils.filePathForMSDK(false), "msdk_webview");
            MSDKLog.e("file:"+ dir.getAbsolutePath());
            // An existing directory must be deleted successfully before writing, so each call
            // clears images saved by earlier calls. If deletion fails, only an error is logged and
            // "" is returned.
            if(!dir.exists() || !dir.isDirectory() || fileUtils.deleteDir(dir)){
                dir.mkdirs();
                String fileName = "thumb";
                // The file name is "thumb" plus the current milliseconds. It gets .png if
                // "image/png" appears anywhere in the data, and .jpg in every other case,
                // including strings with no MIME marker.
                if(imgData.indexOf("image/png") != -1){
                    fileName += System.currentTimeMillis() + ".png";
                }else if(imgData.indexOf("image/jpeg") != -1){
                    fileName += System.currentTimeMillis() + ".jpg";
                }else{
                    fileName += System.currentTimeMillis() + ".jpg";
                }
                File file =new File(dir,fileName);
                MSDKLog.d("file name:"+ file.getAbsolutePath());
                if(file.exists()){
                    file.delete();
                }
                try{
                    file.createNewFile();
                    outputStream =new FileOutputStream(file);
                    // Strip an optional data-URL prefix before decoding
                    int dataIndex = imgData.indexOf("base64,");
                    // For "data:image/png;base64,AAAA", indexOf returns the start of "base64,";
                    // adding its 7 characters leaves just "AAAA" to decode. Without the marker,
                    // the whole string is decoded.
                    if(dataIndex != -1) {
                        imgData = imgData.substring(dataIndex+7);
                        byte[] img = Base64.decode(imgData, Base64.DEFAULT);
                        outputStream.write(img);
                    }else{
                        byte[] img = Base64.decode(imgData, Base64.DEFAULT);
                        outputStream.write(img);
                    }
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    MSDKLog.e(e.getMessage());
                    path = "";
                }
            }else{
                MSDKLog.e("create sdcard file error");
            }
        }finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    MSDKLog.e(ex.getMessage());
                }
            }
        }

        return path;
    }

    /**
     * Resolves a friend plugin from the channel name: channel "X" looks up
     * com.tencent.gcloud.msdk.friend.XFriend. If that lookup returns null, result code 15 is
     * reported through onJniNotify. Otherwise the request is rebuilt and handed to
     * IT.onPluginRetCallback with code 404 and method id 414.
     */
    private void processWebViewShare(int msgType, String jsonStr) {
        MSDKLog.d("processWebViewShare jsonParam:" + jsonStr);

        String channel = IT.getJsonString(jsonStr, "channel");
        boolean isToastShow = IT.getJsonBoolean(jsonStr, "isToastShow");
        IT.getJsonInt(jsonStr, "from_key");

        String classNameFormat = "com.tencent.gcloud.msdk.friend.%sFriend";
        String className = String.format(classNameFormat, channel);
        MSDKLog.d("packageName:" + className);
        IFriend iFriend = MSDKModules.getInstance().getChannelInstance(IFriend.class, className, "", false);
        if (iFriend == null) {
            MSDKLog.e("no plugin (" + className + ") include!");
            onJniNotify(isToastShow, new MSDKWebViewRet(15));
            return;
        }
        try {
            String imageData = IT.getJsonString(jsonStr, "imgData");
            String imageLocalPath = getJsImgDataPath(imageData);
            MSDKLog.d("processWebViewShare imgLocalPath:" + imageLocalPath);
            // When an image was saved, imgData is dropped from the JSON and imagePath is spliced
            // in as text. The serialized object's closing brace is removed and
            // ,"imagePath":"<path>"} is appended.
            if(!TextUtils.isEmpty(imageLocalPath)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.remove("imgData");
                MSDKLog.d("processWebViewShare remove imgdata:" + jsonObject);
                String newJsonStr = jsonObject.toString();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(newJsonStr);
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.append(",");
                stringBuilder.append("\"").append("imagePath").append("\":")
                        .append("\"" + imageLocalPath + "\"")
                        .append("}");
                jsonStr = stringBuilder.toString();
            }
            MSDKLog.d("processWebViewShare json:" + jsonStr);
            // The JSON is round-tripped through MSDKFriendReqInfo before channel, fromType 1 and
            // shareType are added. The result travels as the extraJson of a fresh MSDKWebViewRet.
            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(jsonStr);
            JSONObject jsonObject = new JSONObject(reqInfo.toJSONString());
            jsonObject.put("channel", channel);
            jsonObject.put("fromType", 1);
            jsonObject.put("shareType",msgType);
            MSDKWebViewRet retInfo = new MSDKWebViewRet();
            retInfo.extraJson = jsonObject.toString();
            retInfo.methodNameID = 414;
            IT.onPluginRetCallback(404, retInfo,"");
        } catch (JSONException e) {
            MSDKLog.e("parse MSDKFriendReqInfo with json(" + jsonStr + ") error!");
            onJniNotify(isToastShow, new MSDKWebViewRet(11));
        }
    }

    /**
     * If isToastShow is true, the result only becomes a toast of retCode, posted to the current
     * activity's UI thread; it is skipped with a log when there is no activity. If isToastShow is
     * false, the result goes to IT.onPluginRetCallback with code 401 and method id 414.
     */
    private void onJniNotify(boolean isToastShow, final MSDKWebViewRet webViewRet) {
        if (isToastShow) {
            final Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.retCode);
                    }
                });
            } else {
                MSDKLog.e("MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("WebViewIPCActivity onJniResult:" + webViewRet.toString());

            webViewRet.methodNameID = 414;
            IT.onPluginRetCallback(401, webViewRet,"");
        }
    }

    /**
     * The network type from EmbedWebViewNetwork is turned into a string by concatenation and
     * passed as the callback's single argument.
     */
    private void sendNetworkType(String callback, String param) {
        sendToJs(callback, EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity())+"");
    }

    /**
     * Exposed to page scripts through the JavascriptInterface annotation. Returns false for empty
     * or oversized messages and for messages without a method name. Returns true for everything
     * else, including unrecognised commands.
     */
    @JavascriptInterface
    public boolean processJsMessage(String jsMsg) {
        if (IT.isEmpty(jsMsg)) {
            MSDKLog.d("jsonMessage is empty");
            return false;
        }

        if (jsMsg.length() > MAX_JS_MSG_SIZE) { // 3M limit
            MSDKLog.d("js content size should < 3M");
            return false;
        } else {
            MSDKLog.d("jsonMessage = "+jsMsg);
        }

        // ITOPMethod takes precedence; MsdkMethod is read only when ITOPMethod is empty or absent.
        String jsonMethod = IT.getJsonString(jsMsg, TAG_JS_METHOD);
        if(IT.isEmpty(jsonMethod)) {
            jsonMethod = IT.getJsonString(jsMsg, TAG_JS_METHOD_MSDK);
        }

        if (IT.isEmpty(jsonMethod)) {
            return false;
        }
        String callback = IT.getJsonString(jsMsg, JS_CALLBACK);
        String param = IT.getJsonString(jsMsg, JS_PARAMKEY);
        // Commands match case-insensitively, so "CLOSEWEBVIEW" also closes the view. Share and
        // send receive the whole message rather than ParamKey, and jsCallNative forwards the raw
        // message unchanged to the game.
        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(jsonMethod)) {
            closeWebview(callback, param);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(jsonMethod)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsMsg);
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(jsonMethod)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsMsg);
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(jsonMethod)) {
            EmbedWebViewManager.getInstance().sendJsToGame(jsMsg);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(jsonMethod)){
            mToolBarWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(jsonMethod)){
            mToolBarWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(jsonMethod)){
            sendNetworkType(callback, param);
        } else {
            // Unrecognised commands are only logged; the method still returns true.
            MSDKLog.e("can not find cmd");
        }

        return true;
    }
}
