package com.google.android.gms.games;

/**
 * Stand-in for a games player (com.google.android.gms.games.g_2), read by
 * com.tencent.gcloud.msdk.game.GoogleGame.
 */
public final class g_2 {
    private final String mId;
    private final String mName;

    g_2(String id, String name) {
        mId = id;
        mName = name;
    }

    /** The player's id. */
    public String b() {
        return mId;
    }

    /** The player's display name. */
    public String c() {
        return mName;
    }
}
