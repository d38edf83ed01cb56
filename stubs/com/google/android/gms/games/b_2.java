package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.f;

/**
 * Stand-in for the games service's entry points (com.google.android.gms.games.b_2), used by
 * com.tencent.gcloud.msdk.game.GoogleGame: d is the games API (it needs a signed-in user), b its
 * scope, g the achievements, i the leaderboards, m the players.
 */
public final class b_2 {
    public static final Api d = new Api(true);
    public static final Scope b = new Scope("https://www.googleapis.com/auth/games");
    public static final com.google.android.gms.games.a.a_2 g = new com.google.android.gms.games.a.a_2();
    public static final com.google.android.gms.games.c.a_2 i = new com.google.android.gms.games.c.a_2();
    public static final Players m = new Players();

    private b_2() {
    }

    /** The id of the signed-in player, or null when nobody is signed in. */
    public static String playerId() {
        GoogleSignInAccount account = GoogleSignInApi.signedIn();
        return account == null ? null : "g" + GoogleSignInApi.accountId(account.c());
    }

    /** The players. */
    public static final class Players {
        /** The signed-in player, or null. */
        public g_2 a(f client) {
            GoogleSignInAccount account = GoogleSignInApi.signedIn();
            return account == null ? null : new g_2(playerId(), account.e());
        }
    }
}
