package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push service's instance id (com.google.firebase.iid.FirebaseInstanceId), used
 * by com.tencent.gcloud.msdk.push.FirebasePush: one instance per app, whose token is made on first
 * request (an instance id and a random part) and then stays the same.
 */
public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> INSTANCES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private String token;

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseInstanceId iid = INSTANCES.get(app);
            if (iid == null) {
                iid = new FirebaseInstanceId();
                INSTANCES.put(app, iid);
            }
            return iid;
        }
    }

    public synchronized String d() {
        if (token == null) {
            token = random(11) + ":" + random(140);
        }
        return token;
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS[RANDOM.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }
}
