package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.i;
import com.facebook.share.b.e;

/**
 * Stand-in for the library's share dialog (com.facebook.share.c.c_2): starts the service's share
 * activity (action {@link #ACTION_SHARE}) with the content; a result is a share result with the
 * post id in {@link #EXTRA_POST_ID} when the service gives one.
 */
public class c_2 extends i<e, com.facebook.share.a_2.a_3> {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 0xface + 1;

    private final String action;
    private final String packageName;

    public c_2(Activity activity) {
        this(activity, REQUEST_CODE, ACTION_SHARE, null);
    }

    protected c_2(Activity activity, int requestCode, String action, String packageName) {
        super(activity, requestCode);
        this.action = action;
        this.packageName = packageName;
    }

    @Override
    protected Intent intent(e content) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        content.putInto(intent);
        return intent;
    }

    @Override
    protected com.facebook.share.a_2.a_3 result(Intent data) {
        return new com.facebook.share.a_2.a_3(data.getStringExtra(EXTRA_POST_ID));
    }
}
