// Stand-in for the Play Games Services v2 entry point, which no package registry here serves.
// It signs no one in and talks to no server: see GamesSignInClient and LeaderboardsClient.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private static final LeaderboardsClient LEADERBOARDS_CLIENT = new LeaderboardsClient();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LEADERBOARDS_CLIENT;
    }
}
