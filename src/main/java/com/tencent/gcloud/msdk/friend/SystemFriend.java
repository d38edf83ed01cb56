/*
 * Routes friend requests to Android's system share sheet; of the IFriend operations only share
 * does real work, and the others answer at once through IT.onPluginRetCallback with a fixed code
 * 7. A share request is checked, then text goes to systemShareText, while an image either goes
 * straight to systemShareLocalImg or, when its path is a web URL, is fetched with IT.queryBitmap,
 * written as a PNG temp file and then passed on. The current activity from
 * MSDKPlatform.getActivity() is read at each step rather than stored, and all results reach the
 * caller as MSDKRet objects tagged 211 for share.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFriend implements IFriend {

    /**
     * Tag passed to IT.reportLog so share calls from this class are grouped under one report type.
     */
    private final String SYSTEM_FRIEND_REPORT_TYPE = "SystemFriend";
    /**
     * Appended to the application package name to form the FileProvider authority used for Android
     * 6.0 and later.
     */
    private static final String MSDK_SYSTEM_FILE_PROVIDER = ".system.provider";
    /**
     * Fixed name, so each downloaded image overwrites the previous one and only one temp share
     * file exists per storage directory.
     */
    private static final String MSDKSystemShareFileName = "MSDKSystmShareTemp.png";

    public SystemFriend(String seqID) {
        MSDKLog.d("[ " + seqID + " ] SystemFriend initialize");
    }

    /**
     * Answers immediately with MSDKRet(214, 7) to the caller's observer; no request is made.
     */
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] System addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(214, 7), seqID);
    }

    @Override
    public void queryFriends(String openId, int pageNum, int pageSize, boolean useCache, String seqID, String extraJson) {
        MSDKLog.d("[ " + seqID + " ] System queryFriends is not support");
        // Built from an empty JSON object and then filled field by field; if the constructor
        // throws, result stays null and is passed on as is.
        MSDKFriendRet result = null;
        try {
            result = new MSDKFriendRet(new JSONObject());
            result.retCode = 7;
            result.retMsg = IT.getRetMsg(result.retCode);
            result.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception:" + e.getMessage());
        }
        // Uses the fixed observer 202 because this method receives no observerId.
        IT.onPluginRetCallback(202, result, seqID);
    }

    /**
     * Same immediate answer pattern as addFriend, with 212 as the first MSDKRet value.
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] System sendMessage is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(212, 7), seqID);
    }

    /**
     * Same immediate answer pattern, with 215 as the first MSDKRet value.
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] System sendToGameCenter is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(215, 7), seqID);
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        // Checks run in order: request, activity, then the field the chosen type needs; each
        // failure answers once and returns before any logging report.
        if (reqInfo == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] System share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        if (MSDKPlatform.getActivity() == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // Only the field matching the type is required, so a text request with an empty imagePath
        // still passes.
        if (reqInfo.type == MSDKFriendReqInfo.FRIEND_REQ_TEXT && IT.isEmpty(reqInfo.desc)) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "System share text failed, reqInfo.desc is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share text failed, reqInfo.desc is null");
            return;
        }
        if (reqInfo.type == MSDKFriendReqInfo.FRIEND_REQ_IMG && IT.isEmpty(reqInfo.imagePath)) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "System share image failed, reqInfo.imagePath is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share image failed, reqInfo.imagePath is null");
            return;
        }
        switch (reqInfo.type) {
            case MSDKFriendReqInfo.FRIEND_REQ_TEXT://文本
                systemShareText(reqInfo, observerId, seqID);
                break;
            case MSDKFriendReqInfo.FRIEND_REQ_IMG://图片
                if (Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {
                    dealNetImg(reqInfo, observerId, seqID);
                } else {
                    systemShareLocalImg(reqInfo, observerId, seqID);
                }
                break;
            default:
                IT.onPluginRetCallback(observerId, new MSDKRet(211, 7, -1, "share type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] System share type = " + reqInfo.type + " is not support ");
                break;
        }
        // Reached after every switch branch, including the unsupported type, but not after the
        // early returns; for a web image it runs before the asynchronous download finishes.
        IT.reportLog(SYSTEM_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"share\"}");
    }

    /**
     * Always false, so callers never convert openids for this channel.
     */
    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
        MSDKLog.d("[ " + seqID + " ] SystemFriend needOpenid2Uid returns false");
        return false;
    }

    /**
     * Public and callable on its own, so it repeats the activity check that share already made.
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerId, final String seqID) {
        MSDKLog.d("[ " + seqID + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.d("[ " + seqID + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1), seqID);
            return;
        }
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            // Forwards the lookup's own result after stamping it with 211, so the caller sees it
            // as a share result.
            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + msdkRet.toString());
                msdkRet.methodNameID = 211;
                IT.onPluginRetCallback(observerId, msdkRet, seqID);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
                if (IT.isEmpty(bitmapHashMap) || bitmapHashMap.get(reqInfo.imagePath) == null) {
                    MSDKLog.e("[ " + seqID + " ] failed to deal image : " + reqInfo.imagePath);
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, -1, -1, "failed to deal image"), seqID);
                    return;
                }
                FileOutputStream fos = null;
                try {
                    Bitmap bitmap = bitmapHashMap.get(reqInfo.imagePath);
                    // Saves under a "system-share" folder; a null directory ends the share with
                    // code -1.
                    File dirFile = IT.getStoragePath(MSDKPlatform.getActivity(), "system-share");
                    if (dirFile == null) {
                        MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
                        IT.onPluginRetCallback(observerId, new MSDKRet(211, -1, -1, "failed to save image"), seqID);
                        return;
                    }
                    File saveFile = new File(dirFile, MSDKSystemShareFileName);
                    // Deletes any earlier temp file first so the new PNG replaces it.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    fos = new FileOutputStream(saveFile);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        // Overwrites the caller's reqInfo.imagePath with the saved file path, so
                        // the object points to the temp file after this call.
                        reqInfo.imagePath = saveFile.getAbsolutePath();
                        systemShareLocalImg(reqInfo, observerId, seqID);
                    } else {
                        MSDKLog.e("[ " + seqID + " ] failed to save bitmap");
                        IT.onPluginRetCallback(observerId, new MSDKRet(211, -1, -1, "failed to save bitmap"), seqID);
                    }
                } catch (Exception e) {
                    MSDKLog.e("[ " + seqID + " ] failed to compress bitmap : " + e.getMessage());
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, 3, -1, "failed to compress bitmap"), seqID);
                } finally {
                    // Closes the stream on every path, including the early return for a null
                    // directory, where fos is still null.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        MSDKLog.e("close output stream error : " + e.getMessage());
                    }
                }
            }
        }, reqInfo.imagePath);
    }

    /**
     * 系统分享图片
     */
    public void systemShareLocalImg(MSDKFriendReqInfo reqInfo, final int observerId, final String seqID) {
        // Expects imagePath to name a local file; a missing file answers code 11 before any URI is
        // built.
        MSDKLog.d("[ " + seqID + " ] systemShareLocalImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri = null;
        File file = new File(reqInfo.imagePath);
        if (!file.exists()) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, imagePath : " + file.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "imagePath is not exist"), seqID);
            return;
        }
        // From Android 6.0 the file is exposed as a content URI through FileProvider. The
        // authority is the package name plus ".system.provider", so it must match a provider
        // declared for that authority. FileProvider also throws if the file lies outside that
        // provider's configured paths. With no activity the share below answers 17 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MSDKPlatform.getActivity() != null) {// 6.0
            String authority = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + authority);
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), authority, file);
        } else {
            // Below 6.0 the file itself is shared as a file:// URI.
            uri = Uri.fromFile(file);
        }
        // Guards the result of either URI branch before it is attached to the intent.
        if (uri == null) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, uri is null");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "uri is null"), seqID);
            return;
        }
        MSDKLog.d("[ " + seqID + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI without its own storage
        // permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MSDKRet ret;
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            // A null title falls back to an empty chooser title.
            activity.startActivity(Intent.createChooser(share, (reqInfo.title != null) ? reqInfo.title : ""));
            MSDKLog.d("[ " + seqID + " ] systemShareImg success ");
            // Code 0 is reported once the chooser is started; it does not tell whether the user
            // finished sharing.
            ret = new MSDKRet(211, 0, -1);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, execute MSDKPlatform.initialize() first!");
            ret = new MSDKRet(211, 17, -1);
        }
        IT.onPluginRetCallback(observerId, ret, seqID);
    }

    /**
     * 系统分享文本
     */
    public void systemShareText(MSDKFriendReqInfo reqInfo, final int observerId, String seqID) {
        // Direct callers skip share's check, so desc may be empty here and is sent as it is.
        MSDKLog.d("[ " + seqID + " ] systemShareText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);
        MSDKRet ret;
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            // As for images, the chooser gets the request title or an empty string.
            activity.startActivity(Intent.createChooser(intent, (reqInfo.title != null) ? reqInfo.title : ""));
            MSDKLog.d("[ " + seqID + " ] systemShareText success ");
            // Success means only that the chooser was opened.
            ret = new MSDKRet(211, 0, -1);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareText failed, execute MSDKPlatform.initialize() first!");
            ret = new MSDKRet(211, 17, -1);
        }
        IT.onPluginRetCallback(observerId, ret, seqID);
    }

    /**
     * Always false, so no backend call is treated as supported for this channel.
     */
    @Override
    public boolean isBackendSupported(int methodID, int platform, String seqID) {
        MSDKLog.d("[ " + seqID + " ] SystemFriend isBackendSupported returns false");
        return false;
    }

}
