// Stand-in for the Play Games leaderboards client: no server, each leaderboard's best score is
// kept in memory for as long as the process runs.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private final Map<String, Long> bests = new HashMap<>();

    public synchronized Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScoreImmediate " + leaderboardId + " " + score);
        Long best = bests.get(leaderboardId);
        boolean newBest = best == null || score > best;
        if (newBest) {
            bests.put(leaderboardId, score);
        }
        return Tasks.forResult(new ScoreSubmissionData(newBest));
    }
}
