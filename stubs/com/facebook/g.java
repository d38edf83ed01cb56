package com.facebook;

/**
 * Stand-in for the library's result callback (com.facebook.g): one of the three methods runs for
 * each result that com.facebook.e hands back.
 */
public interface g<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(i error);
}
