/*
 * Runs the game screen: it draws the board and the text around it (score, timer, sets found, sets
 * available, level, design, best-score banners) and turns taps into card selections. initGame
 * builds a fresh Board and BoardDrawer and gives the drawer a gameID one higher than before. Each
 * background thread (timer, animation reset, game-over highlighting) keeps the id it started with
 * and stops once the current id differs. In timed mode (Constants.INFINITE_MODE false) the timer
 * thread calls endGame when time runs out, which records the highscore and keeps highlighting
 * remaining sets. onDraw must call its helpers in order, because each helper leaves its on-screen
 * text bounds in tmpTextBounds for the next one to lay out against.
 */
package com.aldetor.hardset;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyView extends View implements ReloadListener {

    /**
     * Created only in timed mode; it ends by itself once its game is over or replaced.
     */
    Thread timerThread;

    BoardDrawer boardDrawer;
    Board board;

    /**
     * -1 means the size is not known yet; onDraw reads the view size whenever either value is
     * negative.
     */
    int screenHeight = -1;
    int screenWidth = -1;

    /**
     * True only until the first initGame, so a saved game is restored once per view, at startup,
     * and later games start fresh.
     */
    boolean startup = true;

    Point gameOverPosition = new Point();
    boolean gameOver = false;

    Date date = new Date();
    /**
     * Used with UTC in drawTimer to show the milliseconds left as minutes and seconds, e.g. 75000
     * ms shows as "01:15".
     */
    DateFormat formatter = new SimpleDateFormat("mm:ss");

    Point animationPosition = new Point();
    Point animationPointsPosition = new Point();
    Point scorePosition = new Point();
    Point timerPosition = new Point();
    Point numSetsPosition = new Point();
    Point availableSetsPosition = new Point();
    Point levelPosition = new Point();
    Point newBestPosition = new Point();
    Point personalBestPosition = new Point();

    Rect rect = new Rect();
    /**
     * Scratch bounds shared by the draw helpers: after a helper runs it holds that text's bounds
     * moved to its drawn position, which onDraw reads to place the next text.
     */
    Rect tmpTextBounds = new Rect();
    Rect tmpTextBounds2 = new Rect();

    Paint paint = new Paint();

    /**
     * Non-null while a "+ n" / "- n" score change floats over the board; the touch handler and the
     * reset threads write it, so it is read and written only under synchronized (this).
     */
    String animationString = null;
    int animationPoints = -1;

    public MyView(Context context) {
        super(context);
        init(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes refresh the cached size used for the background and the text layout.
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
    }

    private void  init(final Context context) {
        screenHeight = screenWidth = -1;
        this.initGame();

        setHapticFeedbackEnabled(true);


        // Lets Notifier.triggerReload and triggerReloadDesign reach this view.
        Notifier.getInstance().registerReloadListener(this);
    }

    private void initGame() {

        gameOver = false;
        // The first game gets id 0; each later game gets the previous drawer's id + 1, so threads
        // still bound to the old id see a mismatch and exit.
        int gameID = 0;
        if (boardDrawer != null) {
            synchronized (boardDrawer) {
                gameID = boardDrawer.gameID.get() + 1;
            }
        }

        // In infinite mode the first game tries the board saved by save(); if SQLController
        // returns none, a new Board is used.
        if (startup && Constants.INFINITE_MODE) {
            board = SQLController.getInstance().restoreGame();
            if (board == null) {
                board = new Board();
            }
            boardDrawer = new BoardDrawer(board, gameID, false);
            startup = false;
        } else {
            board = new Board();
            boardDrawer = new BoardDrawer(board, gameID, false);
        }


        // Window flags are changed on the UI thread; endGame clears this flag again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity()
                        .getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        if (!Constants.INFINITE_MODE) {
            // Ticks once a second to redraw the countdown, and stops when its game is replaced,
            // the game is over, or time has run out (it then ends the game itself).
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read after initGame has already stored the new drawer, so this is the new
                    // game's id.
                    int gameID = boardDrawer.gameID.get();
                    while (!Constants.INFINITE_MODE &&
                            boardDrawer.gameID.get() == gameID &&
                            board.getTimeLeft() >= -1500L &&
                            !gameOver) {
                        try {
                            Thread.sleep(1000);
                            // Checked again after the sleep so a game replaced or ended during the
                            // second is not ended a second time.
                            if (boardDrawer.gameID.get() != gameID || gameOver)
                                break;
                            if (board.getTimeLeft() <= 0) {
                                // Runs on the timer thread, so the redraw is requested with
                                // postInvalidate rather than invalidate.
                                endGame();
                                postInvalidate();
                                break;
                            } else {
                                postInvalidate();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            timerThread.start();
        }
        Utils.getActivity(getContext()).invalidateOptionsMenu();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fallback for a first draw that happens before any focus change has stored the size.
        if (screenHeight < 0 || screenWidth < 0) {
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
        }

        // Background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Constants.getBackgroundColor());
        rect.left = 0;
        rect.top = 0;
        rect.right = screenWidth;
        rect.bottom = screenHeight;
        canvas.drawRect(rect, paint);

        // The board is drawn before the text so the text and banners lie on top of it.
        boardDrawer.draw(canvas);

        drawScore(canvas);

        // Score bounds, saved before later helpers overwrite them. The new-best banner goes above
        // the score; the timer and sets row is centred between the score's bottom and the board's
        // top. Personal best is centred between the score's bottom and the lower top of that row.
        int bottom = tmpTextBounds.bottom;
        drawNewBest(canvas, tmpTextBounds.top);
        drawTimer(canvas, bottom);
        int top = tmpTextBounds.top;
        drawNumberOfSets(canvas, bottom);
        // The parameter order is as drawPersonalBest expects: score bottom first, then the row's
        // top.
        drawPersonalBest(canvas, bottom, Math.max(top, tmpTextBounds.top));

        // Level and design sit in the bottom corners; the larger of their two tops is the upper
        // edge that drawAvailableSets centres against.
        drawCurrentLevel(canvas);
        top = tmpTextBounds.top;
        drawCurrentLevelDesign(canvas);
        top = Math.max(top, tmpTextBounds.top);
        drawAvailableSets(canvas, top);

        drawAnimation(canvas);

        // Also covers time reaching zero before the timer thread has called endGame.
        if (gameOver || (!Constants.INFINITE_MODE && board.getTimeLeft() <= 0)) {
            drawGameOver(canvas);

            Utils.getActivity(getContext()).invalidateOptionsMenu();
        }
    }

    private void drawAnimation(Canvas canvas) {
        // Same lock as the touch handler and the reset threads, so the string cannot become null
        // between the check and the draw.
        synchronized (this) {
            if (animationString != null) {


                paint.setTextSize(boardDrawer.tileSize * 0.35f);
                paint.getTextBounds(animationString, 0, animationString.length(), tmpTextBounds);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                animationPosition.x = boardDrawer.rect.centerX() - tmpTextBounds.width() / 2;
                animationPosition.y = boardDrawer.rect.centerY() - tmpTextBounds.height() / 2;

                // Moves the measured bounds to screen position so the backing box surrounds the
                // drawn text.
                tmpTextBounds.offset(animationPosition.x, animationPosition.y);

                // Alpha is set after setColor because setColor also replaces the alpha. The
                // padding is a fifth of a tile.
                paint.setAlpha(150);
                final float rel_space = 5.0f;
                final float round_angle = 10.0f;
                float offset = boardDrawer.tileSize / rel_space;
                // The float drawRoundRect overload needs API 21, so older devices get a
                // square-cornered box.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                            tmpTextBounds.bottom + offset, round_angle, round_angle, paint);
                } else {
                    canvas.drawRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                            tmpTextBounds.bottom + offset, paint);
                }

                // setColor brings the text back to full opacity after the translucent box.
                paint.setColor(Color.WHITE);

                canvas.drawText(animationString, animationPosition.x, animationPosition.y, paint);

            }

        }
    }

    private void drawScore(Canvas canvas) {
        // Baseline at a third of the space above the board plus half the text height; e.g. board
        // top 300 and text height 40 give y = 100 + 20 = 120.
        final String scoreString = String.valueOf(board.getScore());

        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.4f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.getTextBounds(scoreString, 0, scoreString.length(), tmpTextBounds);

        scorePosition.x = screenWidth / 2 - tmpTextBounds.width() / 2;
        scorePosition.y = boardDrawer.rect.top / 3 + tmpTextBounds.height() / 2;

        tmpTextBounds.offset(scorePosition.x, scorePosition.y);
        canvas.drawText(scoreString, scorePosition.x, scorePosition.y, paint);

        // Puts back the normal typeface so the helpers drawn after this are not bold.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    private void drawGameOver(Canvas canvas) {
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        final String gameOverString = Constants.TIME_IS_UP;

        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.5f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.getTextBounds(gameOverString, 0, gameOverString.length(), tmpTextBounds);

        gameOverPosition.x = screenWidth / 2 - tmpTextBounds.width() / 2;
        // Centred at half the space above the board, so it covers the score and timer area.
        gameOverPosition.y = boardDrawer.rect.top / 2 + tmpTextBounds.height() / 2;

        tmpTextBounds.offset(gameOverPosition.x, gameOverPosition.y);

        // Translucent backing box; its padding and corner radius are both a third of a tile.
        paint.setAlpha(100);
        final float rel_space = 3.0f;
        float offset = boardDrawer.tileSize / rel_space;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                    tmpTextBounds.bottom + offset, offset, offset, paint);
        } else {
            canvas.drawRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                    tmpTextBounds.bottom + offset, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        canvas.drawText(gameOverString, gameOverPosition.x, gameOverPosition.y, paint);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    private void drawAvailableSets(Canvas canvas, int top) {
        String availableSetsString = board.getNumberOfSets() + " " + Constants.AVAILABLE;
        // Exactly one set uses the singular wording.
        if (board.getNumberOfSets() == 1) {
            availableSetsString = "1 " + Constants.AVAILABLE_SINGULAR;
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.2f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        paint.getTextBounds(availableSetsString, 0, availableSetsString.length(), tmpTextBounds);


        availableSetsPosition.x = screenWidth / 2 - tmpTextBounds.width() / 2;
        // Midway between the board's bottom and the top of the bottom-corner labels.
        availableSetsPosition.y = boardDrawer.rect.bottom / 2 + top / 2;

        tmpTextBounds.offset(availableSetsPosition.x, availableSetsPosition.y);

        canvas.drawText(availableSetsString, availableSetsPosition.x, availableSetsPosition.y, paint);
    }

    /**
     * Timed mode only. The box is centred between `top` (score bottom) and `bottom` (top of the
     * timer row); it uses the colour left by the earlier helpers. A record of 0 or less is shown
     * as 0.
     */
    private void drawPersonalBest(Canvas canvas, int top, int bottom) {
        if (!Constants.INFINITE_MODE) {
            String personalBest = Constants.PERSONAL_BEST_STRING;
            if (SQLController.getInstance().getAlltimeBestFast(Constants.LEVEL, Constants.LEVEL_DESIGN) > 0) {
                personalBest += ": " + SQLController.getInstance().getAlltimeBestFast(Constants.LEVEL, Constants.LEVEL_DESIGN);
            } else {
                personalBest += ": 0";
            }

            paint.setTextSize(boardDrawer.tileSize * 0.15f);
            paint.getTextBounds(personalBest, 0, personalBest.length(), tmpTextBounds);


            personalBestPosition.x = screenWidth / 2 - tmpTextBounds.width() / 2;
            // E.g. top 120, bottom 200, text height 20 give y = 60 + 100 + 10 = 170.
            personalBestPosition.y = top/2 + bottom / 2 + tmpTextBounds.height() / 2;

            canvas.drawText(personalBest, personalBestPosition.x + boardDrawer.tileSize * 0.1f, personalBestPosition.y, paint);
        }
    }

    private void drawCurrentLevel(Canvas canvas) {
        // Constants.LEVEL must be a valid index into LEVELS_SHORT.
        String levelString = "Level: " + Constants.LEVELS_SHORT[Constants.LEVEL];
        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.15f);
        paint.getTextBounds(levelString, 0, levelString.length(), tmpTextBounds);

        // Bottom-left corner, inset by 0.15 tile on each side; e.g. tileSize 200 gives (30,
        // screenHeight - 30).
        levelPosition.x = (int)(boardDrawer.tileSize * 0.15f);
        levelPosition.y = (int)(screenHeight - (boardDrawer.tileSize * 0.15f));

        tmpTextBounds.offset(levelPosition.x, levelPosition.y);

        canvas.drawText(levelString, levelPosition.x,  levelPosition.y, paint);
    }

    private void drawCurrentLevelDesign(Canvas canvas) {
        String levelDesignString = "Design: " + Constants.LEVEL_DESIGNS_SHORT[Constants.LEVEL_DESIGN];
        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.15f);
        paint.getTextBounds(levelDesignString, 0, levelDesignString.length(), tmpTextBounds);

        // Right-aligned: the text's right edge ends 0.15 tile from the screen's right edge. The
        // levelPosition point is reused here.
        levelPosition.x = screenWidth - (int)(boardDrawer.tileSize * 0.15f) - tmpTextBounds.width();
        levelPosition.y = (int)(screenHeight - (boardDrawer.tileSize * 0.15f));

        tmpTextBounds.offset(levelPosition.x, levelPosition.y);

        canvas.drawText(levelDesignString, levelPosition.x,  levelPosition.y, paint);
    }

    private void drawNumberOfSets(Canvas canvas, int top) {
        final String numberOfSetsString = String.valueOf(board.getNumberOfSetsFound()) + " sets";

        paint.setColor(Color.BLACK);
        paint.setTextSize(boardDrawer.tileSize * 0.2f);
        paint.getTextBounds(numberOfSetsString, 0, numberOfSetsString.length(), tmpTextBounds);

        // Centred at half the width in infinite mode, which has no timer; otherwise at a third,
        // with the timer at two thirds.
        numSetsPosition.x = screenWidth / (Constants.INFINITE_MODE ? 2 : 3) - tmpTextBounds.width()/2;
        // Midway between the board's top and the score's bottom; e.g. board top 300 and score
        // bottom 120 give 150 + 60 + h/2.
        numSetsPosition.y = boardDrawer.rect.top / 2 + top/2 + tmpTextBounds.height() / 2;

        tmpTextBounds.offset(numSetsPosition.x, numSetsPosition.y);

        canvas.drawText(numberOfSetsString, numSetsPosition.x, numSetsPosition.y, paint);
    }

    private void drawTimer(Canvas canvas, int top) {
        if (!Constants.INFINITE_MODE) {
            String timeString = "00:00";
            // Shows "00:00" once the game is over or no time is left.
            if (!gameOver && board.getTimeLeft() > 0) {
                date.setTime(board.getTimeLeft());
                // UTC keeps the device's zone offset out of the duration; a zone at +05:30 would
                // otherwise add 30 minutes.
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeString = formatter.format(date);
            }

            paint.setColor(Color.BLACK);
            paint.setTextSize(boardDrawer.tileSize * 0.2f);
            paint.getTextBounds(timeString, 0, timeString.length(), tmpTextBounds);

            timerPosition.x = screenWidth * 2/3 - tmpTextBounds.width() / 2;
            timerPosition.y = boardDrawer.rect.top / 2 + top / 2 + tmpTextBounds.height() / 2;

            tmpTextBounds.offset(timerPosition.x, timerPosition.y);

            canvas.drawText(timeString, timerPosition.x, timerPosition.y, paint);
        }
    }

    /**
     * Timed, running games only. It checks all-time, then weekly, then daily bests and shows only
     * the highest one the score strictly beats. `top` is the score's top, so the banner sits
     * halfway up the space above the score.
     */
    private void drawNewBest(Canvas canvas, int top) {
        if (!Constants.INFINITE_MODE && !gameOver) {
            String bestString = null;
            if (board.getScore() > SQLController.getInstance().getAlltimeBestFast(Constants.LEVEL, Constants.LEVEL_DESIGN)) {
                bestString = Constants.ALLTIME_BEST_STRING;
            } else if (board.getScore()  > SQLController.getInstance().getWeeklyBestFast(Constants.LEVEL, Constants.LEVEL_DESIGN)) {
                bestString = Constants.WEEKLY_BEST_STRING;
            } else if (board.getScore() > SQLController.getInstance().getDailyBestFast(Constants.LEVEL, Constants.LEVEL_DESIGN)) {
                bestString = Constants.DAILY_BEST_STRING;
            }

            if (bestString != null) {
                paint.setTextSize(boardDrawer.tileSize * 0.2f);
                paint.getTextBounds(bestString, 0, bestString.length(), tmpTextBounds);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                newBestPosition.x = screenWidth / 2 - tmpTextBounds.width() / 2;
                newBestPosition.y = top/2 + tmpTextBounds.height() / 2;

                tmpTextBounds.offset(newBestPosition.x, newBestPosition.y);

                final float round_angle = 10.0f;
                // Fixed 10-pixel padding, unlike the tile-scaled padding of the other banners.
                final int offset = 10;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                            tmpTextBounds.bottom + offset, round_angle, round_angle, paint);
                } else {
                    canvas.drawRect(tmpTextBounds.left - offset, tmpTextBounds.top - offset, tmpTextBounds.right + offset,
                            tmpTextBounds.bottom + offset, paint);
                }

                // Yellow was set with full alpha, so the box is opaque behind this text.
                paint.setColor(Constants.getTextColor());
                canvas.drawText(bestString, newBestPosition.x, newBestPosition.y, paint);

            }
        }
    }

    /**
     * Turns the raw screen position into coordinates inside the view; e.g. raw (500, 900) with the
     * view at (0, 200) gives (500, 700).
     */
    protected Point getRelativePosition(View view, MotionEvent event) {
        int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        float x = event.getRawX() - viewCoords[0];
        float y = event.getRawY() - viewCoords[1];
        return new Point((int)x, (int)y);
    }

    Point currentPos = new Point();

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves the event unconsumed while play is closed: time up, game over, or
        // the drawer disabled.
        if ((!Constants.INFINITE_MODE && board.getTimeLeft() <= 0) ||
                gameOver ||
                !boardDrawer.isEnabled()) {
            return false;
        }

        Point pos = getRelativePosition(this, event);
        currentPos.x = pos.x;
        currentPos.y = pos.y;

        // Null when the touch misses every tile; the event is still consumed.
        Point tilePosition = boardDrawer.coordinatesToTilePosition(currentPos);
        if (tilePosition != null) {
            final int oldScore = board.getScore();

            // Only ACTION_DOWN selects a card; moves and releases are consumed without effect.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                final int oldNumberOfSelectedCards = board.getSelection().size();
                BasicBoard newSet = boardDrawer.selectCard(tilePosition.x, tilePosition.y);
                if (Constants.HAPTIC) {
                    // Third card selected without forming a set
                    if (newSet == null && board.getSelection().isEmpty() && oldNumberOfSelectedCards == 2) {
                        performHapticFeedback(HapticFeedbackConstants.REJECT);
                    } else {
                        performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                    }
                }

                // A set was found: show the gain (score 10 to 13 shows "+ 3"), then after
                // ANIMATION_TIME clear the drawer's animation and the string.
                if (newSet != null) {
                    synchronized (this) {
                        animationString = "+ " + Integer.toString(board.getScore() - oldScore);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(Constants.ANIMATION_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            boardDrawer.clearAnimation();
                            synchronized (MyView.this) {
                                animationString = null;
                            }
                            postInvalidate();
                        }
                    }).start();
                } else if (oldScore > board.getScore()) {
                    synchronized (this) {
                        animationString = "- " + Integer.toString(oldScore - board.getScore());
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(Constants.ANIMATION_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            synchronized (MyView.this) {
                                animationString = null;
                            }
                            postInvalidate();
                        }
                    }).start();
                }
                // onTouchEvent runs on the UI thread, so invalidate is enough here.
                invalidate();
            }



        }
        return true;
    }

    /**
     * Records the abandoned timed game's positive score unless endGame already did so (gameOver).
     * Then initGame raises gameID, which stops the old game's threads.
     */
    public void newGame() {
        if (!Constants.INFINITE_MODE &&
                !gameOver &&
                board.getScore() > 0) {
            SQLController.getInstance().addHighscore(board.getScore(), board.getNumberOfSetsFound(),
                    Constants.LEVEL, Constants.LEVEL_DESIGN, this.getActivity());
        }
        initGame();
        invalidate();
    }

    public void endGame() {
       // Only the first call does anything. It can run on the timer thread, so window changes go
       // through runOnUiThread and redraws through postInvalidate.
       if (!gameOver) {
           gameOver = true;

           if (Constants.HAPTIC) {
               performHapticFeedback(HapticFeedbackConstants.REJECT);
           }

           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   getActivity()
                           .getWindow()
                           .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               }
           });

           if (!Constants.INFINITE_MODE && board.getScore() > 0) {
               SQLController.getInstance().addHighscore(board.getScore(), board.getNumberOfSetsFound(),
                       Constants.LEVEL, Constants.LEVEL_DESIGN, this.getActivity());
               postInvalidate();
           }

           // Clears the player's selection before starting to highlight the remaining sets one
           // after another.
           board.clearSelection();
           boardDrawer.highlightNextSet();
           postInvalidate();

           // Cycle through the remaining sets until a new game starts or the screen is gone
           new Thread(new Runnable() {
               @Override
               public void run() {
                   int gameID = boardDrawer.gameID.get();
                   // Stops when a new game is started or the view leaves the window.
                   while (boardDrawer.gameID.get() == gameID && isAttachedToWindow()) {
                       try {

                           Thread.sleep(Constants.GAME_OVER_SETS_HIGHLIGHT_TIME);
                           // Re-checked after the sleep so the new game's drawer is not made to
                           // highlight a set.
                           if (boardDrawer.gameID.get() == gameID) {
                               boardDrawer.highlightNextSet();
                           }
                           postInvalidate();
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
           }).start();
           Utils.getActivity(getContext()).invalidateOptionsMenu();
       }
    }

    /**
     * Walks the chain of wrapped base contexts until it finds an Activity; returns null if there
     * is none.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    @Override
    public void reload() {
        newGame();
    }

    @Override
    public void reloadDesign() {
        if (gameOver) {
            newGame();
        } else {
            invalidate();
        }
    }

    /**
     * Infinite mode only: a finished game deletes the saved board, so the next startup begins
     * fresh; otherwise the board is stored for restoreGame.
     */
    public void save() {
        if (Constants.INFINITE_MODE) {
            if (gameOver) {
                SQLController.getInstance().deleteSavedGame();
            } else {
                SQLController.getInstance().saveGame(board);
            }
        }
    }
}
