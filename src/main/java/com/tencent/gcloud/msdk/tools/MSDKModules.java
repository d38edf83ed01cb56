package com.tencent.gcloud.msdk.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the channel plug-ins by class name. A plug-in whose constructor takes a String gets the
 * sequence id, else its no-argument constructor is used. A missing class, or one that does not
 * implement the asked interface, gives null.
 */
public class MSDKModules {
    private static final MSDKModules INSTANCE = new MSDKModules();
    private final Map<String, Object> mInstances = new HashMap<String, Object>();

    public static MSDKModules getInstance() {
        return INSTANCE;
    }

    /** Kept instance: the same object for every call with this class name. */
    public <T> T getChannelInstance(Class<T> type, String className) {
        return getChannelInstance(type, className, "", true);
    }

    /** With isSingleton false, a new instance is made on every call. */
    public synchronized <T> T getChannelInstance(Class<T> type, String className, String seqID, boolean isSingleton) {
        if (isSingleton) {
            Object kept = mInstances.get(className);
            if (kept != null) {
                return type.isInstance(kept) ? type.cast(kept) : null;
            }
        }
        Object instance;
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                MSDKLog.e("[ " + seqID + " ] " + className + " is not a " + type.getName());
                return null;
            }
            try {
                instance = clazz.getConstructor(String.class).newInstance(seqID);
            } catch (NoSuchMethodException e) {
                instance = clazz.getConstructor().newInstance();
            }
        } catch (ClassNotFoundException e) {
            MSDKLog.d("[ " + seqID + " ] no such class : " + className);
            return null;
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] can't create " + className + " : " + e);
            return null;
        }
        MSDKLog.d("[ " + seqID + " ] made " + className);
        if (isSingleton) {
            mInstances.put(className, instance);
        }
        return type.cast(instance);
    }
}
