package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;

/**
 * A handler queued by a plug-in for the activity result of a screen it started.
 */
public abstract class IActivityEventHandler {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy() {
    }
}
