package com.tencent.midas.oversea.comm;

import java.util.HashMap;

/**
 * Named stopwatches (milliseconds).
 */
public class MTimer {
    private static final HashMap<String, long[]> TIMERS = new HashMap<>();

    public static synchronized void start(String name) {
        TIMERS.put(name, new long[] {System.currentTimeMillis(), 0L});
    }

    public static synchronized void stop(String name) {
        long[] t = TIMERS.get(name);
        if (t != null) {
            t[1] = System.currentTimeMillis();
        }
    }

    /** Time from start to stop, or to now while it runs; 0 for a timer never started. */
    public static synchronized long duration(String name) {
        long[] t = TIMERS.get(name);
        if (t == null) {
            return 0L;
        }
        return (t[1] != 0L ? t[1] : System.currentTimeMillis()) - t[0];
    }
}
