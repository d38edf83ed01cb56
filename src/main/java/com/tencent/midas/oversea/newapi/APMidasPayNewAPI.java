package com.tencent.midas.oversea.newapi;

/**
 * Settings of the pay API.
 */
public class APMidasPayNewAPI {
    private static final APMidasPayNewAPI INSTANCE = new APMidasPayNewAPI();

    /** Whether the billing client logs its steps. */
    public boolean logEnable = false;

    public static APMidasPayNewAPI singleton() {
        return INSTANCE;
    }

    public boolean isLogEnable() {
        return logEnable;
    }
}
