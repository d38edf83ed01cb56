/*
 * Checks the Facebook friend plug-in made through MSDKModules after the lifecycle's onCreate on a
 * Robolectric activity. Requests are built as JSON. Each call either starts an activity for result
 * or answers at once. A started activity is answered by passing its request code back through the
 * lifecycle's onActivityResult. Answers land in CoreHub.otherRets as (observer, MSDKRet) pairs,
 * and the tests read only the latest one. CoreHub is reset before onCreate, so the list holds only
 * what these calls add.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The Facebook friend plug-in as the core makes it: share, send and invite, answered as activity results. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendTest {
    /**
     * Observer passed to share and sendMessage and expected back on their answers; queryFriends
     * takes none and answers under 202.
     */
    private static final int OBSERVER = 301;
    private final PluginMSDKLifecycle msdk = new PluginMSDKLifecycle();
    private Activity game;
    private IFriend friend;

    @Before
    public void setUp() {
        CoreHub.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        msdk.onCreate(game, null);
        friend = MSDKModules.getInstance().getChannelInstance(IFriend.class,
                "com.tencent.gcloud.msdk.friend.FacebookFriend", "seq-f", false);
    }

    /** Share reads "friends" from extraJson, which must be JSON: "{}" unless the request gives one. */
    private static MSDKFriendReqInfo req(int type, String json) throws Exception {
        // For example, req(10005, "{}") gives {"type":10005,"extraJson":"{}"}, while a request
        // that has an extraJson string keeps it as is.
        JSONObject o = new JSONObject(json);
        o.put("type", type);
        o.put("extraJson", o.optString("extraJson", "{}"));
        return new MSDKFriendReqInfo(o.toString());
    }

    private IntentForResult started() {
        // Fails the test when nothing was started, which catches a call that answered at once
        // instead of opening a screen.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private MSDKRet answer(IntentForResult started, int resultCode, Intent data) {
        // Handing back the started request code lets the lifecycle route the result to the plug-in
        // that opened the screen.
        msdk.onActivityResult(started.requestCode, resultCode, data);
        return last(OBSERVER);
    }

    private static MSDKRet last(int observer) {
        // Only the latest pair is read, so each check has to follow the call it belongs to.
        Pair<Integer, MSDKRet> p = CoreHub.otherRets.get(CoreHub.otherRets.size() - 1);
        assertEquals(observer, (int) p.first);
        return p.second;
    }

    private static void assertRet(int methodID, int retCode, MSDKRet ret) {
        assertEquals(methodID, ret.methodNameID);
        assertEquals(retCode, ret.retCode);
    }

    @Test
    public void shareLinkPhotoAndVideo() throws Exception {
        // The friends list is a JSON string inside the request JSON, hence the double escaping; it
        // comes out as the "people" extra ["u1","u2"].
        friend.share(req(10001, "{\"link\":\"https://example.com/a\",\"extraJson\":\"{\\\"friends\\\":[\\\"u1\\\",\\\"u2\\\"]}\"}"), "s1", OBSERVER);
        IntentForResult link = started();
        assertEquals(Uri.parse("https://example.com/a"), link.intent.getParcelableExtra("link"));
        assertEquals(Arrays.asList("u1", "u2"), link.intent.getStringArrayListExtra("people"));
        assertRet(211, 0, answer(link, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1")));

        // A real 8x6 PNG is written so the plug-in has an image to decode into the "bitmap"
        // Parcelable.
        File png = File.createTempFile("share", ".png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        friend.share(req(10002, "{\"imagePath\":\"" + png.getPath() + "\"}"), "s2", OBSERVER);
        IntentForResult photo = started();
        List<Bundle> photos = photo.intent.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertNotNull(photos.get(0).getParcelable("bitmap"));
        assertRet(211, 2, answer(photo, Activity.RESULT_CANCELED, null));

        friend.share(req(10005, "{\"mediaPath\":\"/sdcard/clip.mp4\"}"), "s3", OBSERVER);
        IntentForResult video = started();
        assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), video.intent.getParcelableExtra("video"));
        // An "error" extra outweighs RESULT_OK: the share answers 9999 and the error text comes
        // back as thirdMsg.
        MSDKRet ret = answer(video, Activity.RESULT_OK, new Intent().putExtra("error", "upload failed"));
        assertRet(211, 9999, ret);
        assertEquals("upload failed", ret.thirdMsg);
    }

    @Test
    public void sendLinkNeedsMessengerAndInviteReturnsRecipients() throws Exception {
        MSDKFriendReqInfo link = req(10001, "{\"link\":\"https://example.com/b\",\"extraJson\":\"{\\\"friends\\\":[\\\"u1\\\"]}\"}");
        friend.sendMessage(link, "m1", OBSERVER);
        // With no com.facebook.orca package installed, sending a link answers 15 at once and opens
        // nothing.
        assertRet(212, 15, last(OBSERVER));
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(game.getPackageManager()).installPackage(messenger);
        friend.sendMessage(link, "m2", OBSERVER);
        IntentForResult sent = started();
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        // The friends given in extraJson are not passed on when sending, unlike the link share in
        // shareLinkPhotoAndVideo.
        assertNull(sent.intent.getStringArrayListExtra("people"));
        assertRet(212, 0, answer(sent, Activity.RESULT_OK, new Intent()));

        // Type 10003 is an invite: its title and desc go on the intent, and the userList from
        // extraJson becomes the "to" extra.
        friend.sendMessage(req(10003, "{\"title\":\"Join\",\"desc\":\"Play with me\","
                + "\"extraJson\":\"{\\\"inviteType\\\":\\\"batch\\\",\\\"userList\\\":[\\\"id1\\\",\\\"id2\\\"]}\"}"), "i1", OBSERVER);
        IntentForResult invite = started();
        assertEquals("Join", invite.intent.getStringExtra("title"));
        assertEquals(Arrays.asList("id1", "id2"), invite.intent.getStringArrayListExtra("to"));
        MSDKRet ret = answer(invite, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("request_recipients", new java.util.ArrayList<>(Arrays.asList("id1", "id2"))));
        assertRet(212, 0, ret);
        // The recipients the dialog returns come back as the RequestRecipients array inside the
        // answer's extraJson.
        assertEquals("[\"id1\",\"id2\"]", new JSONObject(ret.extraJson).getJSONArray("RequestRecipients").toString());

        friend.sendMessage(req(10003, "{\"title\":\"Join\",\"desc\":\"Play\"}"), "i2", OBSERVER);
        invite = started();
        // Without a userList the invite opens with the APP_NON_USERS filter. A dialog error here
        // answers -2, not the 9999 that share gives.
        assertEquals("APP_NON_USERS", invite.intent.getStringExtra("filters"));
        assertRet(212, -2, answer(invite, Activity.RESULT_OK, new Intent().putExtra("error", "dialog failed")));
    }

    @Test
    public void badRequestsAndUnsupportedCallsAnswerAtOnce() throws Exception {
        // Each of these answers synchronously, so last() can be read straight after the call. An
        // empty link, a video without mediaPath or an invite without a title gives 11, and a
        // rejected type or call gives 7.
        friend.share(req(10001, "{\"link\":\"\"}"), "b1", OBSERVER);
        assertRet(211, 11, last(OBSERVER));
        friend.share(req(10005, "{}"), "b2", OBSERVER);
        assertRet(211, 11, last(OBSERVER));
        friend.share(req(10000, "{}"), "b3", OBSERVER);
        assertRet(211, 7, last(OBSERVER));
        friend.sendMessage(req(10003, "{\"title\":\"\",\"desc\":\"Play\"}"), "b4", OBSERVER);
        assertRet(212, 11, last(OBSERVER));
        friend.sendMessage(req(10002, "{}"), "b5", OBSERVER);
        assertRet(212, 7, last(OBSERVER));
        friend.addFriend(req(10001, "{}"), "b6", OBSERVER);
        assertRet(214, 7, last(OBSERVER));
        friend.sendToGameCenter(req(10001, "{}"), "b7", OBSERVER);
        assertRet(215, 7, last(OBSERVER));
        friend.queryFriends("", 0, 213, false, "b8", "");
        assertRet(213, 7, last(202));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
