package com.facebook.share.b;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's photo share content (com.facebook.share.b.v) and its builder: each
 * photo goes into the intent as a Bundle with its bitmap and whether the user made it.
 */
public class v extends e {
    public static final String EXTRA_PHOTOS = "photos";

    private final List<u> photos;

    private v(a_2 builder) {
        super(builder);
        photos = new ArrayList<u>(builder.photos);
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (u photo : photos) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", photo.bitmap);
            bundle.putBoolean("user_generated", photo.userGenerated);
            list.add(bundle);
        }
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, list);
    }

    public static class a_2 extends e.a_2 {
        private final List<u> photos = new ArrayList<u>();

        /** Adds a photo. */
        public void a(u photo) {
            photos.add(photo);
        }

        public v a() {
            return new v(this);
        }
    }
}
