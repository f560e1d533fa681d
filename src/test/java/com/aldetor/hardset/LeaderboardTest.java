package com.aldetor.hardset;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardTest extends AppTest {

    /** What the Play Games stand-in was sent. */
    static List<String> submissions() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayGames")) sent.add(item.msg);
        return sent;
    }

    @Test
    public void aNewBestGoesToTheLevelsLeaderboardOnceAndAPendingOneAtTheNextStart() throws Exception {
        // Hard, whose leaderboard no other test sends to
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_level_key), "2").commit();
        start();
        assertEquals(2, Constants.LEVEL);
        String pendingKey = Constants.getPendingHighscoreKeyString(Constants.LEVEL, activity.getResources());
        String leaderboard = Constants.getLeaderBoardString(Constants.LEVEL, activity.getResources());
        tap(myView.board.getSets().get(0));
        int score = myView.board.getScore();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.getMillisAllowedToSpend()));
        for (int i = 0; i < 40 && !myView.gameOver; i++) Thread.sleep(100);
        settle();

        assertEquals(List.of("submitScoreImmediate " + leaderboard + " " + score), submissions());
        assertEquals(Constants.GLOBAL_ALLTIME_BEST_STRING, ShadowToast.getTextOfLatestToast());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(preferences.getBoolean(pendingKey, true));
        assertFalse(Constants.HIGHSCORE_PENDING[Constants.LEVEL]);

        SQLController.getInstance().addHighscore(score - 1, 1, Constants.LEVEL, Constants.LEVEL_DESIGN, activity);
        settle();
        assertEquals(1, submissions().size());
        assertEquals(2, SQLController.getInstance().getNumberOfGames());

        // a best that could not be sent before
        preferences.edit().putBoolean(pendingKey, true).commit();
        leave();
        start();
        settle();
        assertEquals(2, submissions().size());
        assertEquals("submitScoreImmediate " + leaderboard + " " + score, submissions().get(1));
        assertFalse(preferences.getBoolean(pendingKey, true));
        assertFalse(Constants.HIGHSCORE_PENDING[Constants.LEVEL]);
    }
}
