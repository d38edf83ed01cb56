package com.facebook.login;

import com.facebook.a_2;

/** Stand-in for the library's sign-in result (com.facebook.login.o): the access token it carries. */
public class o {
    private final a_2 token;

    public o(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
