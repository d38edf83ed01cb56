package com.tencent.midas.oversea.comm;

/**
 * The signed-in user and the environment the pay flow runs in; the host fills them in.
 */
public class GlobalData {
    public static final String ENV_TEST = "test";
    public static final String ENV_RELEASE = "release";
    private static final GlobalData INSTANCE = new GlobalData();

    public String openID = "";
    public String sessionID = "";
    public String env = ENV_RELEASE;

    public static GlobalData singleton() {
        return INSTANCE;
    }
}
