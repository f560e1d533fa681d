/*
 * Holds a two-dimensional grid of cards indexed [x][y], with x below the width and y below the
 * height, plus the list of currently selected grid positions. Board wraps one of these: it draws
 * cards into it with set, toggles positions with select, and reads them back with get and
 * isSelected. The copy constructor gives Board a snapshot taken before a found set is replaced.
 * Every accessor and mutator locks the instance; set ignores out-of-range coordinates and get
 * returns null for them. The static factories build three-card, one-row boards for trying the set
 * check.
 */
package com.aldetor.hardset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal implementation of a board: a grid of cards and the current selection.
 */
public class BasicBoard implements Serializable {
    private final Card[][] cards;
    private final int height, width;
    /**
     * Package-visible so Board can read and iterate it directly; entries are toggled by select and
     * drained by Board when a set is replaced.
     */
    final List<MyPoint> selectedMyPoints;

    /**
     * Sizes the grid from Constants and leaves every cell null until Board fills it.
     */
    public BasicBoard() {
        width = Constants.NUMBER_OF_CARDS_PER_ROW;
        height = Constants.getNumberOfCardsPerColumn();
        cards = new Card[width][height];
        selectedMyPoints = new ArrayList<>();
    }

    public BasicBoard(int width, int height, Card[][] cards) {
        this.width = width;
        this.height = height;
        this.cards = cards;
        selectedMyPoints = new ArrayList<>();
    }

    /**
     * Copies the card references cell by cell into a new array, so the snapshot shares Card
     * objects while later set calls on either board leave the other's grid unchanged; the
     * selection list is copied as well.
     */
    public BasicBoard(BasicBoard basicBoard) {
        cards = new Card[basicBoard.getWidth()][basicBoard.getHeight()];
        width = basicBoard.getWidth();
        height = basicBoard.getHeight();
        for (int i = 0; i < basicBoard.getWidth(); i++) {
            for (int j = 0; j < basicBoard.getHeight(); j++) {
                cards[i][j] = basicBoard.get(i, j);
            }
        }
        selectedMyPoints = new ArrayList<>(basicBoard.selectedMyPoints);
    }

    /**
     * Each feature runs 0, 1, 2 across the three cards, so every feature is all different and the
     * row passes Board's set check.
     */
    public static BasicBoard getDemoBoardValidSets3() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{0, 0, 0});
        cards[1][0] = new Card(new int[]{1, 1, 1});
        cards[2][0] = new Card(new int[]{2, 2, 2});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * The first and third features run 2, 1, 0 and 0, 1, 2 while the second is 1 on all cards, so
     * the row is valid.
     */
    public static BasicBoard getDemoBoardValidSets2() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{2, 1, 0});
        cards[1][0] = new Card(new int[]{1, 1, 1});
        cards[2][0] = new Card(new int[]{0, 1, 2});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * The first two features are equal on all cards and the third reads 1, 2, 0, all different, so
     * the row is valid.
     */
    public static BasicBoard getDemoBoardValidSets1() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{2, 2, 1});
        cards[1][0] = new Card(new int[]{2, 2, 2});
        cards[2][0] = new Card(new int[]{2, 2, 0});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * The first feature reads 0, 0, 1, two equal and one different, which Board's set check
     * rejects.
     */
    public static BasicBoard getDemoBoardInvalidSets1() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{0, 0, 0});
        cards[1][0] = new Card(new int[]{0, 0, 0});
        cards[2][0] = new Card(new int[]{1, 0, 0});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * The second feature reads 0, 1, 1, two equal and one different, so the row is rejected.
     */
    public static BasicBoard getDemoBoardInvalidSets2() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{2, 0, 1});
        cards[1][0] = new Card(new int[]{2, 1, 1});
        cards[2][0] = new Card(new int[]{2, 1, 1});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * The third feature reads 1, 1, 2, so the row is rejected even though the other two features
     * are all different.
     */
    public static BasicBoard getDemoBoardInvalidSets3() {
        Card[][] cards = new Card[3][1];
        cards[0][0] = new Card(new int[]{0, 0, 1});
        cards[1][0] = new Card(new int[]{1, 1, 1});
        cards[2][0] = new Card(new int[]{2, 2, 2});
        return new BasicBoard(3, 1, cards);
    }

    /**
     * Out-of-range coordinates are dropped silently rather than throwing.
     */
    public synchronized void set(Card card, int x, int y) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            cards[x][y] = card;
        }
    }

    public synchronized void clearSelection() {
        selectedMyPoints.clear();
    }

    public synchronized boolean isSelected(int x, int y) {
        for (MyPoint point : selectedMyPoints) {
            if (point.x == x && point.y == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selecting an already selected position removes it. The toggle relies on MyPoint equality for
     * contains and remove, while isSelected compares coordinates directly.
     */
    public synchronized void select(int x, int y) {
        MyPoint point = new MyPoint(x, y);
        if (selectedMyPoints.contains(point)) {
            selectedMyPoints.remove(point);
        } else {
            selectedMyPoints.add(point);
        }
    }

    /**
     * Returns null both for out-of-range coordinates and for cells not yet filled.
     */
    public synchronized Card get(int x, int y) {
        if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            return cards[x][y];
        } else {
            return null;
        }
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }
}
