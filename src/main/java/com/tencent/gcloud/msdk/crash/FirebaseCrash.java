/*
 * Implements CrashInterface through an a_2 instance kept in mCrashlytics and static calls on a_2
 * and c_2. init creates that instance on its first call, passes it with the application context to
 * c_2.a when an activity is available, and then sets the current openID as the user id. logInfo
 * picks between two a_2.a calls according to IT.getDebugConfig("Firebase", false). setUserValue
 * skips keys that IT.isNonEmpty rejects, and reportException only logs.
 */
package com.tencent.gcloud.msdk.crash;

import c.a.a.a.c_2;

import com.crashlytics.android.a_2;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;

public class FirebaseCrash implements CrashInterface{
    /**
     * Null until init runs; setUserId checks it, but logInfo and setUserValue call a_2 statically
     * without that check.
     */
    private a_2 mCrashlytics = null;
    final int FIREBASE_LOG_LEVEL_MIN = 0;
    final int FIREBASE_LOG_LEVEL_MAX = 5;

    public FirebaseCrash() { }

    /**
     * Logs the raw openID, which may be null, before defaulting it to an empty string for
     * setUserId.
     */
    private String getOpenId() {
        String openId = null;
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null) {
            if(IT.isNonEmpty(loginRet.openID)) {
                openId = loginRet.openID;
            }
        }

        MSDKLog.d("Firebase get OpenId : " + openId);

        if (openId==null) {
            openId = "";
        }

        return openId;
    }

    public void init() {
        MSDKLog.d("Firebase crash init");

        // A repeated init keeps the first instance but still calls c_2.a with it again below.
        if (mCrashlytics == null) {
            mCrashlytics = new a_2();
        } else {
            MSDKLog.e("Firebase crash init failed for mCrashlytics is null");
        }

        // Set up Crashlytics
        if (MSDKPlatform.getActivity() != null){
            if (mCrashlytics!=null) {
                c_2.a(MSDKPlatform.getActivity().getApplicationContext(), mCrashlytics);
                MSDKLog.d("Firebase crash Fabric.with");
            }
        } else {
            MSDKLog.e("Firebase crash init failed for activity is null");
        }

        String userId = getOpenId();
        setUserId(userId);

        IT.reportPlugin("5.5.000.5525", "Firebase", null,
                "", "{\"channel\":\"FirebaseCrash\"}");
    }

    public void logInfo(int level,String tag, String msg) {
        MSDKLog.d("Firebase logInfo, level : " + level + ", tag : " + tag + ", log : " + msg);

        boolean isDebug = IT.getDebugConfig("Firebase",false);
        // With the debug flag on, the level and tag are passed along: level 1 becomes 7 - 1 = 6
        // and level 5 becomes 2. With it off, only msg is passed.
        if (isDebug) {
            // map the MSDK log level to an android.util.Log priority
            a_2.a(7 - level, tag, msg);
        } else {
            a_2.a(msg);
        }
    }

    public void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String,String> extInfo) {
        MSDKLog.d("not support reportException");
    }

    /**
     * Null becomes an empty string. The id is passed to a_2.b only after init has created
     * mCrashlytics; before that, only a log line is written.
     */
    public void setUserId(String userId) {
        String log = null;
        if (userId == null) {
            userId = "";
        }

        if (this.mCrashlytics != null) {
            a_2.b(userId);
            log = "Firebase userID is: "+userId;
        } else {
            log = "mCrashlytics is null";
        }
        MSDKLog.d(log);
    }

    /**
     * Pairs whose key IT.isNonEmpty rejects are only logged; the value is passed to a_2.a without
     * any check.
     */
    public void setUserValue(String key, String value) {
        if (IT.isNonEmpty(key)) {
            MSDKLog.d("Firebase crash setVule (" + key + ", " + value + ")");
            a_2.a(key, value);
        } else {
            MSDKLog.d("Firebase crash setVule failed, key is null");
        }
    }

}
