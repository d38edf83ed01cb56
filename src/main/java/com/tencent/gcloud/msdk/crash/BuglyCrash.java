/*
 * Implements CrashInterface on top of the Bugly crash report library. init stops when IT.getConfig
 * gives an empty app id for BUGLY_APP_ID. Otherwise it builds a UserStrategy with a report delay,
 * a crash callback, an app version and the channel, calls CrashReport.initCrashReport, and then
 * sets the logged-in openID as the user id. On each handled crash, the callback adds an extmsg
 * entry and a binary attachment taken from MSDKCrash. The remaining methods pass log lines,
 * exceptions, the user id and user values straight to CrashReport or BuglyLog.
 */
package com.tencent.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.msdk.crashreport.BuglyLog;
import com.tencent.bugly.msdk.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface{

    private static final String MSDK_BUGLY_CHANNEL               = "Bugly";//MSDK默认hardcode的Bugly渠道号
    private static final String BUGLY_APP_ID                     = "BUGLY_APP_ID_ANDROID";
    /**
     * Key given to IT.getDebugConfig to choose the debug argument of initCrashReport; it has the
     * same text as MSDK_BUGLY_CHANNEL.
     */
    private static final String BUGLY_LOG_ENABLE                 = "Bugly";
    private static final String BUGLY_APP_VERSION                = "BUGLY_APP_VERSION";
    /**
     * Delay handed to setAppReportDelay when the strategy is built.
     */
    private static final long   BUGLY_REPORT_DELAY               = 5000;

    /**
     * Level codes that logInfo maps to BuglyLog calls; 0 (silent) and any value outside 1 to 5
     * send nothing to BuglyLog.
     */
    private static final int LogLevelSilent  = 0;
    private static final int LogLevelError   = 1;
    private static final int LogLevelWarn    = 2;
    private static final int LogLevelInfo    = 3;
    private static final int LogLevelDebug   = 4;
    private static final int LogLevelVerbose = 5;

    /**
     * Returns the current login result's openID, or an empty string when there is no login result
     * or IT.isNonEmpty rejects the id, so init never passes null to setUserId.
     */
    private String getOpenId() {
        String openId = null;

        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null) {
            if(IT.isNonEmpty(loginRet.openID)) {
                openId = loginRet.openID;
            }
        }

        if (openId==null) {
            openId = "";
        }

        return openId;
    }

    /**
     * Joins versionName and versionCode with a dot: name 2.1 with code 37 gives 2.1.37, and a code
     * of 0 leaves the name alone. When the package lookup throws, the values stay at their initial
     * ones and only a log line is written. When IT.isEmpty rejects the name, 1.0 is returned and
     * the code is ignored.
     */
    private String getAppVersionNameAndCode(Context context) {

        PackageManager packageManager = context.getPackageManager();
        int appVersionCode = 0;
        String versionNameAndCode = "";
        String appVersionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }

        if (IT.isEmpty(appVersionName)) {
            MSDKLog.e(" BuglyCrash versionName is null, plz check! ");
            return "1.0";
        }

        if (appVersionCode != 0) {
            versionNameAndCode = appVersionName + "." + appVersionCode;
        } else {
            versionNameAndCode = appVersionName;
        }
        return versionNameAndCode;
    }

    /**
     * MSDKPlatform.getActivityCur() must be non-null when this runs past the app id check, because
     * the application context is taken from it.
     */
    public void init() {
        MSDKLog.d("init invoked");

        String buglyAppId = IT.getConfig(BUGLY_APP_ID, "");
        if(IT.isEmpty(buglyAppId)) {
            MSDKLog.e("Bugly init failed, need app id");
            return ;
        }

        Context context = MSDKPlatform.getActivityCur().getApplicationContext();
        // An empty default is passed here, and whatever comes back goes to setAppChannel
        // unchanged.
        String channelID = IT.getConfigChannelID("");

        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppReportDelay(BUGLY_REPORT_DELAY);//建议设置延时
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback()
        {
            // Runs inside the library when a crash is handled. Codes 0 to 3 get names only for the
            // debug log; other codes log as unknown. The superclass's map is kept, or a new one is
            // created when it is null, and extmsg is added when MSDKCrash returns a non-empty
            // string. Any exception while gathering it is only logged, and the map is still
            // returned, so the crash record keeps the library's own entries.
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                       String errorType,
                                                                       String errorMessage,
                                                                       String errorStack)
            {
                String typeName = "unknown";
                switch (crashType)
                {
                    case 1: {
                        typeName = "JAVA_CATCH";
                        break;
                    }
                    case 0: {
                        typeName = "JAVA_CRASH";
                        break;
                    }
                    case 3: {
                        typeName = "JAVA_U3D";
                        break;
                    }
                    case 2: {
                        typeName = "JAVA_NATIVE";
                        break;
                    }
                    default: {

                    }
                }
                MSDKLog.d("Crash happen type : " + crashType +  ", typeName : " + typeName + ", errorType : " + errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);

                Map<String, String> res = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (res == null)
                {
                    res = new HashMap<String, String>();
                }

                try {
                    String extMsg = MSDKCrash.attachmentMessageForException();
                    if (extMsg.length() > 0) {
                        MSDKLog.d("bugly extra message report ok, message : " + extMsg);
                        //上报后的Crash会显示该字段
                        res.put("extmsg", extMsg);
                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }

                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }

                return res;
            }

            // Returns MSDKCrash's binary attachment, or null when it is null, empty or throws; the
            // crash is handled either way.
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType,
                                                            String errorType,
                                                            String errorMessage,
                                                            String errorStack)
            {
                try {
                    byte[] extraBinaryMsg = MSDKCrash.attachmentForException();
                    if (extraBinaryMsg != null && extraBinaryMsg.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                        //上报后的Crash会显示该字段
                        return extraBinaryMsg;
                    }
                    MSDKLog.d("bugly extraBinaryMessage datas is empty");
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                }

                return null;
            }
        });

        // A configured BUGLY_APP_VERSION takes precedence over the package's own version name and
        // code.
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        if (IT.isNonEmpty(buglyAppVersion)) {
            userStrategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = getAppVersionNameAndCode(context);
            userStrategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        userStrategy.setAppChannel(channelID);

        CrashReport.initCrashReport(context,//context
                buglyAppId,//appId
                IT.getDebugConfig(BUGLY_LOG_ENABLE, false),//debug
                userStrategy//userStrategy, 注意此处的顺序。initCrashReport需要在最后被调用
        );

        // The user id is set only after initCrashReport, so it goes to an initialized CrashReport.
        String userId = getOpenId();
        MSDKLog.d("Bugly setUserId with: " + userId);
        setUserId(userId);

        // Reports this plugin together with the version CrashReport.getBuglyVersion returns for
        // the context.
        IT.reportPlugin("5.4.000.5012","Bugly",CrashReport.getBuglyVersion(context),null,null);
    }

    /**
     * Every call is written to MSDKLog first; only levels 1 to 5 then reach BuglyLog, at the
     * matching severity, and any other level stops there.
     */
    public void logInfo(int level, String tag, String msg) {
        MSDKLog.d("logInfo invoked, level : " + level + ", tag : " + tag + ", log : " + msg);
        switch (level)
        {
            case LogLevelError:
            {
                BuglyLog.e(tag, msg);
                break;
            }
            case LogLevelWarn:
            {
                BuglyLog.w(tag, msg);
                break;
            }
            case LogLevelInfo:
            {
                BuglyLog.i(tag, msg);
                break;
            }
            case LogLevelDebug:
            {
                BuglyLog.d(tag, msg);
                break;
            }
            case LogLevelVerbose:
            {
                BuglyLog.v(tag, msg);
                break;
            }

            default:
            {

            }
        }
    }

    /**
     * Every argument reaches CrashReport.postException unchanged; extInfo may be passed as given,
     * including null.
     */
    public void reportException(int type, String name, String message, String stack, HashMap<String,String> extInfo) {
        MSDKLog.d("Bugly Crash reportException type : " + type + " , exceptionName : " + name
                + " , exceptionMsg : " + message + " , exceptionStack : " + stack + " , extInfo : " + extInfo);
        CrashReport.postException(type, name, message, stack, extInfo);
    }

    /**
     * Null becomes an empty string before it reaches CrashReport.
     */
    public void setUserId(String userId) {
        if (userId == null) {
            userId = "";
        }

        CrashReport.setUserId(userId);

        MSDKLog.d("set user id as " + userId);
    }

    /**
     * The context comes from MSDKPlatform.getActivity(), not getActivityCur() as in init, so that
     * activity must be set when this is called.
     */
    public void setUserValue(String key, String value) {
        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        CrashReport.putUserData(MSDKPlatform.getActivity().getApplicationContext(), key, value);
    }
}
