/*
 * All state is static and shared by every caller, and reset clears it between tests. Failures,
 * queries, resetGuest and loginWithConfirmCode go straight to deliverLogin on the caller's thread.
 * Email and SMS logins, verification codes, password resets and wake-up checks are posted to the
 * main looper and reach their observer later on the main thread. A plug-in's answer comes back
 * through onPluginRet, which finds its channel by the seqID that plugin() stored when the request
 * was made.
 */
package com.tencent.gcloud.msdk.stubs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.account.MSDKAccountObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUI;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the native core library's hub, which the shadows of api.login.MSDKLogin,
 * api.account.MSDKAccount, tools.IT.onPluginRetCallback and core.lifecycle.LifeCycleNative call.
 * It keeps the observers and the current login, runs the channel plug-ins
 * (com.tencent.gcloud.msdk.login.&lt;Channel&gt;Login), stands in for the game server that exchanges a
 * plug-in's credential for a login, and for the account server of the Email and SMS channels (in
 * memory; verification codes are logged under the tag "MSDKGateway", as a mail or SMS gateway would
 * send them). Every login and account result passes the login screen (MSDKLoginUI.checkHandleInUI /
 * checkHandleAccountRetInUI) before the observer.
 *
 * Method ids (methodNameID): 111 autoLogin, 112 login and switchUser (the login screen's account
 * picker waits for a login result), 113 bind, 115 queryUserInfo, 116 loginWithConfirmCode,
 * 117 logout, 118 resetGuest, 119 wake-up, 123 login screen, 1311 verify code, 1312 reset password.
 * Observer ids of onPluginRetCallback: 101 login results, 108 logout, 109 a login plug-in's
 * credential; the others are logged and kept in otherRets.
 * Wake-up data naming an account carries its openID under "openid".
 */
public class CoreHub {
    public static final int AUTO_LOGIN = 111, LOGIN = 112, BIND = 113, QUERY_USER_INFO = 115,
            LOGIN_WITH_CONFIRM_CODE = 116, LOGOUT = 117, RESET_GUEST = 118, WAKEUP = 119, LOGIN_UI = 123,
            VERIFY_CODE = 1311, RESET_PASSWORD = 1312;
    static final int RET_NOT_SUPPORT = 7, RET_INVALID_ARG = 11, RET_SERVER = 5, RET_NEED_LOGIN = 1012,
            RET_NEED_SELECT_ACCOUNT = 1013;
    private static final String TAG = "MSDKCore";

    private static MSDKLoginObserver sLoginObserver;
    private static MSDKAccountObserver sAccountObserver;
    private static MSDKLoginRet sCurrent;
    /** Every login made here, by openID: the accounts a wake-up may switch to. */
    private static final Map<String, MSDKLoginRet> sKnown = new HashMap<String, MSDKLoginRet>();
    /** Requests to plug-ins: seqID to the channel asked. */
    private static final Map<String, String> sRequests = new HashMap<String, String>();
    private static String sWakeupOpenID;
    private static int sSeq;

    /** The account server: "channel:account" to password, and the verification codes sent. */
    private static final Map<String, String> sPasswords = new HashMap<String, String>();
    private static final Map<String, Integer> sCodes = new HashMap<String, Integer>();
    private static final Random sRandom = new Random();

    /** Results for other modules (observer id, result), oldest first. */
    public static final List<Pair<Integer, MSDKRet>> otherRets = new ArrayList<Pair<Integer, MSDKRet>>();

    /** Forgets the observers, the logins and the accounts (for tests that need a clean core). */
    public static synchronized void reset() {
        sLoginObserver = null;
        sAccountObserver = null;
        sCurrent = null;
        sWakeupOpenID = null;
        sKnown.clear();
        sRequests.clear();
        sPasswords.clear();
        sCodes.clear();
        otherRets.clear();
    }

    static synchronized String nextSeq() {
        return "seq-" + (++sSeq);
    }

    static void setLoginObserver(MSDKLoginObserver observer) {
        sLoginObserver = observer;
    }

    static void setAccountObserver(MSDKAccountObserver observer) {
        sAccountObserver = observer;
    }

    private static MSDKLoginRet copy(MSDKLoginRet source, int methodID) {
        MSDKLoginRet copied = new MSDKLoginRet(methodID, source.retCode, source.retMsg, source.thirdCode, source.thirdMsg);
        copied.openID = source.openID;
        copied.channel = source.channel;
        copied.channelID = source.channelID;
        copied.channelInfo = source.channelInfo;
        copied.extraJson = source.extraJson;
        return copied;
    }

    private static MSDKLoginRet fail(int methodID, int retCode, String channel, String why) {
        MSDKLoginRet ret = new MSDKLoginRet(methodID, retCode, retCode, why);
        ret.channel = channel;
        return ret;
    }

    private static void setCurrent(MSDKLoginRet ret) {
        sCurrent = copy(ret, ret.methodNameID);
        sKnown.put(ret.openID, sCurrent);
    }

    static MSDKLoginRet getLoginRet() {
        if (sCurrent == null) {
            MSDKLoginRet none = new MSDKLoginRet(0, RET_NEED_LOGIN);
            none.openID = "";
            none.channel = "";
            return none;
        }
        return copy(sCurrent, sCurrent.methodNameID);
    }

    private static String openID(String channel, String credential) {
        return UUID.nameUUIDFromBytes((channel + ":" + credential).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    private static boolean isAccountChannel(String channel) {
        return "Email".equals(channel) || "SMS".equals(channel);
    }

    private static LoginInterface plugin(String channel, String seqID) {
        LoginInterface plugin = MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login." + channel + "Login", seqID, true);
        if (plugin != null) {
            sRequests.put(seqID, channel);
        }
        return plugin;
    }

    // ---- delivery

    private static MSDKLoginUI loginUI() {
        return Singleton.getSingleton(MSDKLoginUI.class);
    }

    /** A login result: the login screen first, then the login observer. */
    static void deliverLogin(MSDKRet ret) {
        MSDKLoginRet forUI;
        if (ret instanceof MSDKLoginRet) {
            forUI = (MSDKLoginRet) ret;
        } else {
            forUI = new MSDKLoginRet(ret.methodNameID, ret.retCode, ret.retMsg, ret.thirdCode, ret.thirdMsg);
        }
        if (loginUI().checkHandleInUI(forUI, TAG)) {
            return;
        }
        Log.i(TAG, "login result : " + PluginMSDKLifecycle.formatString(ret));
        if (sLoginObserver == null) {
            Log.e(TAG, "no login observer");
        } else if (ret instanceof MSDKLoginRet) {
            sLoginObserver.onLoginRetNotify((MSDKLoginRet) ret);
        } else {
            sLoginObserver.onBaseRetNotify(ret);
        }
    }

    /** An account result: the login screen first, then the account observer. */
    private static void deliverAccount(MSDKRet ret) {
        if (loginUI().checkHandleAccountRetInUI(ret, TAG)) {
            return;
        }
        Log.i(TAG, "account result : " + PluginMSDKLifecycle.formatString(ret));
        if (sAccountObserver == null) {
            Log.e(TAG, "no account observer");
        } else {
            sAccountObserver.onAccountNotify(ret);
        }
    }

    /** IT.onPluginRetCallback: what the plug-ins hand to the core. */
    static void onPluginRet(int observerID, MSDKRet ret, String seqID) {
        if (observerID == 109 && ret instanceof MSDKLoginPluginInfo) {
            MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) ret;
            MSDKLoginRet login = new MSDKLoginRet(info.methodNameID, 0);
            login.channel = info.channel;
            login.channelID = info.channelID;
            login.channelInfo = info.pluginData;
            login.openID = openID(info.channel, info.pluginData);
            if (info.methodNameID == BIND) {
                if (sCurrent == null) {
                    login = fail(BIND, RET_NEED_LOGIN, info.channel, "nobody is logged in");
                } else {
                    login.openID = sCurrent.openID;
                }
            } else {
                setCurrent(login);
            }
            deliverLogin(login);
        } else if (observerID == 101) {
            if (ret instanceof MSDKLoginRet && IT.isEmpty(((MSDKLoginRet) ret).channel)) {
                ((MSDKLoginRet) ret).channel = sRequests.get(seqID);
            }
            deliverLogin(ret);
        } else if (observerID == 108) {
            String channel = sRequests.get(seqID);
            if (ret.retCode == 0 && sCurrent != null && (channel == null || channel.equals(sCurrent.channel))) {
                sCurrent = null;
            }
            deliverLogin(ret);
        } else {
            Log.i(TAG, "[ " + seqID + " ] observer " + observerID + " : " + PluginMSDKLifecycle.formatString(ret));
            synchronized (otherRets) {
                otherRets.add(new Pair<Integer, MSDKRet>(observerID, ret));
            }
        }
    }

    // ---- MSDKLogin

    static void login(String channel, String permissions, String assetId, String extraJson) {
        String seqID = nextSeq();
        Log.i(TAG, "[ " + seqID + " ] login " + channel + ", permissions : " + permissions + ", extra : " + extraJson);
        if (isAccountChannel(channel)) {
            answerLater(accountLogin(channel, extraJson));
            return;
        }
        LoginInterface plugin = plugin(channel, seqID);
        if (plugin == null) {
            deliverLogin(fail(LOGIN, RET_NOT_SUPPORT, channel, "no login plug-in for channel " + channel));
            return;
        }
        plugin.login(new MSDKLoginParams(LOGIN, seqID, permissions, extraJson));
    }

    static void autoLogin() {
        String seqID = nextSeq();
        if (sCurrent == null) {
            deliverLogin(fail(AUTO_LOGIN, RET_NEED_LOGIN, "", "nobody is logged in"));
            return;
        }
        LoginInterface plugin = isAccountChannel(sCurrent.channel) ? null : plugin(sCurrent.channel, seqID);
        if (plugin instanceof AutoLoginInterface) {
            ((AutoLoginInterface) plugin).autoLogin(new MSDKLoginParams(AUTO_LOGIN, seqID, "", ""));
        } else {
            deliverLogin(copy(sCurrent, AUTO_LOGIN));
        }
    }

    static void bind(String channel, String permissions, String assetId, String extraJson) {
        String seqID = nextSeq();
        if (sCurrent == null) {
            deliverLogin(fail(BIND, RET_NEED_LOGIN, channel, "nobody is logged in"));
            return;
        }
        LoginInterface plugin = isAccountChannel(channel) ? null : plugin(channel, seqID);
        if (plugin == null) {
            deliverLogin(fail(BIND, RET_NOT_SUPPORT, channel, "no login plug-in for channel " + channel));
        } else {
            plugin.login(new MSDKLoginParams(BIND, seqID, permissions, extraJson));
        }
    }

    static void logout(String channel, String extraJson, boolean isForce) {
        String seqID = nextSeq();
        String target = IT.isEmpty(channel) && sCurrent != null ? sCurrent.channel : channel;
        LoginInterface plugin = IT.isEmpty(target) || isAccountChannel(target) ? null : plugin(target, seqID);
        if (plugin == null) {
            if (sCurrent != null && sCurrent.channel.equals(target)) {
                sCurrent = null;
            }
            deliverLogin(new MSDKRet(LOGOUT, 0));
            return;
        }
        plugin.logout(new MSDKBaseParams(LOGOUT, seqID));
    }

    static void queryUserInfo() {
        deliverLogin(sCurrent == null ? fail(QUERY_USER_INFO, RET_NEED_LOGIN, "", "nobody is logged in")
                : copy(sCurrent, QUERY_USER_INFO));
    }

    static void resetGuest() {
        deliverLogin(fail(RESET_GUEST, RET_NOT_SUPPORT, sCurrent == null ? "" : sCurrent.channel,
                "only a guest login can be reset, and there is no guest channel here"));
    }

    static void loginUI(String extraJson) {
        String seqID = nextSeq();
        loginUI().openLoginUI(seqID, new MSDKLoginParams(LOGIN_UI, seqID, "", extraJson));
    }

    /**
     * After a wake-up that named another account: true switches to it, false keeps the current
     * one. Answers as a login (112).
     */
    static boolean switchUser(boolean isForce, String extraJson) {
        String wanted = sWakeupOpenID;
        sWakeupOpenID = null;
        MSDKLoginRet target = isForce ? sKnown.get(wanted) : sCurrent;
        if (wanted == null || target == null) {
            deliverLogin(wanted == null ? fail(LOGIN, RET_INVALID_ARG, "", "no account to switch to")
                    : fail(LOGIN, RET_SERVER, "", "unknown account " + wanted));
            return false;
        }
        setCurrent(target);
        deliverLogin(copy(target, LOGIN));
        return true;
    }

    // ---- wake-up

    /** LifeCycleNative's start and new intents: asked once the later observers took the extras. */
    static void onWakeupEvent(String extrasJson) {
        Log.i(TAG, "activity start or new intent, extras : " + extrasJson);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String seqID = nextSeq();
                String data = Singleton.getSingleton(LifeCycleManager.class).checkAndMakeWakeupData(seqID);
                if (data == null) {
                    return;
                }
                String named = IT.getJsonString(data, "openid");
                MSDKLoginRet ret;
                if (sCurrent == null) {
                    ret = fail(WAKEUP, RET_NEED_LOGIN, "", "nobody is logged in");
                } else if (IT.isEmpty(named) || named.equals(sCurrent.openID)) {
                    ret = copy(sCurrent, WAKEUP);
                } else {
                    ret = fail(WAKEUP, RET_NEED_SELECT_ACCOUNT, sCurrent.channel, "the wake-up names another account");
                    ret.openID = sCurrent.openID;
                    sWakeupOpenID = named;
                }
                ret.extraJson = data;
                deliverLogin(ret);
            }
        });
    }

    // ---- the account server of the Email and SMS channels

    /** The account server answers later, on the main thread, as a remote server would. */
    private static void answerLater(final MSDKRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ret.methodNameID == VERIFY_CODE || ret.methodNameID == RESET_PASSWORD) {
                    deliverAccount(ret);
                } else {
                    deliverLogin(ret);
                }
            }
        });
    }

    private static String key(String channel, String account) {
        return channel + ":" + account;
    }

    private static boolean takeCode(String key, int code) {
        Integer sent = sCodes.get(key);
        if (sent == null || sent != code) {
            return false;
        }
        sCodes.remove(key);
        return true;
    }

    static void requestVerifyCode(String type, String account, int codeType, String areaCode, String language,
            String extraJson) {
        if (!isAccountChannel(type) || IT.isEmpty(account)) {
            answerLater(new MSDKRet(VERIFY_CODE, RET_INVALID_ARG, RET_INVALID_ARG, "type must be Email or SMS, with an account"));
            return;
        }
        int code = 100000 + sRandom.nextInt(900000);
        sCodes.put(key(type, account), code);
        Log.i("MSDKGateway", "to " + type + " " + account + " : your verification code is " + code);
        answerLater(new MSDKRet(VERIFY_CODE, 0));
    }

    static void resetPassword(String type, String account, String newPassword, int verifyCode, String areaCode,
            String extraJson) {
        String key = key(type, account);
        MSDKRet ret;
        if (!sPasswords.containsKey(key)) {
            ret = new MSDKRet(RESET_PASSWORD, RET_SERVER, 1, "unknown account");
        } else if (IT.isEmpty(newPassword)) {
            ret = new MSDKRet(RESET_PASSWORD, RET_INVALID_ARG, RET_INVALID_ARG, "empty password");
        } else if (!takeCode(key, verifyCode)) {
            ret = new MSDKRet(RESET_PASSWORD, RET_SERVER, 3, "wrong verification code");
        } else {
            sPasswords.put(key, newPassword);
            ret = new MSDKRet(RESET_PASSWORD, 0);
        }
        answerLater(ret);
    }

    /** login(Email|SMS) with {"type": "register"|"login", "account", "password", "verifyCode"}. */
    private static MSDKLoginRet accountLogin(String channel, String extraJson) {
        String type = IT.getJsonString(extraJson, "type");
        String account = IT.getJsonString(extraJson, "account");
        String password = IT.getJsonString(extraJson, "password");
        String key = key(channel, account);
        if (IT.isEmpty(account) || IT.isEmpty(password)) {
            return fail(LOGIN, RET_INVALID_ARG, channel, "account and password are needed");
        }
        if ("register".equals(type)) {
            if (sPasswords.containsKey(key)) {
                return fail(LOGIN, RET_SERVER, channel, "the account exists");
            }
            if (!takeCode(key, IT.getJsonInt(extraJson, "verifyCode"))) {
                return fail(LOGIN, RET_SERVER, channel, "wrong verification code");
            }
            sPasswords.put(key, password);
        } else if (!"login".equals(type)) {
            return fail(LOGIN, RET_INVALID_ARG, channel, "unknown type " + type);
        } else if (!sPasswords.containsKey(key)) {
            return fail(LOGIN, RET_SERVER, channel, "unknown account");
        } else if (!password.equals(sPasswords.get(key))) {
            return fail(LOGIN, RET_SERVER, channel, "wrong password");
        }
        return accountLoggedIn(LOGIN, channel, account);
    }

    private static MSDKLoginRet accountLoggedIn(int methodID, String channel, String account) {
        MSDKLoginRet ret = new MSDKLoginRet(methodID, 0);
        ret.channel = channel;
        ret.openID = openID(channel, account);
        ret.channelInfo = "";
        setCurrent(ret);
        return ret;
    }

    /** A one-time login: the password is the verification code last sent to the account. */
    static void loginWithConfirmCode(int type, String account, String password) {
        String channel = type == 1 ? "SMS" : "Email";
        String key = key(channel, account);
        int code;
        try {
            code = Integer.parseInt(password);
        } catch (NumberFormatException e) {
            code = -1;
        }
        MSDKLoginRet ret;
        if (!sPasswords.containsKey(key)) {
            ret = fail(LOGIN_WITH_CONFIRM_CODE, RET_SERVER, channel, "unknown account");
        } else if (!takeCode(key, code)) {
            ret = fail(LOGIN_WITH_CONFIRM_CODE, RET_SERVER, channel, "wrong confirm code");
        } else {
            ret = accountLoggedIn(LOGIN_WITH_CONFIRM_CODE, channel, account);
        }
        deliverLogin(ret);
    }
}
