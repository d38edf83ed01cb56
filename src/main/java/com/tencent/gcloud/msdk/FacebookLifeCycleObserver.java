package com.tencent.gcloud.msdk;

import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.lifecycle.ActivityEventQueueObserver;

/** The queue of the handlers that the Facebook plug-ins keep for the screens they start. */
public class FacebookLifeCycleObserver extends ActivityEventQueueObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();

    public FacebookLifeCycleObserver() {
        super("Facebook", mActivityMessageQueue);
    }
}
