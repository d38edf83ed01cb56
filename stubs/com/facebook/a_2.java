package com.facebook;

/** Stand-in for the library's access token (com.facebook.a_2), read from a sign-in result. */
public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    /** The token string. */
    public String d() {
        return token;
    }
}
