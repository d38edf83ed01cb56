package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The full-screen dialog that holds the login UI when the game asks for it (isUE4Engine).
 */
public class MSDKLoginUIDialog extends Dialog {

    public MSDKLoginUIDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * hide() keeps the dialog showing but makes its window invisible, so both are checked.
     */
    public boolean isVisible() {
        return isShowing() && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }
}
