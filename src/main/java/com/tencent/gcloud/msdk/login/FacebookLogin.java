/*
 * Implements the Facebook login channel. The constructor runs FacebookUtil.initialize. login
 * builds a permission list, hooks an activity-result handler into FacebookLifeCycleObserver, and
 * registers result callbacks before it starts the read-permission login. A success sends a plugin
 * info with channel "Facebook", channel id 4 and the token value as JSON under callback id 109. A
 * cancel, an error or a launch failure sends an MSDKLoginRet under id 101. login and logout both
 * call m.a().b() first and both end by reporting a log entry tagged FacebookLogin.
 */
package com.tencent.gcloud.msdk.login;

import android.content.Intent;

import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;
import com.facebook.i;
import com.facebook.login.m;
import com.facebook.login.o;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin implements LoginInterface{

    /**
     * Report type passed to IT.reportLog by both login and logout.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookLogin";

    public FacebookLogin(String seqID) {
        MSDKLog.d("[ " + seqID + "] Facebook Login initialize start");

        FacebookUtil.initialize(seqID);
    }

    /**
     * Wraps the value returned by d() on accessToken as {"access_token": ...} in pluginData. If
     * the JSON put throws, pluginData stays unset, but the callback with id 109 still fires.
     */
    private void notifyLoginParams(final String seqID, final int methodID, a_2 accessToken) {

        MSDKLoginPluginInfo pinfo = new MSDKLoginPluginInfo(methodID);
        pinfo.channel = "Facebook";
        pinfo.channelID = 4;

        JSONObject data = new JSONObject();

        try {
            data.put("access_token", accessToken.d());
            pinfo.pluginData = data.toString();
        }catch (JSONException e)
        {
            MSDKLog.e("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        MSDKLog.d("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " +pinfo.toString());
        IT.onPluginRetCallback(109, pinfo, seqID);
    }

    @Override
    public void login(final MSDKLoginParams params){
        MSDKLog.d("[ " + params.seqID + " ] methodID : " + params.methodID + ", login with permissions : " + params.permissions + ", extra : " + params.extraJson);

        // Same first step that logout takes, run before any of the new login setup below.
        m.a().b();

        List<String> permissions = new ArrayList<String>();
        // A null or empty permissions string leaves the list empty. Otherwise it is split on
        // commas with no trimming, so "a, b" yields "a" and " b".
        if (IT.isNonEmpty(params.permissions)){
            Collections.addAll(permissions, params.permissions.split(","));
        }

        MSDKLog.d("[ " + params.seqID + " ] facebook permission list : " + Arrays.deepToString(permissions.toArray()));

        final e callbackManager = e.a_2.a();


        // The handler is kept under key 1 until a result or onDestroy arrives, and is then
        // deleted, so each login registers a fresh one. That handler forwards the activity result
        // to this login's callbackManager.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MSDKLog.d("[ " + params.seqID + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                callbackManager.a(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + params.seqID + " ] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // Callbacks are registered before the login is launched below, so a result passed in
        // through callbackManager finds them. A cancel maps to code 2, and an error maps to 9999
        // with the error message.
        m.a().a(callbackManager, new g<o>() {
            @Override
            public void onCancel() {
                MSDKLog.d("[ "+ params.seqID + " ] onCancel");
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 2, -1), params.seqID);
            }

            @Override
            public void onError(i error) {
                MSDKLog.e("[ "+ params.seqID + " ] onError,  msg : " + error.getMessage());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 9999, "facebook error occur", -1, error.getMessage()), params.seqID);
            }

            @Override
            public void onSuccess(o loginResult) {

                MSDKLog.d("[ " + params.seqID + " ] onSuccess");

                notifyLoginParams(params.seqID, params.methodID, loginResult.a());
            }
        });

        // A launch exception is reported under id 101 as code 9999 with 11. The log report below
        // still runs on both paths.
        try{
           m.a().a(MSDKPlatform.getActivity(), permissions);
        }catch (Exception e){
            MSDKLog.e("[ " + params.seqID + " ] logInWithReadPermissions error, message : " + e.getMessage());
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 9999, "facebook error occur", 11, e.getMessage()), params.seqID);
        }

        JSONObject json = new JSONObject();
        // Stays null if the JSON put fails, and reportLog is then called with null.
        String paramInfo = null;
        try {
            json.put("method", "logInWithReadPermissions");
            paramInfo = json.toString();
        }catch (JSONException e){
            MSDKLog.e("[ " + params.seqID + " ] reportLog json error, message : " + e.getMessage());
        }

        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seqID, paramInfo);
    }

    @Override
    public void logout(MSDKBaseParams params){
        m.a().b();
        MSDKLog.d("[ " + params.seqID + " ] logout success");

        // Logout finishes synchronously and always reports MSDKRet(117, 0) under id 108.
        IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);

        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seqID, "{\"method\":\"logOut\"}");
    }

}
