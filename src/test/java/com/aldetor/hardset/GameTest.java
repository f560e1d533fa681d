package com.aldetor.hardset;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest extends AppTest {

    @Test
    public void tappingASetRaisesTheScore() {
        start();
        tap(myView.board.getSets().get(0));
        assertTrue(myView.board.getScore() > 0);
        assertEquals(1, myView.board.getNumberOfSetsFound());
    }
}
