package com.tencent.gcloud.msdk.core.interfaces;

/**
 * A lifecycle observer that can hold wake-up data for the core.
 */
public interface IWakeup {
    /** The pending wake-up data as JSON, or null when there is none. */
    String makeLoginWakeupRet(String prefix);
}
