/*
 * Runs one game: it builds a shuffled deck of every feature combination and deals it into a
 * BasicBoard so that no two visible cards are equal and at least one valid set exists. It also
 * tracks the score, the number of sets found and a deadline. A tap goes through selectCard, which
 * toggles the selection and, once enough cards are chosen, tests them with checkSet. A valid set
 * is scored by getScoreForSet, snapshotted, then replaced by removeSet, which draws new cards
 * through setRandomCard and re-enumerates sets through setSets. Replaced cards go to a discard
 * pile, which is reshuffled into the draw pile when that runs out.
 */
package com.aldetor.hardset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Board implements Serializable {
    public BasicBoard basicBoard;
    private final List<Card> discardPile;
    /**
     * Every valid triple on the current grid, each stored as three positions; rebuilt by setSets,
     * and null on a Board built from a BasicBoard until checkSets runs.
     */
    private List<List<MyPoint>> sets;
    private long endTime;
    private int score, numberOfSetsFound;
    /**
     * Start of the current scoring window; set at construction and after each removed set, and
     * read by getScoreForSet.
     */
    private long lastTimeSetWasRemoved;
    private List<Card> drawPile;

    public Board() {
        basicBoard = new BasicBoard();
        drawPile = new ArrayList<>();
        // One card per number from 0 to base^features - 1, so the digits of each number give a
        // distinct combination of feature values.
        for (int i = 0; i < Math.pow(Constants.FEATURES_PER_FEATURE, Constants.getNumberOfFeatures()); i++) {
            int[] featureValues = getTernaryIntArrayOfNumber(i);
            Card card = new Card(featureValues);
            drawPile.add(card);
        }
        Collections.shuffle(drawPile);
        discardPile = new ArrayList<>();
        for (int i = 0; i < basicBoard.getWidth(); i++) {
            for (int j = 0; j < basicBoard.getHeight(); j++) {
                // Only the last cell passes true, so the set search runs once the whole grid is
                // filled and keeps redrawing that last card until at least one set exists.
                setRandomCard(i, j, i == basicBoard.getWidth() - 1 && j == basicBoard.getHeight() - 1);
            }
        }
        numberOfSetsFound = 0;
        score = 0;
        endTime = System.currentTimeMillis() + Constants.getMillisAllowedToSpend();
        lastTimeSetWasRemoved = System.currentTimeMillis();
    }

    /**
     * Leaves the draw pile, sets, score and deadline unset, so getNumberOfSets needs checkSets
     * called first.
     */
    public Board(BasicBoard basicBoard) {
        this.basicBoard = basicBoard;
        discardPile = new ArrayList<>();
    }

    /**
     * Writes the base-FEATURES_PER_FEATURE digits of num, least significant first. For example,
     * with base 3, three features and num 5: 5%3=2, then 1%3=1, then 0, giving [2, 1, 0].
     */
    private int[] getTernaryIntArrayOfNumber(int num) {
        int[] result = new int[Constants.getNumberOfFeatures()];
        for (int i = 0; i < Constants.getNumberOfFeatures(); i++) {
            result[i] = num % Constants.FEATURES_PER_FEATURE;
            num /= Constants.FEATURES_PER_FEATURE;
        }
        return result;
    }

    public synchronized List<List<MyPoint>> getSets() {
        return sets;
    }

    /**
     * Turns negative once the deadline has passed.
     */
    public synchronized long getTimeLeft() {
        return endTime - System.currentTimeMillis();
    }

    public synchronized int getNumberOfSets() {
        return sets.size();
    }

    public synchronized int getNumberOfSetsFound() {
        return numberOfSetsFound;
    }

    public synchronized int getScore() {
        return score;
    }

    public synchronized Card get(int x, int y) {
        return basicBoard.get(x, y);
    }

    public synchronized Card get(MyPoint myPoint) {
        return get(myPoint.x, myPoint.y);
    }

    public synchronized boolean isSelected(int x, int y) {
        return basicBoard.isSelected(x, y);
    }

    public synchronized void clearSelection() {
        basicBoard.clearSelection();
    }

    /**
     * Returns the live selection list, not a copy, and without taking the lock.
     */
    public List<MyPoint> getSelection() {
        return basicBoard.selectedMyPoints;
    }

    /**
     * Adds the card to the current selection if the selection is not yet full.
     * If the selection becomes full (including the just selected card) and checkSet() checks
     * out, then returns a copy of the board taken before the set is removed and replaced with
     * new cards, so that the change of board can be animated. An invalid set clears the
     * selection and costs points.
     *
     * @param x -coord
     * @param y -coord
     * @return the board copy after a set has been found, otherwise null
     */
    public BasicBoard selectCard(int x, int y) {
        synchronized (this) {
            // Guards against adding beyond the set size; the block below clears or replaces the
            // selection whenever it fills.
            if (basicBoard.selectedMyPoints.size() >= Constants.NUMBER_OF_CARDS_FOR_SET) {
                return null;
            }
            basicBoard.select(x, y);
            if (basicBoard.selectedMyPoints.size() == Constants.NUMBER_OF_CARDS_FOR_SET) {
                boolean result = checkSet();
                if (result) {
                    numberOfSetsFound++;
                    // Scored before removeSet, because getScoreForSet reads the selected cards and
                    // the time of the previous removal, both of which removeSet changes.
                    score += getScoreForSet();
                } else {
                    basicBoard.clearSelection();
                    // Floors the score at zero instead of letting the punishment make it negative.
                    if (score < Constants.getPunishmentScore()) {
                        score = 0;
                    } else {
                        score -= Constants.getPunishmentScore();
                    }
                }
                BasicBoard boardBeforeRemoval = null;
                if (result) {
                    // The snapshot is taken with the old cards and the selection still in place,
                    // so the caller can animate from them to their replacements.
                    boardBeforeRemoval = new BasicBoard(basicBoard);
                    removeSet();
                }
                return boardBeforeRemoval;
            }
        }
        return null;
    }

    public synchronized boolean checkSet() {
        // Reads only the first three selected positions.
        return checkSet(
                get(basicBoard.selectedMyPoints.get(0)),
                get(basicBoard.selectedMyPoints.get(1)),
                get(basicBoard.selectedMyPoints.get(2)));
    }

    private int getScoreForSet() {
        long timeSpent = System.currentTimeMillis() - lastTimeSetWasRemoved;
        // In a valid set each feature is either equal on all three cards or different on all
        // three, so comparing the first two cards counts the differing features of the whole set;
        // minus one, that count indexes the score tables.
        int differentFeatures = getNumberOfDifferentFeatures(get(basicBoard.selectedMyPoints.get(0)), get(basicBoard.selectedMyPoints.get(1)));
        if (timeSpent > Constants.getMillisBetweenMinAndMax()) {
            return Constants.getMinScore(differentFeatures - 1);
        }
        // Falls from the max score at zero elapsed time toward the min score at the end of the
        // window, using long integer arithmetic. For example, with max 10, min 4, a 10000 ms
        // window and 5000 ms spent: 10 + 5000*(4-10)/10000 = 10 - 3 = 7.
        return Constants.getMaxScore(differentFeatures - 1) + (int) Math.ceil(timeSpent * (Constants.getMinScore(differentFeatures - 1) - Constants.getMaxScore(differentFeatures - 1)) / Constants.getMillisBetweenMinAndMax());
    }

    private synchronized void removeSet() {
        // The positions are copied before the loop because the iterator empties the selection, and
        // shuffle needs them afterwards.
        List<MyPoint> complements = new ArrayList<>();
        for (MyPoint p : basicBoard.selectedMyPoints) {
            complements.add(new MyPoint(p));
        }
        Iterator<MyPoint> iterator = basicBoard.selectedMyPoints.iterator();
        while (iterator.hasNext()) {
            MyPoint p = iterator.next();
            discardPile.add(get(p));
            // The last replacement passes true, so sets are searched only once all three cells
            // hold new cards. Cells still selected, whose cards are leaving, are skipped by
            // isDuplicate, while cells already replaced are compared.
            setRandomCard(p.x, p.y, !iterator.hasNext());
            // Removing the point after drawing makes its new card count in the duplicate checks
            // for the following cells.
            iterator.remove();
        }
        shuffle(complements);
        lastTimeSetWasRemoved = System.currentTimeMillis();
    }

    private void shuffle(List<MyPoint> points) {
        // New Card objects built from the three replacements are put back in a shuffled order of
        // the same positions, so the replacements land in random cells among the three; sets are
        // then recomputed for the new layout.
        Card card1 = new Card(get(points.get(0)));
        Card card2 = new Card(get(points.get(1)));
        Card card3 = new Card(get(points.get(2)));
        Collections.shuffle(points);
        basicBoard.set(card1, points.get(0).x, points.get(0).y);
        basicBoard.set(card2, points.get(1).x, points.get(1).y);
        basicBoard.set(card3, points.get(2).x, points.get(2).y);
        setSets();
    }

    private boolean checkSet(Card c1, Card c2, Card c3) {
        for (int i = 0; i < Constants.getNumberOfFeatures(); i++) {
            int f1 = c1.get(i);
            int f2 = c2.get(i);
            int f3 = c3.get(i);
            boolean r1 = f1 == f2;
            boolean r2 = f2 == f3;
            boolean r3 = f1 == f3;
            // Fails when exactly two of the three values match: f1==f2 differing from f3, f2==f3
            // differing from f1, or f1==f3 differing from f2. For example, 0, 0, 1 fails on the
            // first test, so only all-equal or all-different values pass every feature.
            if ((r1 && !r2) || (!r1 && r2) || (r3 && !r2)) {
                return false;
            }
        }
        return true;
    }

    private static int getNumberOfDifferentFeatures(Card c1, Card c2) {
        int result = 0;
        for (int j = 0; j < Constants.getNumberOfFeatures(); j++) {
            int f1 = c1.get(j);
            int f2 = c2.get(j);
            boolean r1 = f1 == f2;
            if (!r1) result++;
        }
        return result;
    }

    private void setRandomCard(int x, int y, boolean mustCheckSets) {
        boolean firstTime = true;
        // The first pass always draws. Later passes redraw while the card repeats another
        // unselected card or, when mustCheckSets is set, while the grid has no set.
        while (firstTime || isDuplicate(x, y) || (mustCheckSets && !setSets())) {
            if (drawPile.isEmpty()) {
                // The refill happens before the current card is discarded, so the card being
                // replaced is not drawn straight back in this pass.
                drawPile = new ArrayList<>(discardPile);
                discardPile.clear();
                Collections.shuffle(drawPile);
            }
            if (!firstTime) {
                // Cards that are redrawn over go to the discard pile, so they return after the
                // next reshuffle.
                discardPile.add(basicBoard.get(x, y));
            }
            basicBoard.set(drawPile.get(0), x, y);
            drawPile.remove(0);
            firstTime = false;
        }
    }

    private boolean isDuplicate(int x, int y) {
        for (int j = 0; j < basicBoard.getWidth(); j++) {
            for (int k = 0; k < basicBoard.getHeight(); k++) {
                // Selected cells and the cell itself are left out of the comparison, and null
                // cells never count as matches.
                if (!isSelected(j, k) && (j != x || k != y)) {
                    if (basicBoard.get(x, y) != null && basicBoard.get(j, k) != null && basicBoard.get(x, y).equals(basicBoard.get(j, k))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public synchronized boolean checkSets() {
        return setSets();
    }

    private boolean setSets() {
        sets = new ArrayList<>();
        for (int x1 = 0; x1 < basicBoard.getWidth(); x1++) {
            for (int y1 = 0; y1 < basicBoard.getHeight(); y1++) {
                int index1 = basicBoard.getHeight() * x1 + y1;
                for (int x2 = 0; x2 < basicBoard.getWidth(); x2++) {
                    for (int y2 = 0; y2 < basicBoard.getHeight(); y2++) {
                        int index2 = basicBoard.getHeight() * x2 + y2;
                        // Positions are ranked by height*x+y, and each later position must rank at
                        // or above the previous one while differing from it. Each unordered triple
                        // of distinct cells is therefore tested once; on a 3x1 grid that is only
                        // the triple ranked 0, 1, 2.
                        if ((x1 != x2 || y1 != y2) && index2 >= index1) {
                            for (int x3 = 0; x3 < basicBoard.getWidth(); x3++) {
                                for (int y3 = 0; y3 < basicBoard.getHeight(); y3++) {
                                    int index3 = basicBoard.getHeight() * x3 + y3;
                                    if ((x1 != x3 || y1 != y3) && (x2 != x3 || y2 != y3) && index3 >= index2) {
                                        boolean result = checkSet(get(x1, y1), get(x2, y2), get(x3, y3));
                                        if (result) {
                                            List<MyPoint> trip = new ArrayList<>();
                                            trip.add(new MyPoint(x1, y1));
                                            trip.add(new MyPoint(x2, y2));
                                            trip.add(new MyPoint(x3, y3));
                                            sets.add(trip);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns true when at least one set exists, which setRandomCard uses to keep redrawing.
        return !sets.isEmpty();
    }

    public int getWidth() {
        return basicBoard.getWidth();
    }

    public int getHeight() {
        return basicBoard.getHeight();
    }
}
