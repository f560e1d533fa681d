package com.aldetor.hardset;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoardTest {

    Board board;

    @Before
    public void easyBoard() {
        Constants.LEVEL = 0;
        board = new Board();
    }

    BasicBoard select(int[] a, int[] b, int[] c) {
        board.basicBoard.set(new Card(a), 0, 0);
        board.basicBoard.set(new Card(b), 1, 0);
        board.basicBoard.set(new Card(c), 2, 0);
        board.selectCard(0, 0);
        board.selectCard(1, 0);
        return board.selectCard(2, 0);
    }

    @Test
    public void aSetIsAllAlikeOrAllDifferentOnEveryFeature() {
        assertNotNull(select(new int[]{0, 1, 2}, new int[]{1, 1, 0}, new int[]{2, 1, 1}));
        assertEquals(1, board.getNumberOfSetsFound());
        // exactly two alike on the last feature, in each of the three places
        assertNull(select(new int[]{0, 0, 1}, new int[]{1, 1, 1}, new int[]{2, 2, 0}));
        assertNull(select(new int[]{0, 0, 0}, new int[]{1, 1, 1}, new int[]{2, 2, 1}));
        assertNull(select(new int[]{0, 0, 1}, new int[]{1, 1, 0}, new int[]{2, 2, 1}));
        assertEquals(1, board.getNumberOfSetsFound());
        assertTrue(board.getSelection().isEmpty());
    }

    @Test
    public void aWrongSetNeverTakesTheScoreBelowZero() {
        select(new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{1, 0, 0});
        assertEquals(0, board.getScore());
    }

    @Test
    public void theDiscardPileIsReshuffledWhenTheDrawPileRunsOut() {
        // 27 cards, 9 on the board: the draw pile is gone after at most six sets
        for (int i = 0; i < 20; i++) {
            List<MyPoint> set = board.getSets().get(0);
            for (MyPoint p : set) board.selectCard(p.x, p.y);
            Set<Card> cards = new HashSet<>();
            for (int x = 0; x < 3; x++)
                for (int y = 0; y < 3; y++)
                    cards.add(board.get(x, y));
            assertEquals(9, cards.size());
            assertTrue(board.getNumberOfSets() > 0);
        }
        assertEquals(20, board.getNumberOfSetsFound());
    }
}
