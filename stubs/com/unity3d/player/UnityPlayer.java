package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's player: com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle
 * finds this class by name and sends the SDK's results to the game through UnitySendMessage. Here
 * each message is logged and kept, so a reader can see what the game would have received.
 */
public class UnityPlayer {
    /** The messages sent so far, each as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, method, message});
        }
    }
}
