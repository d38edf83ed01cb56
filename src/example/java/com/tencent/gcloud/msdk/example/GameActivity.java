/*
 * Forwards four activity callbacks (creation, activity results, new intents and permission
 * results) to one PluginMSDKLifecycle instance. Each forward runs after the framework's own
 * handling through super.
 */
package com.tencent.gcloud.msdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;

/**
 * Stands in for the game engine's activity: it does the host's part and no more, handing its
 * lifecycle to the SDK's plug-in entry point.
 */
public class GameActivity extends Activity {
    /**
     * Created with the activity and used for every forwarded callback, so it lives as long as the
     * activity does.
     */
    private final PluginMSDKLifecycle msdk = new PluginMSDKLifecycle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity gets an empty content view before the SDK's onCreate receives it together
        // with its saved state.
        setContentView(new FrameLayout(this));
        msdk.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        msdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        msdk.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        msdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
