package com.tencent.gcloud.msdk.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.account.MSDKAccountObserver;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycleTest;
import com.tencent.gcloud.msdk.stubs.CoreHub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The login API as the core stand-in serves it (method ids: see stubs' CoreHub). */
@RunWith(RobolectricTestRunner.class)
public class MSDKLoginTest {
    /**
     * Results from every observer callback, in arrival order; the tests read only the tail.
     */
    private final List<MSDKRet> rets = new ArrayList<MSDKRet>();
    private final PluginMSDKLifecycle engine = new PluginMSDKLifecycle();
    private Activity activity;

    /**
     * One object implements both observer interfaces, so login and account results share a single
     * ordered list.
     */
    private class Recorder implements MSDKLoginObserver, MSDKAccountObserver {
        @Override
        public void onLoginRetNotify(MSDKLoginRet loginRet) {
            rets.add(loginRet);
        }

        @Override
        public void onBaseRetNotify(MSDKRet result) {
            rets.add(result);
        }

        @Override
        public void onAccountNotify(MSDKRet result) {
            rets.add(result);
        }
    }

    @Before
    public void start() throws Exception {
        // a fresh start: core, login screen, lifecycle observers
        CoreHub.reset();
        PluginMSDKLifecycleTest.forgetStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.onCreate(activity, null);
        Recorder recorder = new Recorder();
        MSDKPlatform.Login.setLoginObserver(recorder);
        MSDKPlatform.Account.setAccountObserver(recorder);
    }

    private MSDKRet last() {
        ShadowLooper.idleMainLooper(); // the account server answers on the main looper
        // With no result at all, get(-1) throws IndexOutOfBoundsException, which fails the test.
        return rets.get(rets.size() - 1);
    }

    private static void assertRet(MSDKRet ret, int methodID, boolean ok) {
        assertEquals(methodID, ret.methodNameID);
        // Success means retCode 0 and nothing else; any other code counts as a failure.
        assertEquals(ok, ret.retCode == 0);
    }

    /** The code the account server's gateway sent last. */
    private static int sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKGateway");
        // The code is the last word of the latest gateway log line, so that line must end in a
        // space followed by digits. If there is no such log, get(-1) throws.
        String msg = logs.get(logs.size() - 1).msg;
        return Integer.parseInt(msg.substring(msg.lastIndexOf(' ') + 1));
    }

    private static String form(String type, String account, String password, int code) throws Exception {
        // Every form sends isNeedVerify 1. Plain logins pass code 0, and those logins succeed in
        // the tests below.
        return new JSONObject().put("type", type).put("account", account).put("password", password)
                .put("verifyCode", code).put("isNeedVerify", 1).toString();
    }

    private MSDKLoginRet register(String channel, String account, String password) throws Exception {
        // A register form needs a freshly sent code, so the code is requested first. last()
        // confirms the request succeeded before sentCode reads the code from the log.
        MSDKPlatform.Account.requestVerifyCode(channel, account, 0, "", "en", "{}");
        assertRet(last(), 1311, true);
        MSDKPlatform.Login.login(channel, "", "", form("register", account, password, sentCode()));
        assertRet(last(), 112, true);
        // last() idles again, but nothing new is queued, so it returns the same register result.
        return (MSDKLoginRet) last();
    }

    private MSDKLoginRet facebookLogin(String token) {
        MSDKPlatform.Login.login("Facebook", "public_profile", "", "");
        // The login must have started the sign-in activity for a result, and its action shows
        // which plugin took the channel.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", started.getAction());
        // Answers as the sign-in activity would, with RESULT_OK and a token extra, through the
        // lifecycle's onActivityResult.
        engine.onActivityResult(com.facebook.login.m.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", token));
        return (MSDKLoginRet) last();
    }

    @Test
    public void emailRegisterThenLogin() throws Exception {
        MSDKPlatform.Account.requestVerifyCode("Email", "ann@example.com", 0, "", "en", "{}");
        int code = sentCode();
        // code + 1 can never equal the sent code, so this register must fail and leave the stored
        // login empty.
        MSDKPlatform.Login.login("Email", "", "", form("register", "ann@example.com", "password1", code + 1));
        assertRet(last(), 112, false);
        // While no one is logged in, getLoginRet returns an empty openID, not null.
        assertEquals("", MSDKPlatform.Login.getLoginRet().openID);

        MSDKPlatform.Login.login("Email", "", "", form("register", "ann@example.com", "password1", code));
        MSDKLoginRet registered = (MSDKLoginRet) last();
        assertRet(registered, 112, true);
        assertEquals("Email", registered.channel);
        assertNotEquals("", registered.openID);

        // Logging in with the registered password returns the same openID that the register
        // created.
        MSDKPlatform.Login.login("Email", "", "", form("login", "ann@example.com", "password1", 0));
        assertRet(last(), 112, true);
        assertEquals(registered.openID, ((MSDKLoginRet) last()).openID);
        // a code serves once; wrong password and unknown account keep the login
        MSDKPlatform.Login.login("Email", "", "", form("register", "ann@example.com", "password1", code));
        assertRet(last(), 112, false);
        MSDKPlatform.Login.login("Email", "", "", form("login", "ann@example.com", "password2", 0));
        assertRet(last(), 112, false);
        MSDKPlatform.Login.login("SMS", "", "", form("login", "ann@example.com", "password1", 0));
        assertRet(last(), 112, false);
        assertEquals(registered.openID, MSDKPlatform.Login.getLoginRet().openID);
    }

    @Test
    public void resetPasswordNeedsTheSentCode() throws Exception {
        register("SMS", "13800000000", "password1");
        // Asks for a code with request type 1 instead of register's 0; the code sent for this
        // request is the one that reset accepts.
        MSDKPlatform.Account.requestVerifyCode("SMS", "13800000000", 1, "", "en", "{}");
        int code = sentCode();
        MSDKPlatform.Account.resetPassword("SMS", "13800000000", "password2", code + 1, "", "{}");
        assertRet(last(), 1312, false);
        MSDKPlatform.Account.resetPassword("SMS", "13800000000", "password2", code, "", "{}");
        assertRet(last(), 1312, true);

        // After the reset, the old password is refused and the new one is accepted.
        MSDKPlatform.Login.login("SMS", "", "", form("login", "13800000000", "password1", 0));
        assertRet(last(), 112, false);
        MSDKPlatform.Login.login("SMS", "", "", form("login", "13800000000", "password2", 0));
        assertRet(last(), 112, true);
        // For this number the code request fails under the channel name "Phone", even though it
        // succeeded under "SMS".
        MSDKPlatform.Account.requestVerifyCode("Phone", "13800000000", 1, "", "en", "{}");
        assertRet(last(), 1311, false);
    }

    @Test
    public void channelLoginThroughItsPlugin() {
        MSDKLoginRet login = facebookLogin("token-1");
        assertRet(login, 112, true);
        assertEquals("Facebook", login.channel);
        // channelInfo carries the token that the sign-in activity returned.
        assertTrue(login.channelInfo.contains("token-1"));
        assertEquals(login.openID, MSDKPlatform.Login.getLoginRet().openID);

        // A channel that no plugin serves fails at once, names itself in the result, and leaves
        // the earlier login in place.
        MSDKPlatform.Login.login("Nowhere", "", "", "");
        assertRet(last(), 112, false);
        assertEquals("Nowhere", ((MSDKLoginRet) last()).channel);
        assertEquals(login.openID, MSDKPlatform.Login.getLoginRet().openID);
    }

    @Test
    public void sessionCallsAnswerWithTheirOwnIds() throws Exception {
        // Before any login, auto login, the user query and bind each fail, and each answers with
        // its own method id.
        MSDKPlatform.Login.autoLogin();
        assertRet(last(), 111, false);
        MSDKPlatform.Login.queryUserInfo();
        assertRet(last(), 115, false);
        MSDKPlatform.Login.bind("Facebook", "", "", "");
        assertRet(last(), 113, false);

        MSDKLoginRet email = register("Email", "bob@example.com", "password1");
        MSDKPlatform.Login.bind("Facebook", "", "", "");
        // Bind goes through the same sign-in activity, and answering it with a token binds to the
        // current login.
        engine.onActivityResult(com.facebook.login.m.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-2"));
        assertRet(last(), 113, true);
        // The bind result keeps the Email account's openID, and the stored login's channel stays
        // "Email".
        assertEquals(email.openID, ((MSDKLoginRet) last()).openID);
        assertEquals("Email", MSDKPlatform.Login.getLoginRet().channel);

        MSDKPlatform.Account.requestVerifyCode("Email", "bob@example.com", 0, "", "en", "{}");
        ShadowLooper.idleMainLooper();
        MSDKPlatform.Login.loginWithConfirmCode(0, "bob@example.com", "1");
        assertRet(last(), 116, false);
        MSDKPlatform.Login.loginWithConfirmCode(0, "bob@example.com", String.valueOf(sentCode()));
        assertRet(last(), 116, true);
        MSDKPlatform.Login.resetGuest();
        assertRet(last(), 118, false);
        // switchUser returns false and also reports a failed result under the same id that login
        // calls use.
        assertFalse(MSDKPlatform.Login.switchUser(true, ""));
        assertRet(last(), 112, false);

        MSDKLoginRet facebook = facebookLogin("token-3");
        // Once a login is stored, auto login and the user query succeed and return the current
        // account.
        MSDKPlatform.Login.autoLogin();
        assertRet(last(), 111, true);
        MSDKPlatform.Login.queryUserInfo();
        assertRet(last(), 115, true);
        assertEquals(facebook.openID, ((MSDKLoginRet) last()).openID);
        MSDKPlatform.Login.logout("Email", "", false); // not the current channel: the login stays
        assertEquals(facebook.openID, MSDKPlatform.Login.getLoginRet().openID);
        MSDKPlatform.Login.logout("Facebook", "", false);
        assertRet(last(), 117, true);
        // Logging out of the current channel clears the stored openID to "".
        assertEquals("", MSDKPlatform.Login.getLoginRet().openID);
    }

    @Test
    public void loginScreenTakesResultsFirst() throws Exception {
        // While the login screen is open, results go to the screen instead of the observers, so
        // rets does not grow.
        MSDKPlatform.Login.loginUI("{}");
        assertNotNull(activity.findViewById(R.id.msdk_login_ui_close));
        int before = rets.size();
        MSDKPlatform.Account.requestVerifyCode("Email", "cy@example.com", 0, "", "en", "{}");
        ShadowLooper.idleMainLooper();
        assertEquals(before, rets.size()); // the open screen took the account result
        MSDKPlatform.Login.login("Email", "", "", form("login", "cy@example.com", "password1", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(before, rets.size()); // no such account yet: the screen shows it and stays
        assertNotNull(activity.findViewById(R.id.msdk_login_ui_close));
        // sentCode reads the code from the request made above while the screen was open.
        MSDKPlatform.Login.login("Email", "", "", form("register", "cy@example.com", "password1", sentCode()));
        // the screen closes on a login and hands it on as its own result
        assertRet(last(), 123, true);
        // The close button's view is gone once the screen has closed.
        assertNull(activity.findViewById(R.id.msdk_login_ui_close));
    }
}
