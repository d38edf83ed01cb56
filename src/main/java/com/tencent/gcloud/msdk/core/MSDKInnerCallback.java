package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Answer of an inner asynchronous call: onNotify with the data, or onResult with a failure.
 */
public abstract class MSDKInnerCallback<T> {
    private final String mInvokeSeqId;

    public MSDKInnerCallback() {
        mInvokeSeqId = "";
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);

    public String getInvokeSeqId() {
        return mInvokeSeqId;
    }
}
