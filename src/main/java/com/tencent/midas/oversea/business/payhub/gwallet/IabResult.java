package com.tencent.midas.oversea.business.payhub.gwallet;

/**
 * The answer of a billing operation: the store's response code (0 is success) or one of the
 * client's own negative codes, and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /** Code and message for a report. */
    public String reportStr() {
        return mResponse + "_" + mMessage;
    }

    @Override
    public String toString() {
        return "IabResult: " + reportStr();
    }
}
