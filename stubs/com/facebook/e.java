package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Stand-in for the library's callback manager (com.facebook.e). Sign-in and dialogs register one
 * callback per request code; the activity result of that request is handed to {@link #a} and
 * picks onCancel (RESULT_CANCELED), onError (an "error" extra, another result code, or a result
 * the parser can't read) or onSuccess with what the parser takes from the result intent.
 */
public class e {
    /** Extra of a result intent that carries the service's error message. */
    public static final String EXTRA_ERROR = "error";

    /** Reads a success result from the result intent; null when the intent lacks it. */
    public interface Parser<R> {
        R parse(Intent data);
    }

    private final SparseArray<Registration<?>> handlers = new SparseArray<>();

    /** Stand-in for the callback manager's factory (com.facebook.e.a_2). */
    public static class a_2 {
        public static e a() {
            return new e();
        }
    }

    public <R> void register(int requestCode, g<R> callback, Parser<R> parser) {
        handlers.put(requestCode, new Registration<R>(callback, parser));
    }

    /** Hands an activity result on; false when nothing was registered for the request code. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Registration<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.deliver(resultCode, data);
        return true;
    }

    private static class Registration<R> {
        private final g<R> callback;
        private final Parser<R> parser;

        Registration(g<R> callback, Parser<R> parser) {
            this.callback = callback;
            this.parser = parser;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String error = data == null ? "no result data" : data.getStringExtra(EXTRA_ERROR);
            if (error == null && resultCode != Activity.RESULT_OK) {
                error = "unexpected result code " + resultCode;
            }
            R result = error == null ? parser.parse(data) : null;
            if (result == null) {
                callback.onError(new i(error != null ? error : "the result lacks its data"));
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
