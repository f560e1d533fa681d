// Stand-in for the Play Games score submission result. The in-memory leaderboard keeps one best
// per leaderboard, so every time span reports the same newBest.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {

    private final Result result;

    public ScoreSubmissionData(boolean newBest) {
        this.result = new Result(newBest);
    }

    public Result getScoreResult(int timeSpan) {
        return result;
    }

    public static final class Result {
        public final boolean newBest;

        public Result(boolean newBest) {
            this.newBest = newBest;
        }
    }
}
