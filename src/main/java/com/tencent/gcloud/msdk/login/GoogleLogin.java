/*
 * Implements the Google login channel for login, autoLogin and logout, and routes all three
 * through one GoogleAuthConnectListener that reacts to the API client's connection. The
 * constructor builds the sign-in options, adding GOOGLE_CLIENT_KEY when configured, and then
 * builds the client, which needs an activity from MSDKPlatform. Each public call stores its params
 * in mParams and calls connectGoogleApiClient. onConnected then chooses a path from
 * mParams.methodID: 111 replays the stored channel info, 117 signs out, and any other value tries
 * silent sign-in before falling back to the sign-in activity. Callbacks read mParams when they
 * fire, so results carry the ids of the most recent call.
 */
package com.tencent.gcloud.msdk.login;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.e;
import com.tencent.gcloud.msdk.GoogleLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements LoginInterface, AutoLoginInterface {

    private final String MSDK_GOOGLE_LOGIN_REPORT_TYPE = "GoogleLogin";
    public static final String MSDK_GOOGLE_CHANNEL = "Google";
    private static final int MSDK_GOOGLE_CHANNEL_ID = 6;
    /**
     * Config key for the client key. When it is empty, the options are built without it, and
     * handleConnectSuccess later reports code 13 if i() comes back empty.
     */
    private static final String MSDK_GMS_CLIENT_KEY = "GOOGLE_CLIENT_KEY";

    /**
     * When true, logout on a disconnected client connects first and signs out in onConnected,
     * instead of reporting success at once.
     */
    private static final String MSDK_GOOGLE_LOGOUT_NEED_CONNECT = "MSDK_GOOGLE_LOGOUT_NEED_CONNECT";
    /**
     * When true, onConnected calls a_2.h.c on the client before silent sign-in, which is the same
     * call googleLogout makes.
     */
    private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER = "GOOGLE_EVERY_LOGIN_CHOICE_USER";

    /**
     * Stays null if no activity existed at construction or if building threw. In that case
     * connectGoogleApiClient reports code 17, and logout's j() call throws into its catch.
     */
    private f mGoogleAuthApiClient;
    /**
     * Starts as empty params so that logging works before any call. It is replaced by each login,
     * autoLogin and logout that goes on to use the client.
     */
    private MSDKBaseParams mParams = new MSDKBaseParams();

    public GoogleLogin(String seqID) {
        MSDKLog.d("[ " + seqID + " ] google Login init start");
        if (MSDKPlatform.getActivity() != null) {
            try {
                GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                        .a()
                        .b();

                String clientKey = IT.getConfig(MSDK_GMS_CLIENT_KEY, "");
                if (IT.isEmpty(clientKey))
                {
                    MSDKLog.e("[ " + seqID + " ] config : " + MSDK_GMS_CLIENT_KEY + " is empty");
                }else {
                    builder.a(clientKey, true).a(clientKey);
                }

                GoogleSignInOptions gso = builder.c();

                GoogleAuthConnectListener connectListener = new GoogleAuthConnectListener();

                mGoogleAuthApiClient = new f.a_2(MSDKPlatform.getActivity()
                        .getApplicationContext())
                        .a(a_2.e, gso)
                        .a((f.c_2) connectListener)
                        .a((f.b_2) connectListener)
                        .b();
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] gms build api failed : " + e.getMessage());
            }

        }else
        {
            MSDKLog.e("[ " + seqID + " ] must execute MSDKPlatform.initialize() first !!!");
        }
        IT.reportPlugin("5.4.000.5012", MSDK_GOOGLE_CHANNEL,
                String.valueOf(e.a), seqID,
                null);
    }

    /**
     * When j() is false it calls e() and reports "connect"; otherwise it calls h() and reports
     * "reconnect", as the log messages describe. Without a client it fails under id 101 with code
     * 17, using whatever mParams holds, even when that came from logout.
     */
    private void connectGoogleApiClient() {
        if (mGoogleAuthApiClient != null) {
            String paramInfo = null;
            if (!mGoogleAuthApiClient.j()) {
                MSDKLog.d("[ " + mParams.seqID + " ] mGoogleAuthApiClient is not connect, connect...");

                mGoogleAuthApiClient.e();

                paramInfo = "{\"method\":\"connect\"}";
            } else {
                MSDKLog.d("[ " + mParams.seqID + " ] mGoogleAuthApiClient is connected already, reconnect...");

                mGoogleAuthApiClient.h();

                paramInfo = "{\"method\":\"reconnect\"}";
            }

            IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, mParams.seqID, paramInfo);
        } else
        {
            MSDKLog.e("[ " + mParams.seqID + " ] mGoogleAuthApiClient is null, please init mGoogleAuthApiClient");

            IT.onPluginRetCallback(101, new MSDKLoginRet(mParams.methodID, 17,
                    17, "mGoogleAuthApiClient is null, please init mGoogleAuthApiClient"), mParams.seqID);
        }
    }

    @Override
    public void autoLogin(MSDKLoginParams params){
        MSDKLog.d("[ " + params.seqID + " ] Google autoLogin in plugin");
        // mParams must be set before connecting, because onConnected reads its methodID to choose
        // the autoLogin path.
        mParams = params;
        connectGoogleApiClient();
    }

    /**
     * Signs out with a_2.h.c. Its result callback then calls g() on the client and reports logout
     * success under id 108, whatever the status is.
     */
    public void googleLogout() {
        MSDKLog.d("[ " + mParams.seqID + " ] google signOut");

        a_2.h.c(mGoogleAuthApiClient).a(new l<Status>() {
            @Override
            public void onResult(Status status) {
                MSDKLog.d("[ " + mParams.seqID + " ] sign out result : " + status.a());

                mGoogleAuthApiClient.g();

                MSDKLog.d("[ " + mParams.seqID + " ] logout success");
                IT.onPluginRetCallback(108, new MSDKRet(117, 0), mParams.seqID);
            }
        });
    }

    @Override
    public void login(MSDKLoginParams params){
        MSDKLog.d("[ " + params.seqID + " ] Google login is start");

        int gmsErrorCode = e.a().a(MSDKPlatform.getActivity().getApplicationContext());

        // A nonzero code fails the login with code 15 and leaves mParams and the client untouched.
        if (gmsErrorCode != 0) {
            MSDKLog.e("[ " + params.seqID + " ] GoogleApiAvailability : " + gmsErrorCode);
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 15), params.seqID);
        }else {
            mParams = params;
            MSDKLog.d("[ " + params.seqID + " ] methodID : " + params.methodID + ", login with permissions : " + params.permissions + ", extra : " + params.extraJson);
            connectGoogleApiClient();
        }
    }

    @Override
    public void logout(MSDKBaseParams params){
        try {
            // j() decides between signing out now and connecting first. A null client throws here
            // and ends in the catch with code 3.
            if (mGoogleAuthApiClient.j()) {
                MSDKLog.d("[  " + params.seqID + " ] isConnected when logout");
                // a_2.h.d is called on the client before sign-out only in debug mode.
                if (IT.isDebug()) {
                    MSDKLog.d("[ " + params.seqID + " ] you are in DEBUG mode, revoke google access !");
                    a_2.h.d(mGoogleAuthApiClient);
                }

                // mParams is replaced so that googleLogout's callback reports with this call's
                // seqID.
                mParams = params;
                googleLogout();

            }else{
                MSDKLog.d("[  " + params.seqID + " ] don not connected when logout");
                if (IT.getConfig(MSDK_GOOGLE_LOGOUT_NEED_CONNECT, false)) {
                    MSDKLog.d("[  " + params.seqID + " ] MSDKConfig.ini config to connect when logout");
                    mParams = params;
                    connectGoogleApiClient();
                } else {
                    MSDKLog.d("[ " + params.seqID + " ] logout success directly");
                    IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);
                }
            }
        } catch (Exception e){
            MSDKLog.d("[ " + params.seqID + " ] google sign out error : " + e.getMessage());
            IT.onPluginRetCallback(108, new MSDKRet(117, 3, 3, "google sign out error : " + e.getMessage()), params.seqID);
        }
        // Reported on every path, including the error path and the deferred connect path that
        // finishes later.
        IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, params.seqID, "{\"method\":\"logout\"}");
    }

    /**
     * Receives connection events for the client and turns sign-in results into plugin callbacks.
     * It reads the outer mParams for the method id and sequence id.
     */
    class GoogleAuthConnectListener implements f.b_2, f.c_2 {

        private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
        /**
         * Default callback id for login outcomes. onConnectionFailed switches to 108 when the
         * pending method is 117.
         */
        int observerID = 101;

        /**
         * A null result gives code 3. A result whose status d() is true, or whose status code is
         * 12501, is passed on as a cancel with code 2. Any other status becomes 9999. Each
         * non-null case carries the status code and message.
         */
        private void handleConnectFailed(b_2 result, String seqID) {
            if (result == null) {
                MSDKLog.e("[ " + seqID + " ] GoogleSignInResult is null");
                IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID,
                        3, -1, "GoogleSignInResult is null"), seqID);
            } else {
                if (result.b().d() ||
                        result.b().e() == 12501) {
                    // 登录取消
                    MSDKLog.e("[ " + seqID + " ] handleConnectFailed cancel, status code : " +
                            result.b().e() + ", status message : " + result.b().a());

                    IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID,
                            2, result.b().e(),
                            result.b().a()), seqID);
                } else {
                    MSDKLog.e("[ " + seqID + " ] handleConnectFailed error, status code : " +
                            result.b().e() + ", status message : " + result.b().a());

                    IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID,
                            9999, result.b().e(), result.b().a()), seqID);
                }

            }
        }

        /**
         * Chooses both the callback id and the payload. A missing account gives code 3 and an
         * empty i() gives code 13, both under id 101. A non-empty i() is sent as {"code": ...} in
         * a plugin info under id 109, with channel Google and channel id 6.
         */
        private void handleConnectSuccess(b_2 result, String seqID) {
            MSDKLog.d("[ " + seqID + " ] in handleConnectSuccess");
            int callbackID = observerID;
            MSDKRet msdkRet;
            GoogleSignInAccount acct = result.a();

            if (acct != null) {
                if (IT.isEmpty(acct.i())) {
                    MSDKLog.e("[ " + seqID + " ] server auth code is empty, please check your " +
                            MSDK_GMS_CLIENT_KEY + " config");

                    msdkRet = new MSDKLoginRet(mParams.methodID, 13, 13,
                            "server auth code is empty, please check your " + MSDK_GMS_CLIENT_KEY + " config");

                } else {
                    callbackID = 109;
                    MSDKLoginPluginInfo pinfo = new MSDKLoginPluginInfo(mParams.methodID);
                    msdkRet = pinfo;
                    pinfo.channel = MSDK_GOOGLE_CHANNEL;
                    pinfo.channelID = MSDK_GOOGLE_CHANNEL_ID;

                    JSONObject data = new JSONObject();

                    try {
                        data.put("code", acct.i());
                        pinfo.pluginData = data.toString();
                    } catch (JSONException e) {
                        MSDKLog.e(" json op error : " + e.getMessage());
                    }

                    MSDKLog.d("[ " + seqID + " ] display name : " + acct.e() +
                            ", email : " + acct.c());
                    MSDKLog.d("[ " + seqID + " ] pluginResult : " + pinfo.toString());
                }
            } else {
                MSDKLog.e("[ " + seqID + " ] GoogleSignInAccount is null");
                msdkRet = new MSDKLoginRet(mParams.methodID, 3,
                        -1, "GoogleSignInAccount is null");
            }

            IT.onPluginRetCallback(callbackID, msdkRet, seqID);
        }

        /**
         * Registers the activity-result handler before starting the sign-in activity, so a result
         * for request code 9001 is caught. Results with other request codes leave the handler
         * registered.
         */
        private void handleSilentSignFailed(final String seqID) {

            MSDKLog.d("[ " + seqID + " ] in handleSilentSignFailed");

            GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    MSDKLog.d("[ " + seqID + "] onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

                    if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                        b_2 result = a_2.h.a(data);
                        // Success needs a non-null result with c() true. Anything else, including
                        // a null result, goes to handleConnectFailed.
                        if (result != null && result.c()) {
                            handleConnectSuccess(result, seqID);
                        } else {
                            handleConnectFailed(result, seqID);
                        }
                        GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }

                }
            });

            Intent signInIntent = a_2.h.a(mGoogleAuthApiClient);
            MSDKPlatform.getActivity().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);

        }

        @Override
        public void onConnected(Bundle bundle) {

            MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，start silentSignIn login... ");

            // Method 111 is the autoLogin path. No sign-in runs, and the channelInfo from
            // MSDKLogin.getLoginRet() is sent back as pluginData under id 109.
            if (mParams.methodID == 111){
                MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，mActionFlag is autoLogin");

                MSDKLoginPluginInfo pinfo = new MSDKLoginPluginInfo(mParams.methodID);
                MSDKLoginRet msdkLoginRet = MSDKLogin.getLoginRet();
                pinfo.channel = MSDK_GOOGLE_CHANNEL;
                pinfo.channelID = MSDK_GOOGLE_CHANNEL_ID;
                pinfo.pluginData = msdkLoginRet.channelInfo;
                IT.onPluginRetCallback(109, pinfo, mParams.seqID);

                return;
            }

            // Method 117 arrives here from logout when MSDK_GOOGLE_LOGOUT_NEED_CONNECT is set, so
            // the deferred sign-out runs now.
            if (mParams.methodID == 117){
                MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，mActionFlag is logout");
                googleLogout();
                return;
            }

            if (IT.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)) {
                a_2.h.c(mGoogleAuthApiClient);
            }

            // Tries silent sign-in first. Only a null or failed result opens the sign-in activity
            // through handleSilentSignFailed.
            a_2.h.b(mGoogleAuthApiClient).a(new l<b_2>() {
                @Override
                public void onResult(b_2 result) {
                    if (result != null && result.c()) {
                        MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn success!");

                        handleConnectSuccess(result, mParams.seqID);
                    } else {
                        MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn failed, exec UI login...");

                        handleSilentSignFailed(mParams.seqID);
                    }
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            MSDKLog.d("[ " + mParams.seqID + " ] google auth suspended, cause : " + cause);

            // Calls e() again, the same call connectGoogleApiClient makes for a client that is not
            // connected.
            if (mGoogleAuthApiClient != null) {
                mGoogleAuthApiClient.e();
            }
        }

        @Override
        public void onConnectionFailed(com.google.android.gms.common.b_2 connectionResult) {
            MSDKLog.d("[ " + mParams.seqID + " ] gms auth connect failed : " + connectionResult.e());

            int callbackID = observerID;
            // A connect failure during logout is sent under id 108, the id that other logout
            // results use. The code is 9999 together with the result's c() value.
            if(mParams.methodID == 117){
                callbackID = 108;
            }

            IT.onPluginRetCallback(callbackID, new MSDKLoginRet(mParams.methodID, 9999,
                    connectionResult.c(), "gms auth connect failed : " + connectionResult.e()), mParams.seqID);
        }
    }
}
