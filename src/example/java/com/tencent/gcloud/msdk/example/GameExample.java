package com.tencent.gcloud.msdk.example;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The start, run under Robolectric (not a test: surefire's default includes skip the name):
 * mvn -q test -Dtest=GameExample
 * The game activity starts the SDK, then the game opens the login screen; the SDK's log prints.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Field observers = LifeCycleManager.class.getDeclaredField("mLifeCycleObservers");
        observers.setAccessible(true);
        for (Object observer : (Iterable<?>) observers.get(null)) {
            System.out.println("EXAMPLE: lifecycle observer " + observer.getClass().getName());
        }
        MSDKPlatform.Login.loginUI("{}");
        ShadowLooper.idleMainLooper();
        System.out.println("EXAMPLE: login screen opened over " + game.getLocalClassName());
    }
}
