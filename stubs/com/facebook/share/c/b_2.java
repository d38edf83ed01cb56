package com.facebook.share.c;

import android.app.Activity;

/**
 * Stand-in for the library's message dialog (com.facebook.share.c.b_2): the share dialog's
 * content and result, sent through the messaging app (package {@link #MESSENGER_PACKAGE}).
 */
public class b_2 extends c_2 {
    public static final String ACTION_MESSAGE = "com.facebook.MESSAGE";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final int REQUEST_CODE = 0xface + 2;

    public b_2(Activity activity) {
        super(activity, REQUEST_CODE, ACTION_MESSAGE, MESSENGER_PACKAGE);
    }
}
