package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the library's login manager (com.facebook.login.m). Sign-in starts the service's
 * login activity for result (action {@link #ACTION_LOGIN}, the permissions in
 * {@link #EXTRA_PERMISSIONS}); its result comes back through com.facebook.e, where a result with
 * an {@link #EXTRA_ACCESS_TOKEN} extra is a successful sign-in.
 */
public class m {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 0xface;

    private static m sInstance;

    public static synchronized m a() {
        FacebookSdk.check();
        if (sInstance == null) {
            sInstance = new m();
        }
        return sInstance;
    }

    /** Logs out (the stand-in keeps no session). */
    public void b() {
        Log.d("FacebookLoginManager", "logged out");
    }

    /** Registers the sign-in callback with the callback manager. */
    public void a(e callbackManager, g<o> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
            return token == null || token.isEmpty() ? null : new o(new a_2(token));
        });
    }

    /** Starts sign-in with read permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
