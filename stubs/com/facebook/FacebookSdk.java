package com.facebook;

import android.content.Context;

/**
 * Stand-in for the sign-in and share library's start-up entry (its SDK initializer): holds whether
 * the library was readied. The library's entry points (com.facebook.login.m.a(),
 * com.facebook.a.g.a(Context), the dialogs of com.facebook.internal.i) refuse to work before it
 * is, as the library does.
 */
public final class FacebookSdk {
    private static volatile boolean sInitialized = false;

    private FacebookSdk() {}

    public static void sdkInitialize(Context applicationContext) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void check() {
        if (!sInitialized) {
            throw new i("The SDK has not been initialized");
        }
    }
}
