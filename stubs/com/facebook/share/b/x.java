package com.facebook.share.b;

import android.net.Uri;

/** Stand-in for the library's shared video (com.facebook.share.b.x) and its builder. */
public class x {
    final Uri uri;

    private x(a_2 builder) {
        uri = builder.uri;
    }

    public static class a_2 {
        private Uri uri;

        public a_2 a(Uri localUri) {
            uri = localUri;
            return this;
        }

        public x a() {
            return new x(this);
        }
    }
}
