/*
 * Writes one shared video into the share dialog's intent, as the video's Uri under the key
 * "video", after the base class writes the tagged people; the builder holds the video until a()
 * builds the content.
 */
package com.facebook.share.b;

import android.content.Intent;

/** Stand-in for the library's video share content (com.facebook.share.b.y) and its builder. */
public class y extends e {
    public static final String EXTRA_VIDEO = "video";

    private final x video;

    private y(a_2 builder) {
        super(builder);
        video = builder.video;
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra(EXTRA_VIDEO, video.uri);
    }

    public static class a_2 extends e.a_2 {
        private x video;

        public a_2 a(x video) {
            this.video = video;
            return this;
        }

        public y a() {
            return new y(this);
        }
    }
}
