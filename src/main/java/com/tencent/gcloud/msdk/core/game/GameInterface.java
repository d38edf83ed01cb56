/*
 * Declares the calls a game services plug-in answers; each carries a sequence id and an extra
 * string, and the board and achievement calls also name their target.
 */
package com.tencent.gcloud.msdk.core.game;

/**
 * A game services plug-in (achievements and leaderboards).
 */
public interface GameInterface {
    void setup(String seqID, String extra);

    void showAchievement(String seqID, String extra);

    void showLeaderBoard(String board, String seqID, String extra);

    void setScore(String board, int score, String seqID, String extra);

    void unlockAchieve(String achieve, double count, String seqID, String extra);
}
