package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push service's app registry (com.google.firebase.FirebaseApp), used by
 * com.tencent.gcloud.msdk.push.FirebasePush: apps are kept by name, each with its options; a name
 * is given once, and looking up a name that was never given answers null.
 */
public class FirebaseApp {
    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();

    private final String name;
    private final b_2 options;

    private FirebaseApp(String name, b_2 options) {
        this.name = name;
        this.options = options;
    }

    public static List<FirebaseApp> a(Context context) {
        synchronized (APPS) {
            return new ArrayList<>(APPS.values());
        }
    }

    public static FirebaseApp a(Context context, b_2 options, String name) {
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        String key = name.trim();
        synchronized (APPS) {
            if (APPS.containsKey(key)) {
                throw new IllegalStateException("FirebaseApp name " + key + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(key, options);
            APPS.put(key, app);
            return app;
        }
    }

    public static FirebaseApp a(String name) {
        synchronized (APPS) {
            return APPS.get(name.trim());
        }
    }

    public String b() {
        return name;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", options=" + options + "}";
    }
}
