package com.facebook.share.b;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's share content base (com.facebook.share.b.e) and its builder
 * (e.a_2): the people tagged in the post. Each content writes itself into the intent that a
 * share dialog starts.
 */
public abstract class e {
    public static final String EXTRA_PEOPLE = "people";

    private final List<String> peopleIds;

    protected e(a_2 builder) {
        peopleIds = builder.peopleIds;
    }

    public void putInto(Intent intent) {
        if (peopleIds != null) {
            intent.putStringArrayListExtra(EXTRA_PEOPLE, new ArrayList<String>(peopleIds));
        }
    }

    public abstract static class a_2 {
        private List<String> peopleIds;

        /** The ids of the people to tag. */
        public void a(List<String> peopleIds) {
            this.peopleIds = peopleIds;
        }
    }
}
