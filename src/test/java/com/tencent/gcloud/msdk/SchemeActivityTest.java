/*
 * Robolectric tests that open SchemeActivity with view intents and check three things: that it
 * finishes, which intent it starts, and the static SCHEME_URI. setUp registers GameActivity as the
 * launcher activity in the shadow package manager and clears SCHEME_URI, so each test starts with
 * the same target and no stored link from an earlier test. relay only creates the activity,
 * asserts that it is already finishing, and then reads the intent it started.
 */
package com.tencent.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The deep-link relay: SchemeActivity hands a tencentmsdk:// link's query to the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    /** Registers the example's game activity as the app's launcher activity. */
    public static void registerGameActivity() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName(context, GameActivity.class);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(game);
        // The MAIN/LAUNCHER filter is what makes the shadow package manager report GameActivity as
        // this package's launcher activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, filter);
    }

    /** Opens the link in SchemeActivity and gives the intent it started, or null. */
    public static Intent relay(Intent link) {
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).create().get();
        assertTrue(scheme.isFinishing());
        // Each relay builds a new activity, so this reads only that activity's started intent. It
        // is null when nothing was started, which the second test relies on.
        return shadowOf(scheme).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        registerGameActivity();
        SchemeActivity.SCHEME_URI = null;
    }

    @Test
    public void linkStartsGameActivityWithItsQuery() {
        Uri uri = Uri.parse("tencentmsdk://open?user=a%20b&level=3");
        Intent started = relay(new Intent(Intent.ACTION_VIEW, uri));

        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        // The encoded "a%20b" arrives decoded as "a b", and each query parameter becomes a string
        // extra with the same name.
        assertEquals("a b", extras.getString("user"));
        assertEquals("3", extras.getString("level"));
        assertEquals("true", extras.getString(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        // SCHEME_URI keeps the last relayed link across activities, which is why setUp resets it.
        assertEquals(uri, SchemeActivity.SCHEME_URI);

        // the meta-data's game activity comes before the launcher's
        Bundle meta = new Bundle();
        meta.putString("MSDK_GAME_ACTIVITY_CLASS_NAME", "com.example.Game");
        Context app = RuntimeEnvironment.getApplication();
        // Sets meta-data on the package info that the shadow package manager serves, so the next
        // SchemeActivity reads it. The named class only appears in the intent and is never
        // launched, so it need not exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        started = relay(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals("com.example.Game", started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("level"));
    }

    @Test
    public void wrongSchemeNoDataOrNoIntentOnlyFinishes() {
        assertNull(relay(new Intent(Intent.ACTION_VIEW, Uri.parse("https://open?user=a"))));
        // An intent with no data is rejected in the same way as the wrong scheme above: the
        // activity finishes and starts nothing.
        assertNull(relay(new Intent(Intent.ACTION_VIEW)));
        ActivityController<SchemeActivity> none = Robolectric.buildActivity(SchemeActivity.class);
        // Clearing the intent before create covers the case where there is no intent at all.
        none.get().setIntent(null);
        assertTrue(none.create().get().isFinishing());
        assertNull(shadowOf(none.get()).getNextStartedActivity());
        // None of the three rejected cases stored a link.
        assertNull(SchemeActivity.SCHEME_URI);
    }
}
