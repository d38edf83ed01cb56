package org.cocos2dx.javascript;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's side of BaseDevice.onNetworkStatusChangeJNI: logs each network
 * type handed to the engine and keeps it.
 */
@Implements(BaseDevice.class)
public class ShadowBaseDevice extends ShadowBroadcastReceiver {
    /** The network types the engine was given, oldest first. */
    public static final List<Integer> networkTypes = new ArrayList<Integer>();

    @Implementation
    protected static void onNetworkStatusChangeJNI(int networkType) {
        Log.i("BaseDevice", "engine told: network type " + networkType);
        networkTypes.add(networkType);
    }
}
