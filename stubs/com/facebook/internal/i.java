package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.e;
import com.facebook.g;

/**
 * Stand-in for the library's dialog base (com.facebook.internal.i): showing a dialog starts the
 * service's activity for result with the content in the intent; the result comes back through
 * com.facebook.e to the callback registered for this dialog's request code.
 */
public abstract class i<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected i(Activity activity, int requestCode) {
        FacebookSdk.check();
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void a(e callbackManager, g<RESULT> callback) {
        callbackManager.register(requestCode, callback, this::result);
    }

    /** Whether the dialog can show this content now. */
    public boolean a(CONTENT content) {
        return content != null && activity != null;
    }

    public void b(CONTENT content) {
        activity.startActivityForResult(intent(content), requestCode);
    }

    protected abstract Intent intent(CONTENT content);

    /** The success result read from the result intent, null when it lacks it. */
    protected abstract RESULT result(Intent data);
}
