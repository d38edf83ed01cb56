package com.facebook.share.b;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's game request content (com.facebook.share.b.c_2), its builder
 * (c_2.b_2) and its recipient filter (c_2.c_3): a title and message sent to the listed people, or
 * to the people the filter picks.
 */
public class c_2 {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final String EXTRA_FILTER = "filters";

    public enum c_3 {
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final c_3 filter;

    private c_2(b_2 builder) {
        title = builder.title;
        message = builder.message;
        recipients = builder.recipients;
        filter = builder.filter;
    }

    public void putInto(Intent intent) {
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        if (recipients != null) {
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>(recipients));
        }
        if (filter != null) {
            intent.putExtra(EXTRA_FILTER, filter.name());
        }
    }

    public static class b_2 {
        private String title;
        private String message;
        private List<String> recipients;
        private c_3 filter;

        /**
         * These setters return nothing in this stub, unlike the library's game request builder,
         * whose setters return the builder so calls can be chained.
         */
        public void b(String title) {
            this.title = title;
        }

        public void a(String message) {
            this.message = message;
        }

        public void a(List<String> recipients) {
            this.recipients = recipients;
        }

        public void a(c_3 filter) {
            this.filter = filter;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
