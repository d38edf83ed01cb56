/*
 * Subclasses supply a channel name for the log and the queue their plug-ins fill; each result or
 * destroy goes to a snapshot of that queue taken when the event arrives, while create, new-intent
 * and permission events are dropped.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the game activity's results and destroy on to the handlers that a channel's plug-ins
 * queue for the screens they start. A handler may remove itself while it runs.
 */
public abstract class ActivityEventQueueObserver implements ILifeCycle {
    private final String mChannel;
    /**
     * Held by reference: handlers that plug-ins add to or remove from this array later are seen by
     * the next dispatch.
     */
    private final SparseArray<IActivityEventHandler> mQueue;

    protected ActivityEventQueueObserver(String channel, SparseArray<IActivityEventHandler> queue) {
        mChannel = channel;
        mQueue = queue;
    }

    /**
     * Copies the values in ascending key order before dispatch, so a handler that removes itself
     * from mQueue cannot shift the indexes and make the loop skip the next handler.
     */
    private List<IActivityEventHandler> queuedHandlers() {
        List<IActivityEventHandler> handlers = new ArrayList<IActivityEventHandler>();
        for (int i = 0; i < mQueue.size(); i++) {
            handlers.add(mQueue.valueAt(i));
        }
        return handlers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d(mChannel + " onActivityResult, requestCode : " + requestCode + ", handlers : " + mQueue.size());
        // Every queued handler sees every result, whatever the requestCode; matching a result to
        // its own request is left to the handler.
        for (IActivityEventHandler handler : queuedHandlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityEventHandler handler : queuedHandlers()) {
            handler.onDestroy();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
