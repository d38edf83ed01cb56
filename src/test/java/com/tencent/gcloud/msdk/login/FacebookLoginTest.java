/*
 * Follows a Facebook login from MSDKPlatform.Login through the lifecycle's onCreate and
 * onActivityResult to the message the game receives. Results reach the game as UnityPlayer
 * messages whose third element is "<methodID>@&@<JSON>", so the tests parse the latest one. Login
 * answers under 112 and logout under 117.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** The Facebook login from the game's start: the login screen's answer comes back as an activity result. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private final PluginMSDKLifecycle msdk = new PluginMSDKLifecycle();
    private Activity game;

    @Before
    public void setUp() {
        CoreHub.reset();
        // Cleared along with CoreHub so message counts, such as the single message checked in the
        // second test, start from zero.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        msdk.onCreate(game, null);
    }

    private IntentForResult login(String permissions) {
        MSDKPlatform.Login.login("Facebook", permissions, "", "");
        // Returns null if the login started no screen.
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /** The last result the game got, checked to be for methodID. */
    private static JSONObject lastResult(int methodID) throws Exception {
        // The limit of 2 keeps any "@&@" inside the JSON in the second half.
        String[] msg = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2].split("@&@", 2);
        assertEquals(String.valueOf(methodID), msg[0]);
        return new JSONObject(msg[1]);
    }

    @Test
    public void loginHandsTheTokenToTheCoreAndLogoutEndsIt() throws Exception {
        IntentForResult started = login("public_profile,email");
        assertEquals(Arrays.asList("public_profile", "email"), started.intent.getStringArrayListExtra("permissions"));

        // The token arrives as the access_token extra of the result intent.
        msdk.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-42"));
        JSONObject ret = lastResult(112);
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("Facebook", ret.getString("channel"));
        // channelInfo is a JSON string nested in the result, so reading the token needs a second
        // parse.
        assertEquals("tok-42", new JSONObject(ret.getString("channelInfo")).getString("access_token"));
        assertEquals("Facebook", MSDKPlatform.Login.getLoginRet().channel);

        MSDKPlatform.Login.logout("Facebook", "", false);
        assertEquals(0, lastResult(117).getInt("retCode"));
        assertEquals("", MSDKPlatform.Login.getLoginRet().channel);
    }

    @Test
    public void cancelAndErrorFailTheLoginAndLaterResultsAreNotRouted() throws Exception {
        // Split on "," only: the space stays with " email".
        IntentForResult started = login("public_profile, email");
        assertEquals(Arrays.asList("public_profile", " email"), started.intent.getStringArrayListExtra("permissions"));
        msdk.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(2, lastResult(112).getInt("retCode"));
        // The handler was dropped with the first result: a second one reaches nobody.
        msdk.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "late"));
        assertEquals(1, UnityPlayer.sentMessages.size());

        started = login("");
        // An empty permission string gives an empty list, not a list with one empty entry.
        assertEquals(0, started.intent.getStringArrayListExtra("permissions").size());
        msdk.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        JSONObject ret = lastResult(112);
        // An "error" extra fails the login even under RESULT_OK: the result is 9999 with thirdCode
        // -1 and the text as thirdMsg.
        assertEquals(9999, ret.getInt("retCode"));
        assertEquals(-1, ret.getInt("thirdCode"));
        assertEquals("network down", ret.getString("thirdMsg"));
        // Neither failed login set a channel, so the channel is still empty.
        assertEquals("", MSDKPlatform.Login.getLoginRet().channel);
    }
}
