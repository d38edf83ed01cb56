package com.facebook.share.b;

import android.graphics.Bitmap;

/** Stand-in for the library's shared photo (com.facebook.share.b.u) and its builder. */
public class u {
    final Bitmap bitmap;
    final boolean userGenerated;

    private u(a_2 builder) {
        bitmap = builder.bitmap;
        userGenerated = builder.userGenerated;
    }

    public static class a_2 {
        private Bitmap bitmap;
        private boolean userGenerated;

        public void a(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Whether the user made the photo. */
        public void a(boolean userGenerated) {
            this.userGenerated = userGenerated;
        }

        public u c() {
            return new u(this);
        }
    }
}
