/*
 * Connects the MSDK push interface to Firebase. The constructor and registerPush both run
 * initFirebase, which creates a FirebaseApp under the "MSDK" label only when no app with that
 * label exists yet, so a second call skips creation. registerPush looks the labelled app up again
 * to fetch a token. setTag and deleteTag share handleTag for topic calls. Every public operation
 * ends by sending an MSDKRet to IT.onPluginRetCallback with group ID 501, told apart by its method
 * ID; the account and local-notification operations make no Firebase call and just report a fixed
 * code 7.
 */
package com.tencent.gcloud.msdk.push;

import com.google.firebase.FirebaseApp;
import com.google.firebase.b_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.a_2;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.List;

public class FirebasePush implements PushInterface {

    /**
     * initFirebase creates the app under this name and registerPush looks it up by the same name,
     * so the two must stay equal.
     */
    private static final String MSDK_LABEL = "MSDK";

    /**
     * Initialization here can end without doing anything when no Activity is available yet;
     * registerPush runs it again, so a token can still be fetched later.
     */
    public FirebasePush() {
        MSDKLog.d("FirebasePush start");
        initFirebase();
        IT.reportPlugin("5.5.000.5525", "Firebase", null, null, "{\"channel\":\"FirebasePush\"}");
    }

    private void initFirebase() {
        MSDKLog.d("initFirebase start");
        // Without an Activity there is no application context to build the app from, so setup is
        // skipped and only logged; the caller gets no error.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("init Firebase error, MSDKPlatform.getActivity() is null");
            return;
        }
        b_2 options = b_2.a(MSDKPlatform.getActivity().getApplicationContext());
        List<FirebaseApp> appList = FirebaseApp.a(MSDKPlatform.getActivity().getApplicationContext());

        boolean hasMsdkApp = false;
        // The loop does not break, but the result is the same: hasMsdkApp ends up true if any app
        // carries the label.
        for (FirebaseApp app : appList) {
            if (MSDK_LABEL.equals(app.b())) {
                hasMsdkApp = true;
            }
        }

        // Creation failures are only logged, so the constructor and registerPush carry on;
        // registerPush then reports 9999 if the lookup returns null, or -2 if it throws.
        try {
            if (!hasMsdkApp) {
                FirebaseApp app = FirebaseApp.a(MSDKPlatform.getActivity().getApplicationContext(),
                    options, MSDK_LABEL);
                if (app != null) {
                    MSDKLog.d("FirebaseApp app : " + app.toString());
                } else {
                    MSDKLog.e("FirebaseApp is null");
                }
            } else {
                MSDKLog.d("Firebase already initialized");
            }

        } catch (Exception e) {
            MSDKLog.d("init Firebase error : " + e.getMessage());
        }
    }

    @Override
    public void registerPush(String param, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] register with " + param);
        // Runs setup again in case it did nothing at construction, for example because no Activity
        // existed then; the label check inside skips creation when the app is already present.
        initFirebase();
        MSDKRet ret = null;
        try {
            FirebaseApp firebaseApp = FirebaseApp.a(MSDK_LABEL);
            if (firebaseApp != null) {
                String token = FirebaseInstanceId.getInstance(firebaseApp).d();
                MSDKLog.d("Firebase token : " + token);
                // Success is 0/0. The token is placed into extraJson by plain string
                // concatenation, so a token "abc" gives {"pushToken":"abc"}.
                ret = new MSDKRet(0, 0, "");
                ret.extraJson = "{\"pushToken\":\"" + token + "\"}";
            } else {
                MSDKLog.d("FirebaseApp is null");
                ret = new MSDKRet(9999, -1,
                    "FirebaseApp is null");
            }
        } catch (Exception e) {
            ret = new MSDKRet(-2, -2,
                e.getMessage());
        }

        // 511 marks this reply as registerPush; the other methods in this class use IDs from 512
        // to 521.
        ret.methodNameID = 511;
        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void deleteTag(String tag, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] deleteTag with " + tag);
        handleTag(true, tag, requestId);
    }

    @Override
    public void setTag(String tag, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] setTag with " + tag);
        handleTag(false, tag, requestId);
    }

    /**
     * isDel chooses between the two topic calls on the shared a_2.a() object and picks 514 for
     * deleteTag or 513 for setTag. The code starts at 0 and becomes 11 when the tag is null or
     * empty, or when an IllegalArgumentException is thrown; other exception types are not caught
     * here.
     */
    private void handleTag(boolean isDel, String tag, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] handleTag start, isDel : " + isDel + ", tag : " + tag);
        // The other methods set methodNameID after building the result, but here the 513 or 514
        // value is passed first to the four-argument constructor.
        MSDKRet ret = new MSDKRet(isDel ? 514 : 513, 0, -1,
            "");
        if (IT.isNonEmpty(tag)) {
            MSDKLog
                .d("tag is : " + tag + (isDel ? ", delete topic" : ", subscribe topic"));
            try {
                if (isDel) {
                    a_2.a().b(tag);
                } else {
                    a_2.a().a(tag);
                }
            } catch (IllegalArgumentException e) {
                MSDKLog.d("Firebase handleTag error " + e.getMessage());
                ret.retCode = 11;
                ret.retMsg = "Firebase handleTag error " + e.getMessage();
            }

        } else {
            MSDKLog.d("Firebase handleTag failed for tag is empty or null");
            ret.retCode = 11;
            ret.retMsg = "Firebase handleTag failed for tag is empty or null";
        }

        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void unregisterPush(String requestId) {
        MSDKLog.d(" [ " + requestId + " ] unregisterPush start");

        // Reports a fixed 7 / -1 without calling Firebase; methodNameID 512 lets the caller match
        // the reply.
        MSDKRet ret = new MSDKRet(7, -1,
            "");
        ret.methodNameID = 512;
        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void addLocalNotification(MSDKLocalNotification notification, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] addLocalNotification start");

        MSDKRet ret = new MSDKRet(7, -1,
            "");
        // Same fixed reply as unregisterPush; the notification argument is not read.
        ret.methodNameID = 515;
        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void clearLocalNotifications(String requestId) {
        MSDKLog.d(" [ " + requestId + " ] clearLocalNotifications start");

        MSDKRet ret = new MSDKRet(7, -1,
            "");
        ret.methodNameID = 516;
        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void setAccount(String account, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] setAccount start, account : " + account);

        MSDKRet ret = new MSDKRet(7, -1,
            "");
        // Same fixed reply, method ID 520; the account is only logged.
        ret.methodNameID = 520;
        IT.onPluginRetCallback(501, ret, requestId);
    }

    @Override
    public void deleteAccount(String account, String requestId) {
        MSDKLog.d(" [ " + requestId + " ] deleteAccount start, account : " + account);

        MSDKRet ret = new MSDKRet(7, -1,
            "");
        ret.methodNameID = 521;
        IT.onPluginRetCallback(501, ret, requestId);
    }
}
