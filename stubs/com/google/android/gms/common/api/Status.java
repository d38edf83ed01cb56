package com.google.android.gms.common.api;

/**
 * Stand-in for a call's status (com.google.android.gms.common.api.Status), carried by the
 * results that com.google.android.gms.common.api.PendingResult delivers.
 */
public final class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int DEVELOPER_ERROR = 10;
    public static final int CANCELED = 16;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int mCode;
    private final String mMessage;

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /** The status message. */
    public String a() {
        return mMessage;
    }

    /** Whether the call succeeded. */
    public boolean c() {
        return mCode <= SUCCESS;
    }

    /** Whether the call was cancelled. */
    public boolean d() {
        return mCode == CANCELED;
    }

    /** The status code. */
    public int e() {
        return mCode;
    }
}
