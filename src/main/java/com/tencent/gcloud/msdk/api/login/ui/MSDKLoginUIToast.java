/*
 * One shared instance holds the last Toast. showToast posts to the activity's UI thread, where it
 * cancels that toast and then makes and shows a short one from the application context.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the login UI's messages as toasts, one at a time: a new message replaces the one shown.
 */
public class MSDKLoginUIToast {
    private static final MSDKLoginUIToast INSTANCE = new MSDKLoginUIToast();
    private Toast mToast;

    public static MSDKLoginUIToast getInstance() {
        return INSTANCE;
    }

    public void showToast(final Activity activity, final String text) {
        // mToast is read and written only inside these posted runnables, so replacements follow
        // the order in which the messages are posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Resolves the text from the activity's resources, then shows it like any other message.
     */
    public void showToast(Activity activity, int stringId) {
        showToast(activity, activity.getResources().getString(stringId));
    }
}
