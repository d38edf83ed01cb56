package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the services' API client (com.google.android.gms.common.api.f), built by
 * com.tencent.gcloud.msdk.login.GoogleLogin and com.tencent.gcloud.msdk.game.GoogleGame. A connect
 * ends on the main thread: it fails while the services are unavailable, and, for an API that
 * needs a signed-in user, while nobody is signed in (with the sign-in screen as resolution);
 * otherwise the client is connected and its listeners hear onConnected.
 */
public class f {
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final GoogleSignInOptions mOptions;
    private final List<b_2> mCallbacks;
    private final List<c_2> mFailedListeners;
    private final Context mContext;
    private boolean mConnected;
    private boolean mConnecting;

    f(a_2 builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mScopes = builder.mScopes;
        mOptions = builder.mOptions;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    /** The sign-in options the client was built with, or null. */
    public GoogleSignInOptions getSignInOptions() {
        return mOptions;
    }

    /** Connects; the outcome reaches the listeners later, on the main thread. */
    public void e() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        mConnecting = false;
        int code = com.google.android.gms.common.e.a().a(mContext);
        com.google.android.gms.common.b_2 failure = null;
        if (code != 0) {
            failure = new com.google.android.gms.common.b_2(code, null);
        } else if (needsSignIn() && GoogleSignInApi.signedIn() == null) {
            StringBuilder scopes = new StringBuilder();
            for (Scope scope : mScopes) {
                scopes.append(scopes.length() == 0 ? "" : " ").append(scope.mUri);
            }
            failure = new com.google.android.gms.common.b_2(com.google.android.gms.common.b_2.SIGN_IN_REQUIRED,
                    GoogleSignInApi.signInIntent(null, scopes.toString()));
        }
        if (failure != null) {
            for (c_2 listener : new ArrayList<>(mFailedListeners)) {
                listener.onConnectionFailed(failure);
            }
            return;
        }
        mConnected = true;
        for (b_2 callback : new ArrayList<>(mCallbacks)) {
            callback.onConnected(null);
        }
    }

    private boolean needsSignIn() {
        for (Api api : mApis) {
            if (api.mNeedsSignIn) {
                return true;
            }
        }
        return false;
    }

    /** Disconnects; no listener is told. */
    public void g() {
        mConnected = false;
        mConnecting = false;
    }

    /** Reconnects: disconnects, then connects. */
    public void h() {
        g();
        e();
    }

    /** Whether the client is connected. */
    public boolean j() {
        return mConnected;
    }

    /** Whether the client is connected and was built with the given API. */
    public boolean b(Api api) {
        return mConnected && mApis.contains(api);
    }

    /** Connection callbacks. */
    public interface b_2 {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Listener of failed connects. */
    public interface c_2 {
        void onConnectionFailed(com.google.android.gms.common.b_2 result);
    }

    /** Builder of a client. */
    public static class a_2 {
        final Context mContext;
        final List<Api> mApis = new ArrayList<>();
        final List<Scope> mScopes = new ArrayList<>();
        GoogleSignInOptions mOptions;
        final List<b_2> mCallbacks = new ArrayList<>();
        final List<c_2> mFailedListeners = new ArrayList<>();

        public a_2(Context context) {
            mContext = context;
        }

        /** Adds an API with its options (the sign-in API takes GoogleSignInOptions). */
        public a_2 a(Api api, Object options) {
            mApis.add(api);
            if (options instanceof GoogleSignInOptions) {
                mOptions = (GoogleSignInOptions) options;
            }
            return this;
        }

        /** Adds an API with the scopes it asks for. */
        public a_2 a(Api api, Scope... scopes) {
            mApis.add(api);
            for (Scope scope : scopes) {
                a(scope);
            }
            return this;
        }

        public a_2 a(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public a_2 a(b_2 callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public a_2 a(c_2 listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public f b() {
            return new f(this);
        }
    }
}
