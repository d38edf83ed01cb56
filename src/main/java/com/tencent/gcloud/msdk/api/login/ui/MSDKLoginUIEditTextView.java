package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the login UI forms (passwords and verification codes).
 */
public class MSDKLoginUIEditTextView extends EditText {

    public MSDKLoginUIEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
