package com.facebook.share.b;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for the library's link share content (com.facebook.share.b.g) and its builder. */
public class g extends e {
    public static final String EXTRA_LINK = "link";

    private final Uri link;

    private g(a_2 builder) {
        super(builder);
        link = builder.link;
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra(EXTRA_LINK, link);
    }

    public static class a_2 extends e.a_2 {
        private Uri link;

        /**
         * Returns nothing here, unlike the library's link builder, which returns itself for
         * chaining.
         */
        public void a(Uri link) {
            this.link = link;
        }

        public g a() {
            return new g(this);
        }
    }
}
