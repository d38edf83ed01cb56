package c.a.a.a;

import android.content.Context;

import com.crashlytics.android.a_2;

/**
 * Stand-in for the kit starter (c.a.a.a.c_2) that com.tencent.gcloud.msdk.crash.FirebaseCrash
 * calls to start the crash log kit com.crashlytics.android.a_2.
 */
public class c_2 {
    public static void a(Context context, a_2 kit) {
        a_2.start(kit);
    }
}
