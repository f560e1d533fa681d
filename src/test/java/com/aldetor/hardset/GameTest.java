package com.aldetor.hardset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GameTest extends AppTest {

    @Test
    public void startShowsABoardOfTheLevelWithASetAndAFullClock() {
        start();
        assertEquals(3, myView.board.getWidth());
        assertEquals(Constants.LEVEL + 3, myView.board.getHeight());
        assertTrue(myView.board.getNumberOfSets() > 0);
        assertEquals(Constants.getMillisAllowedToSpend(), myView.board.getTimeLeft(), 1000);
        assertEquals(0, myView.board.getScore());
    }

    @Test
    public void aSetScoresAndIsReplacedAWrongSetCostsPointsAndASecondTapDeselects() throws Exception {
        start();
        assertEquals(0, yellowPixelsAboveBoard());
        List<MyPoint> set = myView.board.getSets().get(0);
        List<Card> cards = new ArrayList<>();
        for (MyPoint p : set) cards.add(myView.board.get(p));

        tap(set);
        int score = myView.board.getScore();
        assertTrue(score >= Constants.getMinScore(0));
        assertEquals("+ " + score, myView.animationString);
        for (MyPoint p : set) assertFalse(cards.contains(myView.board.get(p)));
        assertTrue(myView.board.getNumberOfSets() > 0);
        assertTrue("new best banner", yellowPixelsAboveBoard() > 0);

        Thread.sleep(Constants.ANIMATION_TIME + 200); // the board takes touches again
        List<MyPoint> wrong = nonSet();
        tap(wrong.get(0).x, wrong.get(0).y);
        tap(wrong.get(0).x, wrong.get(0).y);
        assertTrue(myView.board.getSelection().isEmpty());
        tap(wrong);
        assertEquals(score - (int) Constants.getPunishmentScore(), myView.board.getScore());
        assertEquals("- " + (int) Constants.getPunishmentScore(), myView.animationString);
        assertTrue(myView.board.getSelection().isEmpty());
    }

    @Test
    public void touchesOnTheBoardsOuterEdgesSelectNoCard() {
        start();
        draw(myView);
        touch(myView.boardDrawer.rect.right, myView.boardDrawer.rect.top);
        touch(myView.boardDrawer.rect.left, myView.boardDrawer.rect.bottom);
        assertTrue(myView.board.getSelection().isEmpty());
    }

    @Test
    public void timeRunningOutEndsTheGameAndStoresItsScore() throws Exception {
        start();
        tap(myView.board.getSets().get(0));
        int score = myView.board.getScore();
        Thread.sleep(Constants.ANIMATION_TIME + 200);
        assertEquals(0, bluePixels());

        ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.getMillisAllowedToSpend()));
        for (int i = 0; i < 40 && !myView.gameOver; i++) Thread.sleep(100);
        assertTrue(myView.gameOver);
        settle();
        assertTrue("a set is highlighted", bluePixels() > 0);
        assertEquals(score, SQLController.getInstance().getAllTimeBest(Constants.LEVEL, Constants.LEVEL_DESIGN).points);
        assertEquals(1, SQLController.getInstance().getNumberOfGames());
        assertEquals(1, SQLController.getInstance().getTotalNumberOfSetsFound());

        tap(myView.board.getSets().get(0));
        assertEquals(score, myView.board.getScore());

        leave();
        Thread.sleep(Constants.GAME_OVER_SETS_HIGHLIGHT_TIME + 500);
        assertFalse("the sets' highlighting stops with the screen", viewThreadRuns());
    }

    /** Whether a thread still runs code of the game view. */
    static boolean viewThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(MyView.class.getName() + "$")) return true;
        return false;
    }

    @Test
    public void newGameStoresTheUnfinishedGameAndDealsAFreshBoard() throws Exception {
        start();
        tap(myView.board.getSets().get(0));
        int score = myView.board.getScore();
        Board old = myView.board;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));

        shadowOf(activity).clickMenuItem(R.id.menu_new_game);

        assertNotSame(old, myView.board);
        assertEquals(0, myView.board.getScore());
        assertEquals(Constants.getMillisAllowedToSpend(), myView.board.getTimeLeft(), 1000);
        assertEquals(score, SQLController.getInstance().getAllTimeBest(Constants.LEVEL, Constants.LEVEL_DESIGN).points);
    }

    @Test
    public void endlessModeKeepsItsBoardAcrossStarts() throws Exception {
        start();
        Board board = myView.board;
        SettingsTest.Settings settings = SettingsTest.open(activity);
        settings.click(R.string.preference_infinite_mode_key);
        assertTrue(Constants.INFINITE_MODE);
        settings.close();
        assertNotSame(board, myView.board);
        tap(myView.board.getSets().get(0));
        board = myView.board;
        ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.getMillisAllowedToSpend()));
        Thread.sleep(1500);
        assertFalse(myView.gameOver);

        leave();
        start();

        assertEquals(board.getNumberOfSetsFound(), myView.board.getNumberOfSetsFound());
        for (int x = 0; x < board.getWidth(); x++)
            for (int y = 0; y < board.getHeight(); y++)
                assertEquals(board.get(x, y), myView.board.get(x, y));

        settings = SettingsTest.open(activity);
        settings.click(R.string.preference_infinite_mode_key);
        assertFalse(Constants.INFINITE_MODE);
        assertNull(SQLController.getInstance().restoreGame());
    }

    @Test
    public void backTwiceLeaves() {
        start();
        activity.onBackPressed();
        assertEquals(Constants.BACK_PRESSED_STRING, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    List<MyPoint> nonSet() {
        List<MyPoint> cells = new ArrayList<>();
        for (int x = 0; x < 3; x++) cells.add(new MyPoint(x, 0));
        for (int y = 1; ; y++) {
            if (!myView.board.getSets().contains(cells)) return cells;
            cells.set(2, new MyPoint(2, y));
        }
    }

    int yellowPixelsAboveBoard() {
        Bitmap bitmap = draw(myView);
        return count(bitmap, Color.YELLOW, myView.boardDrawer.rect.top);
    }

    int bluePixels() {
        return count(draw(myView), Color.BLUE, myView.getHeight());
    }

    static int count(Bitmap bitmap, int color, int rows) {
        int n = 0;
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }
}
