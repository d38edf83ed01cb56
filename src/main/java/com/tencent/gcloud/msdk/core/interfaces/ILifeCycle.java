package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * An observer of the game activity's lifecycle, registered with LifeCycleManager.
 */
public interface ILifeCycle {
    void onCreate(Bundle bundle);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestroy();
}
