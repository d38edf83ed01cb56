/*
 * Checks the system share plug-in, which hands text or an image to the platform's share chooser
 * and answers through CoreHub.otherRets. A web image is shared only after a download, so results
 * are waited for by count with answer(), while the started chooser is read from the Robolectric
 * activity. CoreHub is reset after onCreate so any startup answers do not shift the counts.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.tools.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SystemFriendTest {
    private Activity game;
    private IFriend friend;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        new PluginMSDKLifecycle().onCreate(game, null);
        CoreHub.reset();
        friend = MSDKModules.getInstance().getChannelInstance(IFriend.class, SystemFriend.class.getName(), "s", false);
    }

    private static MSDKFriendReqInfo req(int type, String title, String desc, String imagePath) {
        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.type = type;
        info.title = title;
        info.desc = desc;
        info.imagePath = imagePath;
        return info;
    }

    /** The count-th result (waiting for a download): "observer/methodNameID/retCode". */
    private static String answer(int count) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds; if fewer than count results have
        // arrived by then, get below throws and fails the test.
        for (int i = 0; i < 500 && CoreHub.otherRets.size() < count; i++) {
            Thread.sleep(20);
        }
        Pair<Integer, MSDKRet> ret = CoreHub.otherRets.get(count - 1);
        return ret.first + "/" + ret.second.methodNameID + "/" + ret.second.retCode;
    }

    /** The intent that the system chooser was started with. */
    private Intent shared(String title) {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // Comparing the concatenation checks the chooser action and its title in one assertion. A
        // null request title must give an empty chooser title, because a null extra would append
        // "null".
        assertEquals(Intent.ACTION_CHOOSER + title, chooser.getAction() + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTextLocalImageAndWebImage() throws Exception {
        friend.share(req(10000, "Title", "hello", null), "s1", 501);
        assertEquals("hello", shared("Title").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("501/211/0", answer(1));

        File local = LoopbackImages.pngFile(game.getFilesDir(), "a.png", 4, 3);
        friend.share(req(10002, null, null, local.getPath()), "s2", 501);
        Intent image = shared("");
        // A file in the app's files dir is shared through the provider's content URI with a read
        // grant, not as a file URI.
        assertEquals("content://com.tencent.gcloud.msdk.core.system.provider/msdk_files/a.png",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("501/211/0", answer(2));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // below 6.0: the file itself
        // The answer to this third share is not read; answer(4) below skips past it.
        friend.share(req(10002, null, null, local.getPath()), "s2", 501);
        // SDK_INT is put back at once, so the web share below runs at 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(Uri.fromFile(local), shared("").getParcelableExtra(Intent.EXTRA_STREAM));

        String url = LoopbackImages.serve(LoopbackImages.png(5, 5), new CountDownLatch(0), null);
        friend.share(req(10002, "Web", null, url + "/a.png"), "s3", 501);
        // The chooser opens only after the download, so the answer is waited for before the
        // started activity is read.
        assertEquals("501/211/0", answer(4));
        assertTrue(shared("Web").getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/MSDKSystmShareTemp.png"));
        // The download is kept under the "system-share" storage path with the fixed name
        // MSDKSystmShareTemp.png and must not be empty.
        assertTrue(new File(IT.getStoragePath(game, "system-share"), "MSDKSystmShareTemp.png").length() > 0);
    }

    @Test
    public void badRequestsAnswerWithoutSharing() throws Exception {
        // The cases, in order: an empty desc for text, an empty imagePath, a path to no file, type
        // 10001, and a URL on a loopback server given no image.
        MSDKFriendReqInfo[] reqs = {req(10000, "T", "", null), req(10002, "T", "d", ""),
                req(10002, "T", null, new File(game.getFilesDir(), "none.png").getPath()), req(10001, "T", "d", null),
                req(10002, "T", null, LoopbackImages.serve(null, null, null) + "/gone.png")};
        String answers = "";
        for (int i = 0; i < reqs.length; i++) {
            friend.share(reqs[i], "s", 501);
            answers += answer(i + 1) + " ";
        }
        assertEquals("501/211/11 501/211/11 501/211/11 501/211/7 501/211/-1 ", answers); // -1: failed to deal image
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void otherCallsAreNotSupported() throws Exception {
        friend.addFriend(req(10000, "T", "d", null), "s", 501);
        friend.sendMessage(req(10000, "T", "d", null), "s", 501);
        friend.sendToGameCenter(req(10000, "T", "d", null), "s", 501);
        friend.queryFriends("id", 1, 10, false, "s", "{}");
        // queryFriends answers on observer 202 with method 213; the other calls answer on the 501
        // they were given.
        assertEquals("501/214/7 501/212/7 501/215/7 202/213/7", answer(1) + " " + answer(2) + " " + answer(3) + " " + answer(4));
    }
}
