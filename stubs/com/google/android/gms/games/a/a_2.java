package com.google.android.gms.games.a;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.games.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games service's achievements (com.google.android.gms.games.a.a_2), used by
 * com.tencent.gcloud.msdk.game.GoogleGame. Keeps each player's steps per achievement; an
 * unlock sets it unlocked; the outcome is logged (tag Games). An empty achievement id or a step count below 1 is refused.
 */
public final class a_2 {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Steps of an unlocked achievement. */
    private static final int UNLOCKED = Integer.MAX_VALUE;

    private final Map<String, Integer> mSteps = new HashMap<>();

    /** The achievements screen. */
    public Intent a(f client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /** Unlocks an achievement. */
    public PendingResult<a_3> a(f client, String id) {
        if (id == null || id.isEmpty()) {
            return refuse("achievement id is empty");
        }
        mSteps.put(b_2.playerId() + "/" + id, UNLOCKED);
        Log.d("Games", "achievement " + id + " : unlocked");
        return new PendingResult<>(new a_3(new Status(Status.SUCCESS, "unlocked")));
    }

    /** Adds steps to an achievement. */
    public PendingResult<a_3> a(f client, String id, int numSteps) {
        if (id == null || id.isEmpty()) {
            return refuse("achievement id is empty");
        }
        if (numSteps < 1) {
            return refuse("steps must be at least 1: " + numSteps);
        }
        String key = b_2.playerId() + "/" + id;
        Integer steps = mSteps.get(key);
        long sum = (steps == null ? 0L : steps) + numSteps;
        mSteps.put(key, (int) Math.min(sum, UNLOCKED));
        Log.d("Games", "achievement " + id + " : " + mSteps.get(key) + " steps");
        return new PendingResult<>(new a_3(new Status(Status.SUCCESS, "incremented")));
    }

    private static PendingResult<a_3> refuse(String message) {
        return new PendingResult<>(new a_3(new Status(Status.DEVELOPER_ERROR, message)));
    }

    /** The result of an unlock or increment. */
    public static final class a_3 {
        private final Status mStatus;

        a_3(Status status) {
            mStatus = status;
        }

        public Status b() {
            return mStatus;
        }
    }
}
