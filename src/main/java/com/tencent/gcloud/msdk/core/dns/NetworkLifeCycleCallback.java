/*
 * onCreate gets the ConnectivityManager from the application context of MSDKPlatform's activity,
 * records the current type and registers a NetworkCallback. Each onAvailable or onLost then
 * re-reads the active network's type and calls IT.notifyNetworkChanged only when that type differs
 * from the stored one. The other lifecycle calls do nothing.
 */
package com.tencent.gcloud.msdk.core.dns;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Watches connectivity from the SDK's start and tells the core of each change of the active
 * network's type (a ConnectivityManager TYPE_* value, -1 for no connection).
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mCallback;
    /**
     * Holds the last type reported to the core, and the type read at registration before any
     * report.
     */
    private int mNetworkType = -1;

    private int currentType() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts the same as none.
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    /**
     * Synchronized so that two callbacks cannot both see the old type and report twice. With
     * TYPE_WIFI (1) lost, -1 is reported; a mobile network (0) that becomes available then reports
     * 0. A callback that leaves the active type unchanged reports nothing.
     */
    private synchronized void checkChanged() {
        int type = currentType();
        if (type != mNetworkType) {
            MSDKLog.d("network changed : " + mNetworkType + " -> " + type);
            mNetworkType = type;
            IT.notifyNetworkChanged(type);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // An earlier registration makes a repeated onCreate return here without adding a second
        // callback. When there is no activity yet, nothing is done, and a later onCreate can try
        // again.
        if (mCallback != null || MSDKPlatform.getActivity() == null) {
            return;
        }
        Context context = MSDKPlatform.getActivity().getApplicationContext();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            MSDKLog.e("no connectivity service");
            return;
        }
        // The current type is read before registering so that the first callbacks compare against
        // the real state rather than -1, and an unchanged network is not reported.
        mNetworkType = currentType();
        MSDKLog.d("watching the network, type : " + mNetworkType);
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                checkChanged();
            }

            @Override
            public void onLost(Network network) {
                checkChanged();
            }
        };
        try {
            // The request is built with no added criteria. If registration throws (for example a
            // SecurityException without network-state permission), mCallback is cleared so a later
            // onCreate can retry.
            mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mCallback);
        } catch (Exception e) {
            MSDKLog.e("register network callback : " + e.getMessage());
            mCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The watch is on the application context and outlives the game activity. */
    @Override
    public void onDestroy() {
    }
}
