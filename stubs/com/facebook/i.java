package com.facebook;

/** Stand-in for the sign-in and share library's exception type (com.facebook.i). */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
