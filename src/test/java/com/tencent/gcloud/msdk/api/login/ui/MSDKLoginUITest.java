/*
 * Robolectric tests that use the login screen through its views and read what the game receives
 * from UnityPlayer.sentMessages; each message splits into a method id and a JSON result. startGame
 * resets CoreHub, clears the sent messages, and drops the cached MSDKLoginUI from Singleton's
 * INSTANCES map by reflection. It then saves the channel list from ShadowIT's config and creates
 * the game activity, and restoreConfig puts the saved list back afterwards. find looks in the
 * game's window and then in the latest dialog that is showing. Every click idles the main looper,
 * so the screen's queued work runs before the next assertion.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.stubs.ShadowIT;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.Singleton;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The login screen, opened by the game with MSDKPlatform.Login.loginUI and used through its views. */
@RunWith(RobolectricTestRunner.class)
public class MSDKLoginUITest {
    /**
     * Config key for the comma-separated channel names on the screen; tests that set it rely on
     * restoreConfig to undo the change.
     */
    private static final String CHANNELS = "MSDK_LOGIN_UI_CHANNELS_LIST";
    private final PluginMSDKLifecycle msdk = new PluginMSDKLifecycle();
    private ActivityController<Activity> controller;
    private Activity game;
    private String channels;

    @Before
    public void startGame() throws Exception {
        CoreHub.reset();
        UnityPlayer.sentMessages.clear();
        // INSTANCES is private, so it is reached by reflection and cast to a Map. If that field is
        // renamed, setup fails with NoSuchFieldException.
        Field singletons = Singleton.class.getDeclaredField("INSTANCES");
        singletons.setAccessible(true);
        ((Map<?, ?>) singletons.get(null)).remove(MSDKLoginUI.class); // a fresh login screen
        // Saved before any test changes it, so restoreConfig can put back the original value, even
        // when that value is null.
        channels = ShadowIT.config().get(CHANNELS);
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        msdk.onCreate(game, null);
    }

    @After
    public void restoreConfig() {
        ShadowIT.config().put(CHANNELS, channels);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void open(String extraJson) {
        MSDKPlatform.Login.loginUI(extraJson);
        // Idles so that any work loginUI posted has run before the caller looks for views.
        idle();
    }

    /** A view of the screen, in the game's window or in the login dialog. */
    private View find(int id) {
        // The game's window is searched first. The dialog is searched only when the view is
        // missing there and the dialog is still showing, so views left in a dismissed dialog are
        // not found.
        View view = game.findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        return view;
    }

    private boolean shown(int id) {
        View view = find(id);
        // isShown is false when the view or any ancestor is hidden, so a view that exists but is
        // hidden counts as not shown.
        return view != null && view.isShown();
    }

    private static void click(View view) {
        // performClick also works on hidden views, so visibility is asserted first; otherwise a
        // test could press a button that a user could not see.
        assertTrue("can't click a view that isn't shown", view.isShown());
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(find(id));
    }

    private void type(int id, String text) {
        // Only shown fields are typed into, for the same reason that click checks visibility.
        assertTrue(shown(id));
        ((TextView) find(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private View channel(int index) {
        // Children of the horizontal channel row, from left to right. Index 3 is the fourth slot,
        // which the tests below use as the "more" button when there are too many channels.
        return ((ViewGroup) find(R.id.msdk_login_ui_channels_horizontal_list)).getChildAt(index);
    }

    /** The last result the game got, checked to be for methodID. */
    private static JSONObject lastResult(int methodID) throws Exception {
        // The message's third element holds "methodID@&@json". The split limit of 2 keeps any
        // later separators inside the JSON part. With no message sent, get(-1) throws.
        String[] msg = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2].split("@&@", 2);
        assertEquals(String.valueOf(methodID), msg[0]);
        return new JSONObject(msg[1]);
    }

    /** The code the account server's gateway last sent. */
    private static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKGateway");
        String msg = logs.get(logs.size() - 1).msg;
        // Kept as a string so it can be typed into a field. A log line without a space gives back
        // the whole message.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private static void logIn(String channel, String account, String password) throws Exception {
        MSDKPlatform.Login.login(channel, "", "", new JSONObject().put("type", "login").put("account", account)
                .put("password", password).toString());
        idle();
    }

    /** Registers an account through the account server, as an earlier session of the game would have. */
    private static String register(String channel, String account, String password) throws Exception {
        // Request type 0 and then a register form with the logged code, as in the API test. The
        // logout and the cleared sentMessages reset the game's side, but the account stays with
        // CoreHub for the rest of the test.
        MSDKPlatform.Account.requestVerifyCode(channel, account, 0, "", "en", "{}");
        JSONObject form = new JSONObject().put("type", "register").put("account", account)
                .put("password", password).put("verifyCode", Integer.parseInt(sentCode()));
        MSDKPlatform.Login.login(channel, "", "", form.toString());
        idle();
        // The openID is read before the logout, which clears it.
        String openID = MSDKPlatform.Login.getLoginRet().openID;
        MSDKPlatform.Login.logout(channel, "", false);
        idle();
        UnityPlayer.sentMessages.clear();
        return openID;
    }

    private void assertToast(int stringId) {
        assertEquals(game.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    // ---- 1. open and close

    @Test
    public void opensOverTheGameAndCloseReportsIt() throws Exception {
        open("{}");
        assertTrue(shown(R.id.msdk_login_ui_mobile_email_enter));
        assertTrue(shown(R.id.msdk_login_ui_channels_horizontal_list));
        // The default channel config gives two channel buttons and no "more" slot.
        assertEquals(2, ((ViewGroup) find(R.id.msdk_login_ui_channels_horizontal_list)).getChildCount());
        // The first page has no back button, and no progress bar appears until something is sent.
        assertFalse(shown(R.id.msdk_login_ui_back));
        assertFalse(shown(R.id.msdk_login_ui_progressbar_layout));

        click(R.id.msdk_login_ui_close);
        // Closing reports to the game under id 123, the id that all of the screen's results use
        // here, and removes the screen's views.
        assertEquals("the login ui is closed by user.", lastResult(123).getString("thirdMsg"));
        assertNull(find(R.id.msdk_login_ui_close));
    }

    @Test
    public void destroyingTheGameClosesTheScreen() throws Exception {
        open("{}");
        click(R.id.msdk_login_ui_close);
        open("{}"); // opened again, it still watches the game once
        // Reads the application's private callback list by reflection and counts the screen in it:
        // exactly one registration is expected after closing and reopening.
        List<?> watchers = ReflectionHelpers.getField(game.getApplication(), "mActivityLifecycleCallbacks");
        assertEquals(1, Collections.frequency(watchers, Singleton.getSingleton(MSDKLoginUI.class)));
        // Destroying the game activity closes the screen, and the reported reason names the
        // lifecycle instead of the user.
        controller.pause().stop().destroy();
        assertEquals("the login ui is closed by lifecycle.", lastResult(123).getString("thirdMsg"));
        assertNull(find(R.id.msdk_login_ui_close));
    }

    @Test
    public void storedLoginLogsInAutomaticallyInsteadOfTheForm() throws Exception {
        // Registering and then logging in again leaves a stored login before the screen opens.
        String openID = register("Email", "kim@example.com", "password1");
        logIn("Email", "kim@example.com", "password1");
        UnityPlayer.sentMessages.clear();
        open("{}");
        assertEquals(openID, lastResult(123).getString("openID"));
        assertEquals(1, UnityPlayer.sentMessages.size()); // the form never showed: nothing else came
        assertNull(find(R.id.msdk_login_ui_close));
    }

    // ---- 2. and 3. channels

    /** Answers the sign-in activity that a Facebook login started: a token, or a cancel. */
    private void answerFacebook(String token) {
        // Takes the sign-in request that the channel click started; its permissions extra must be
        // exactly the one read permission.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("[public_profile]", started.intent.getStringArrayListExtra("permissions").toString());
        // A null token answers RESULT_CANCELED, and any other token answers RESULT_OK with the
        // token extra, under the request code the activity was started with.
        msdk.onActivityResult(started.requestCode, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("access_token", token));
        idle();
    }

    @Test
    public void channelLogsInAndClosesOrFailsAndRebuilds() throws Exception {
        open("{}");
        // The first button of the default row starts the sign-in that answerFacebook answers.
        click(channel(0));
        answerFacebook(null);
        // the failure stays on the screen: the channel is logged out and the screen rebuilt
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals("logged out", ShadowLog.getLogsForTag("FacebookLoginManager").get(0).msg);
        assertTrue(shown(R.id.msdk_login_ui_mobile_email_enter));
        assertFalse(shown(R.id.msdk_login_ui_progressbar_layout));
        assertEquals(IT.getRetMsg(2), ShadowToast.getTextOfLatestToast()); // the failure's retMsg: cancelled

        // A second try from the rebuilt screen succeeds and closes it.
        click(channel(0));
        answerFacebook("tok-1");
        assertEquals("Facebook", lastResult(123).getString("channel"));
        assertNull(find(R.id.msdk_login_ui_close));
    }

    @Test
    public void rowShowsThreeAndMoreForSixChannelsAndFourForFour() {
        ShadowIT.config().put(CHANNELS, "Alpha,Beta,Gamma,Delta");
        open("{}");
        // Four channels fill the row exactly, with one button each and no "more" slot.
        assertEquals(4, ((ViewGroup) find(R.id.msdk_login_ui_channels_horizontal_list)).getChildCount());
        assertNull(((android.widget.ImageView) channel(3)).getDrawable()); // Delta's icon (none), not "more"
        click(R.id.msdk_login_ui_close);

        // With six channels the row holds four slots, the first three channels plus "more", and
        // the "more" slot lists all six channels.
        ShadowIT.config().put(CHANNELS, "Facebook,Google,Alpha,Beta,Gamma,Delta");
        open("{}");
        assertEquals(4, ((ViewGroup) find(R.id.msdk_login_ui_channels_horizontal_list)).getChildCount());
        click(channel(3));
        // The more-list takes the place of the main form.
        assertEquals(6, ((ViewGroup) find(R.id.msdk_more_channels_list)).getChildCount());
        assertFalse(shown(R.id.msdk_login_ui_mobile_email_enter));
    }

    private void moreListCancelsAndLogsIn(String extraJson) throws Exception {
        // Five channels with "Facebook" last, so it is not among the first three in the row and
        // appears in the more-list at index 4.
        ShadowIT.config().put(CHANNELS, "Google,Alpha,Beta,Gamma,Facebook");
        open(extraJson);
        click(channel(3));
        // The close button is hidden while the list is open, and cancel returns to the main form.
        assertFalse(shown(R.id.msdk_login_ui_close));
        click(R.id.msdk_more_channels_cancel);
        assertTrue(shown(R.id.msdk_login_ui_mobile_email_enter));
        assertFalse(shown(R.id.msdk_more_channels_list));
        click(channel(3));
        ViewGroup list = (ViewGroup) find(R.id.msdk_more_channels_list);
        assertEquals("Facebook", ((TextView) list.getChildAt(4).findViewById(R.id.msdk_more_channels_item_name)).getText());
        // Picking from the list logs in just like a row button, and it closes both the list and
        // the screen.
        click(list.getChildAt(4));
        answerFacebook("tok-2");
        assertEquals("Facebook", lastResult(123).getString("channel"));
        assertNull(find(R.id.msdk_more_channels_list));
        assertNull(find(R.id.msdk_login_ui_close));
    }

    @Test
    public void moreListOverTheGame() throws Exception {
        moreListCancelsAndLogsIn("{}");
    }

    @Test
    public void moreListInTheDialog() throws Exception {
        // With isUE4Engine true, the screen is in a dialog instead of the game's window; find
        // falls back to that dialog, and after the login the dialog is no longer showing.
        moreListCancelsAndLogsIn("{\"isUE4Engine\":true}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 4. mobile / email login

    @Test
    public void formChecksTheInputThenLogsInByEmailOrSms() throws Exception {
        // Both accounts are registered first because this form only logs in to accounts that
        // already exist.
        register("Email", "a@b.co", "password1");
        String smsOpenID = register("SMS", "13800138000", "password1");
        open("{}");
        // Each row gives the account text, the password, and the string resource name that the
        // toast must show. Every mistake is caught before anything is sent, and "pass word1" is
        // refused for its space, not its length.
        String[][] mistakes = {
                {"", "password1", "please_enter_mobile_email"},
                {"a@b", "password1", "please_enter_valid_email_mobile_number"},
                {"a@b.co", "passwor", "please_enter_login_password"},
                {"a@b.co", "pass word1", "entered_password_contain_invalid_charaters"}};
        for (String[] mistake : mistakes) {
            type(R.id.msdk_login_ui_mobile_email_enter, mistake[0]);
            type(R.id.msdk_login_ui_password_enter, mistake[1]);
            click(R.id.msdk_login_ui_login_btn);
            assertEquals(game.getString(ResourceUtil.getStringId(game, mistake[2])), ShadowToast.getTextOfLatestToast());
            assertFalse(shown(R.id.msdk_login_ui_progressbar_layout)); // nothing was sent
        }
        type(R.id.msdk_login_ui_password_enter, "password1");
        click(R.id.msdk_login_ui_login_btn);
        assertEquals("Email", lastResult(123).getString("channel"));

        MSDKPlatform.Login.logout("Email", "", false);
        idle();
        open("{}");
        // An all-digit account logs in through "SMS", while the earlier address logged in through
        // "Email", as the reported channels show.
        type(R.id.msdk_login_ui_mobile_email_enter, "13800138000");
        type(R.id.msdk_login_ui_password_enter, "password1");
        click(R.id.msdk_login_ui_login_btn);
        JSONObject ret = lastResult(123);
        assertEquals("SMS", ret.getString("channel"));
        assertEquals(smsOpenID, ret.getString("openID"));
    }

    // ---- 5. and 6. register, forgot password

    @Test
    public void registerSendsACodeCountsDownAndCreatesTheAccount() throws Exception {
        open("{\"countDownTime\":30}");
        click(R.id.msdk_login_ui_register_btn);
        assertEquals(game.getString(R.string.login_tencent_game_passport_register_account), text(R.id.msdk_login_ui_title));
        type(R.id.msdk_register_enter_mobile_email, "new@example.com");
        assertTrue(shown(R.id.msdk_register_send_verification_code));
        find(R.id.msdk_register_send_verification_code).performClick(); // the label, read before the answer and the ticks
        assertEquals("60s", text(R.id.msdk_register_send_verification_code)); // 30 is raised to 60
        assertFalse(find(R.id.msdk_register_send_verification_code).isEnabled());
        // Idling 60 seconds runs every tick of the countdown; after that the button is enabled
        // again and shows the resend label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(game.getString(R.string.resend_verification_code), text(R.id.msdk_register_send_verification_code));
        assertTrue(find(R.id.msdk_register_send_verification_code).isEnabled());

        // The code comes from the press above. The two passwords differ on purpose, so that the
        // mismatch check is hit first.
        type(R.id.msdk_register_enter_verfication_code, sentCode());
        type(R.id.msdk_register_enter_password, "password1");
        type(R.id.msdk_register_enter_password_again, "password2");
        click(R.id.msdk_register_account_register_button);
        assertToast(R.string.two_password_are_different);
        type(R.id.msdk_register_enter_password_again, "password1");
        click(R.id.msdk_register_account_register_button);
        // With matching passwords, the register succeeds, logs in, and reports the new openID.
        JSONObject ret = lastResult(123);
        assertEquals("Email", ret.getString("channel"));
        assertEquals(MSDKPlatform.Login.getLoginRet().openID, ret.getString("openID"));
    }

    /** Fills the four fields of a register or reset form, clicks its button and checks the toast. */
    private void checkForm(int[] ids, int buttonId, String[][] cases) {
        // Each case types all four fields, so no value carries over from the previous case.
        for (String[] c : cases) {
            for (int i = 0; i < ids.length; i++) {
                type(ids[i], c[i]);
            }
            click(buttonId);
            // The resource name is the assertion message, so a failure shows which case broke.
            assertEquals(c[4], game.getString(ResourceUtil.getStringId(game, c[4])), ShadowToast.getTextOfLatestToast());
            assertFalse(shown(R.id.msdk_login_ui_progressbar_layout)); // nothing was sent
        }
    }

    /**
     * Each row fixes one more field than the row before, so only the next check can fail. The
     * "passwor" row shows that a too-short password is refused even when both entries match.
     */
    private static final String[][] FORM_MISTAKES = {
            // code, account, password, again: the first check that fails
            {"", "", "", "", "please_enter_verification_code"},
            {"12a", "", "", "", "please_enter_correct_verification_code"},
            {"123456", "", "", "", "please_enter_mobile_email"},
            {"123456", "a@b", "", "", "please_enter_valid_email_mobile_number"},
            {"123456", "a@b.co", "", "", "please_enter_login_password"},
            {"123456", "a@b.co", "password1", "", "please_enter_login_password_again"},
            {"123456", "a@b.co", "passwor", "passwor", "please_enter_login_password"},
            {"123456", "a@b.co", "password1", "Password1", "two_password_are_different"}};

    @Test
    public void registerAndResetCheckTheirFieldsInOrder() {
        open("{}");
        click(R.id.msdk_login_ui_register_btn);
        checkForm(new int[] {R.id.msdk_register_enter_verfication_code, R.id.msdk_register_enter_mobile_email,
                R.id.msdk_register_enter_password, R.id.msdk_register_enter_password_again},
                R.id.msdk_register_account_register_button, FORM_MISTAKES);
        // Back returns to the first page, where forgot password opens the reset form, and the
        // reset form applies the same checks in the same order.
        click(R.id.msdk_login_ui_back);
        click(R.id.msdk_login_ui_forgot_password);
        checkForm(new int[] {R.id.msdk_forget_password_enter_verfication_code,
                R.id.msdk_forget_password_enter_mobile_email, R.id.msdk_forget_password_enter_password,
                R.id.msdk_forget_password_enter_password_again}, R.id.msdk_forget_password_reset_button, FORM_MISTAKES);
    }

    @Test
    public void forgotPasswordResetsWithTheSentCode() throws Exception {
        register("SMS", "13800138000", "password1");
        // 90 is used as it is, whereas 30 in the register test is raised to 60.
        open("{\"countDownTime\":90}");
        click(R.id.msdk_login_ui_forgot_password);
        assertEquals(game.getString(R.string.login_tencent_game_passport_reset_password), text(R.id.msdk_login_ui_title));
        type(R.id.msdk_forget_password_enter_mobile_email, "13800138000");
        assertTrue(shown(R.id.msdk_forget_password_send_verification_code));
        find(R.id.msdk_forget_password_send_verification_code).performClick(); // the label, read before the answer
        assertEquals("90s", text(R.id.msdk_forget_password_send_verification_code));
        idle();
        String code = sentCode();
        // The wrong code can never equal the sent one: "999999" is used unless that was the code
        // sent, in which case "100000" is used.
        type(R.id.msdk_forget_password_enter_verfication_code, code.equals("999999") ? "100000" : "999999");
        type(R.id.msdk_forget_password_enter_password, "password2");
        type(R.id.msdk_forget_password_enter_password_again, "password2");
        click(R.id.msdk_forget_password_reset_button);
        // A failed reset stays on the reset form.
        assertToast(R.string.reset_password_failed);
        assertTrue(shown(R.id.msdk_forget_password_reset_button));

        type(R.id.msdk_forget_password_enter_verfication_code, code);
        click(R.id.msdk_forget_password_reset_button);
        assertToast(R.string.reset_password_success);
        // A successful reset leaves the form, clears its account field, and brings back the main
        // title.
        assertFalse(shown(R.id.msdk_forget_password_reset_button));
        assertEquals("", text(R.id.msdk_forget_password_enter_mobile_email));
        assertEquals(game.getString(R.string.login_tencent_game_passport), text(R.id.msdk_login_ui_title));
        type(R.id.msdk_login_ui_mobile_email_enter, "13800138000");
        type(R.id.msdk_login_ui_password_enter, "password2");
        click(R.id.msdk_login_ui_login_btn);
        assertEquals("SMS", lastResult(123).getString("channel"));
    }

    // ---- 7. switch account

    /** The game is woken by a link that names the account openID. */
    private void wakeFor(String openID) {
        UnityPlayer.sentMessages.clear();
        // The wake-up carries the relay's marker extra and the target openID, and it is delivered
        // through the lifecycle's onNewIntent.
        msdk.onNewIntent(new Intent().putExtra("fromShemeActivity", "true").putExtra("openid", openID));
        idle();
    }

    /** A wake-up for openID shows the account picker alone; clicks button there. */
    private void pick(String openID, int button) throws Exception {
        wakeFor(openID);
        // When a different account is logged in, the wake-up reports retCode 1013 under id 119.
        assertEquals(1013, lastResult(119).getInt("retCode"));
        assertFalse(shown(R.id.msdk_login_ui_mobile_email_enter));
        assertFalse(shown(R.id.msdk_login_ui_close));
        assertFalse(shown(R.id.msdk_login_ui_back));
        click(button);
        // Either button removes the picker.
        assertNull(find(button));
    }

    @Test
    public void wakeupForAnotherAccountOffersTheSwitch() throws Exception {
        String first = register("Email", "one@example.com", "password1");
        String second = register("Email", "two@example.com", "password1");
        logIn("Email", "two@example.com", "password1");
        // "new" switches to first. The wake-up for second, which is no longer logged in, offers
        // the switch again, and "original" keeps first.
        pick(first, R.id.msdk_switch_account_new_button);
        assertEquals(first, lastResult(123).getString("openID"));
        pick(second, R.id.msdk_switch_account_original_button);
        assertEquals(first, lastResult(123).getString("openID"));
    }

    @Test
    public void wakeupNeedingLoginOrAFailedSwitchOpensTheNormalScreen() throws Exception {
        // With no login, the wake-up reports 1012 and opens the normal login screen instead of the
        // picker.
        wakeFor("anyone"); // nobody is logged in
        assertEquals(1012, lastResult(119).getInt("retCode"));
        assertTrue(shown(R.id.msdk_login_ui_mobile_email_enter));
        click(R.id.msdk_login_ui_close);
        register("Email", "one@example.com", "password1");
        logIn("Email", "one@example.com", "password1");
        // No account has this openID, so choosing the new account fails, and the screen falls back
        // to the normal form.
        wakeFor("someone-unknown");
        click(R.id.msdk_switch_account_new_button);
        assertFalse(lastResult(112).getInt("retCode") == 0);
        assertNull(find(R.id.msdk_switch_account_new_button));
        assertTrue(shown(R.id.msdk_login_ui_mobile_email_enter));
        assertTrue(shown(R.id.msdk_login_ui_close));
        assertFalse(shown(R.id.msdk_login_ui_progressbar_layout));
    }
}
