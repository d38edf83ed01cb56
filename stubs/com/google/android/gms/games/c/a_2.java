package com.google.android.gms.games.c;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.games.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games service's leaderboards (com.google.android.gms.games.c.a_2), used by
 * com.tencent.gcloud.msdk.game.GoogleGame. Keeps each player's best score per board; an empty
 * board id is refused. The best score is logged (tag Games).
 */
public final class a_2 {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private final Map<String, Long> mBest = new HashMap<>();

    /** The screen of one leaderboard. */
    public Intent a(f client, String id) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id);
    }

    /** Submits a score; the board keeps the player's best. */
    public PendingResult<a_3> a(f client, String id, long score) {
        if (id == null || id.isEmpty()) {
            return new PendingResult<>(new a_3(new Status(Status.DEVELOPER_ERROR, "leaderboard id is empty")));
        }
        String key = b_2.playerId() + "/" + id;
        Long best = mBest.get(key);
        if (best == null || score > best) {
            mBest.put(key, score);
        }
        Log.d("Games", "leaderboard " + id + " : best " + mBest.get(key));
        return new PendingResult<>(new a_3(new Status(Status.SUCCESS, "submitted")));
    }

    /** The result of a submitted score. */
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
