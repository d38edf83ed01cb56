/*
 * Keeps one lazily made instance per class in a shared map; lookup and creation run under the
 * class lock, so two threads can never build the same class twice.
 */
package com.tencent.gcloud.msdk.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, made with its no-argument constructor on first request.
 */
public class Singleton {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getSingleton(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                MSDKLog.e("can't create " + clazz.getName() + " : " + e);
                // A failed creation is not cached, so the next request tries again.
                return null;
            }
            INSTANCES.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
