package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.i;
import com.facebook.share.b.c_2;

import java.util.List;

/**
 * Stand-in for the library's game request dialog (com.facebook.share.c.a_2): starts the service's
 * request activity (action {@link #ACTION_GAME_REQUEST}) with the content; a result carries the
 * people the request went to ({@link #EXTRA_RECIPIENTS}).
 */
public class a_2 extends i<c_2, a_2.a_3> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_RECIPIENTS = "request_recipients";
    public static final int REQUEST_CODE = 0xface + 3;

    public a_2(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent intent(c_2 content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        content.putInto(intent);
        return intent;
    }

    @Override
    protected a_3 result(Intent data) {
        return new a_3(data.getStringArrayListExtra(EXTRA_RECIPIENTS));
    }

    /** Stand-in for the game request result (com.facebook.share.c.a_2.a_3). */
    public static class a_3 {
        private final List<String> recipients;

        public a_3(List<String> recipients) {
            this.recipients = recipients;
        }

        /** The people the request went to; null when the service named none. */
        public List<String> a() {
            return recipients;
        }
    }
}
