/*
 * Drives the Google game plug-in, made through MSDKModules on the host that GoogleTestHost starts.
 * Its screens are answered by request code, and queued work runs when idle() is called. Each
 * answer is read as the latest CoreHub.otherRets entry on observer 701 and checked for method and
 * code. Calls made before a successful setup answer 17, and setup gets its sign-in through the
 * resolution screen 10000.
 */
package com.tencent.gcloud.msdk.game;

import static com.tencent.gcloud.msdk.login.GoogleTestHost.answer;
import static com.tencent.gcloud.msdk.login.GoogleTestHost.idle;
import static com.tencent.gcloud.msdk.login.GoogleTestHost.nextScreen;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.e;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.game.GameInterface;
import com.tencent.gcloud.msdk.login.GoogleTestHost;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest {
    private GameInterface game;

    @Before
    public void setUp() throws Exception {
        GoogleTestHost.start();
        game = MSDKModules.getInstance().getChannelInstance(GameInterface.class, GoogleGame.class.getName());
    }

    @After
    public void tearDown() {
        GoogleTestHost.finish();
    }

    /** The last game result (observer 701), checked for its method and code. */
    private static MSDKRet last(int methodID, int retCode) {
        Pair<Integer, MSDKRet> p = CoreHub.otherRets.get(CoreHub.otherRets.size() - 1);
        assertEquals(701, (int) p.first);
        assertEquals(methodID, p.second.methodNameID);
        // The third-party message is the assertion's text, so a wrong code shows what the service
        // said.
        assertEquals(p.second.thirdMsg, retCode, p.second.retCode);
        return p.second;
    }

    /** Setup with nobody signed in: the resolution screen (10000) signs someone in. */
    private void setupThroughResolution(int resultCode, String email) {
        game.setup("setup", "");
        // idle() lets setup's queued work run, so the resolution screen has been started before it
        // is answered.
        idle();
        answer(10000, resultCode, GoogleSignInApi.answer(nextScreen(10000), email, "Player"));
    }

    /** Job 3: setup resolves the missing sign-in and names the player. */
    @Test
    public void setupSignsInThroughTheResolution() {
        setupThroughResolution(Activity.RESULT_OK, "carol@example.com");
        // The player is named "g" followed by the account ID that the stub derives from the email.
        assertEquals("sign in player : g" + GoogleSignInApi.accountId("carol@example.com"), last(711, 0).thirdMsg);
    }

    /** A cancelled resolution gives 2; a failure without resolution 9999 with its code. */
    @Test
    public void setupFailures() {
        setupThroughResolution(Activity.RESULT_CANCELED, null);
        last(711, 2);

        // With availability 9, setup fails without a resolution, and the 9 comes back as
        // thirdCode.
        e.setAvailability(9);
        game.setup("again", "");
        idle();
        assertEquals(9, last(711, 9999).thirdCode);
    }

    /** Job 4: the screens need setup (17); then OK, cancel and other results give 0, 2 and 9999. */
    @Test
    public void screensAnswerAfterSetup() {
        game.showAchievement("a0", "");
        last(714, 17);
        game.showLeaderBoard("board1", "l0", "");
        last(712, 17);

        setupThroughResolution(Activity.RESULT_OK, "dave@example.com");
        game.showAchievement("a1", "");
        // Each screen has its own request code: 10001 for achievements and 10002 for leaderboards.
        nextScreen(10001);
        answer(10001, Activity.RESULT_OK, null);
        last(714, 0);
        game.showLeaderBoard("board1", "l1", "");
        nextScreen(10002);
        answer(10002, Activity.RESULT_CANCELED, null);
        last(712, 2);
        game.showAchievement("a2", "");
        // A result code of 10001 is neither OK nor cancel, so the answer is 9999 and the code
        // comes back as thirdCode.
        answer(10001, 10001, null);
        assertEquals(10001, last(714, 9999).thirdCode);
        // a reconnect is required after that answer
        game.showLeaderBoard("board1", "l2", "");
        last(712, 17);
    }

    /** Job 5: score and achievements need setup (17); then the service's status answers. */
    @Test
    public void scoreAndAchievements() {
        game.setScore("board1", 10, "s0", "");
        last(713, 17);
        game.unlockAchieve("ach1", 0, "u0", "");
        last(715, 17);

        setupThroughResolution(Activity.RESULT_OK, "erin@example.com");
        game.setScore("board1", 120, "s1", "");
        // Score and unlock answers come from the service's status after queued work, so idle() has
        // to run before the result is read.
        idle();
        last(713, 0);
        game.setScore("", 5, "s2", "");
        idle();
        // The empty leaderboard ID fails with the service's status 10 as thirdCode.
        assertEquals(10, last(713, 9999).thirdCode);
        game.unlockAchieve("ach1", 0.5, "u1", "");
        idle();
        assertEquals("unlock achieve success", last(715, 0).thirdMsg);
        game.unlockAchieve("ach2", 2.9, "u2", "");
        idle();
        // 0.5 is handled as an unlock, while 2.9 is an increment logged under "Games" as 2 steps,
        // so the fraction is dropped.
        assertEquals("increase achieve success", last(715, 0).thirdMsg);
        List<ShadowLog.LogItem> games = ShadowLog.getLogsForTag("Games");
        assertEquals("achievement ach2 : 2 steps", games.get(games.size() - 1).msg);
        game.unlockAchieve("", 0, "u3", "");
        idle();
        last(715, 9999);
    }
}
