/*
 * Drives the Google login through MSDKPlatform.Login on the host that GoogleTestHost starts,
 * answering the sign-in screen (request 9001) with an answer the GoogleSignInApi stub builds.
 * Queued work runs only when idle() is called, so most checks of lastLoginRet() follow an idle()
 * or a screen answer. Each configuration change is followed by forgetPlugins, so the next call
 * works with a new plug-in. Logout is checked both while the plug-in is connected and while it is
 * not.
 */
package com.tencent.gcloud.msdk.login;

import static com.tencent.gcloud.msdk.login.GoogleTestHost.answer;
import static com.tencent.gcloud.msdk.login.GoogleTestHost.idle;
import static com.tencent.gcloud.msdk.login.GoogleTestHost.lastLoginRet;
import static com.tencent.gcloud.msdk.login.GoogleTestHost.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.e;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GoogleTestHost.start();
    }

    private static void login() {
        MSDKPlatform.Login.login("Google", "", "", "");
        // login queues its work; idle() runs it so either the screen or a silent answer is there
        // to check.
        idle();
    }

    private static MSDKLoginRet loginThroughScreen(String email) {
        login();
        Intent screen = nextScreen(9001);
        answer(9001, Activity.RESULT_OK, GoogleSignInApi.answer(screen, email, "Player"));
        return (MSDKLoginRet) lastLoginRet();
    }

    @After
    public void tearDown() {
        GoogleTestHost.finish();
    }

    /** Job 1: the first login shows the sign-in screen, the second is silent; auto-login answers. */
    @Test
    public void loginSignsInThroughTheScreenThenSilently() throws Exception {
        MSDKLoginRet first = loginThroughScreen("alice@example.com");
        assertEquals(0, first.retCode);
        assertEquals("Google", first.channel);
        assertFalse(new JSONObject(first.channelInfo).getString("code").isEmpty());

        login();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        MSDKLoginRet second = (MSDKLoginRet) lastLoginRet();
        assertEquals(0, second.retCode);
        assertEquals(first.openID, second.openID);

        MSDKPlatform.Login.autoLogin();
        idle();
        MSDKLoginRet auto = (MSDKLoginRet) lastLoginRet();
        assertEquals(111, auto.methodNameID);
        assertEquals(0, auto.retCode);
        assertEquals(first.channelInfo, auto.channelInfo);
    }

    /** A cancelled screen gives 2, no client key 13, unavailable services 15. */
    @Test
    public void loginFailures() throws Exception {
        login();
        answer(9001, Activity.RESULT_CANCELED, GoogleSignInApi.answer(nextScreen(9001), null, null));
        assertEquals(2, lastLoginRet().retCode);
        // The cancel is reported as 2, with the answer's 12501 kept as thirdCode.
        assertEquals(12501, lastLoginRet().thirdCode);

        GoogleTestHost.setConfig("GOOGLE_CLIENT_KEY", null);
        // A new plug-in is made so the removed client key is read again; the screen is still
        // answered, but the login answers 13.
        GoogleTestHost.forgetPlugins();
        assertEquals(13, loginThroughScreen("bob@example.com").retCode);

        e.setAvailability(9);
        MSDKPlatform.Login.login("Google", "", "", "");
        // No idle() is needed here: with availability 9 the login answers 15 at once.
        assertEquals(15, lastLoginRet().retCode);
    }

    private static String said(String what) {
        // Returns the first MSDK log line that contains the text; get() throws, failing the test,
        // when no line does.
        return ShadowLog.getLogsForTag("MSDK").stream().map(l -> l.msg).filter(m -> m.contains(what)).findFirst().get();
    }

    private static MSDKRet logout() {
        MSDKPlatform.Login.logout("Google", "", false);
        return lastLoginRet();
    }

    /** Job 2: a connected logout signs out (108: 117, 0), so the next login needs the screen. */
    @Test
    public void logoutSignsOut() {
        loginThroughScreen("alice@example.com");
        MSDKPlatform.Login.logout("Google", "", false);
        idle();
        MSDKRet out = lastLoginRet();
        assertEquals(117, out.methodNameID);
        assertEquals(0, out.retCode);
        // answered under the logout's own seqID, not the login's
        String seq = said("isConnected when logout").replaceAll(".*\\[ +(seq-\\d+) \\].*", "$1");
        assertTrue(said("logout success").endsWith("[ " + seq + " ] logout success"));
        login();
        // After the sign-out, the next login shows screen 9001 again.
        nextScreen(9001);
    }

    /** Not connected: answers at once, or connects first when configured; a failed connect answers on 108. */
    @Test
    public void logoutWhenNotConnected() throws Exception {
        loginThroughScreen("alice@example.com");
        // The new plug-in is not connected, so logout answers at once without idle(), adding
        // exactly one result.
        GoogleTestHost.forgetPlugins();
        int before = GoogleTestHost.rets.size();
        MSDKRet out = logout();
        assertEquals(before + 1, GoogleTestHost.rets.size());
        assertEquals(0, out.retCode);

        GoogleTestHost.setConfig("MSDK_GOOGLE_LOGOUT_NEED_CONNECT", "1");
        GoogleTestHost.forgetPlugins();
        before = GoogleTestHost.rets.size();
        logout();
        // With MSDK_GOOGLE_LOGOUT_NEED_CONNECT set to "1", logout connects first, so no answer
        // exists until idle() runs.
        assertEquals(before, GoogleTestHost.rets.size());
        idle();
        assertEquals(117, lastLoginRet().methodNameID);
        assertEquals(0, lastLoginRet().retCode);
        login();
        nextScreen(9001);

        GoogleTestHost.forgetPlugins();
        // Availability 1 makes that connect fail, so the logout answers 9999 with 1 as thirdCode.
        e.setAvailability(1);
        logout();
        idle();
        assertEquals(117, lastLoginRet().methodNameID);
        assertEquals(9999, lastLoginRet().retCode);
        assertEquals(1, lastLoginRet().thirdCode);
    }
}
