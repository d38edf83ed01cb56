/*
 * Drives the Firebase push channel through the core's module registry and checks each result it
 * hands back. setUp builds an activity, runs the lifecycle's onCreate with it, clears
 * CoreHub.otherRets, then asks MSDKModules for the channel by class name. lastRet reads only the
 * newest entry, so every call is checked right after it is made.
 */
package com.tencent.gcloud.msdk.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private Activity activity;
    private PushInterface push;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PluginMSDKLifecycle().onCreate(activity, null);
        CoreHub.otherRets.clear();
        // The channel name is formatted into the package prefix, giving the class name
        // com.tencent.gcloud.msdk.push.FirebasePush that the registry looks up.
        push = MSDKModules.getInstance().getChannelInstance(PushInterface.class,
            String.format("com.tencent.gcloud.msdk.push.%sPush", "Firebase"));
    }

    /**
     * Fails with an index error if nothing was recorded; every result checked in this class must
     * carry 501 as the pair's first element, the observer id.
     */
    private static MSDKRet lastRet() {
        Pair<Integer, MSDKRet> last = CoreHub.otherRets.get(CoreHub.otherRets.size() - 1);
        assertEquals(501, (int) last.first);
        return last.second;
    }

    private static void assertRet(int methodNameID, int retCode, MSDKRet ret) {
        assertEquals(methodNameID, ret.methodNameID);
        assertEquals(retCode, ret.retCode);
    }

    @Test
    public void registerPushAnswersTheTokenOfTheOneAppLabelledMsdk() throws Exception {
        // The pushToken in the result's extra JSON must equal what FirebaseInstanceId reports for
        // the app FirebaseApp.a("MSDK") returns.
        push.registerPush("{}", "r1");
        MSDKRet ret = lastRet();
        assertRet(511, 0, ret);
        assertEquals(FirebaseInstanceId.getInstance(FirebaseApp.a("MSDK")).d(),
            new JSONObject(ret.extraJson).getString("pushToken"));
        // A second registration must not add another labelled app: the loop counts the apps whose
        // b() equals MSDK and expects exactly one.
        push.registerPush("{}", "r2");
        int labelled = 0;
        for (FirebaseApp app : FirebaseApp.a(activity)) {
            labelled += "MSDK".equals(app.b()) ? 1 : 0;
        }
        assertEquals(1, labelled);
    }

    @Test
    public void tagsAreSetAndDeletedUnlessEmptyOrRefusedByTheService() {
        push.setTag("news", "t1");
        assertRet(513, 0, lastRet());
        push.deleteTag("news", "t3");
        assertRet(514, 0, lastRet());
        // An empty tag, and on delete a tag with a space and a bang, both come back with retCode
        // 11 under their own method ids, 513 and 514.
        push.setTag("", "t4");
        assertRet(513, 11, lastRet());
        push.deleteTag("breaking news!", "t6");
        assertRet(514, 11, lastRet());
    }

    @Test
    public void unregisterLocalNotificationsAndAccountsAreNotSupported() {
        // Each of these five calls answers at once with retCode 7, each under its own method id
        // from 512 to 521.
        push.unregisterPush("u1");
        assertRet(512, 7, lastRet());
        push.addLocalNotification(new MSDKLocalNotification(), "u2");
        assertRet(515, 7, lastRet());
        push.clearLocalNotifications("u3");
        assertRet(516, 7, lastRet());
        push.setAccount("player1", "u4");
        assertRet(520, 7, lastRet());
        push.deleteAccount("player1", "u5");
        assertRet(521, 7, lastRet());
    }
}
