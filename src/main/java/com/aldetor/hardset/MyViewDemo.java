/*
 * Shows a board that cannot be touched, with no score, timer or text: it only fills the background
 * and draws a BoardDrawer built in demo mode (third argument true). initGame(null) loads the fixed
 * board from BasicBoard.getDemoBoardValidSets1, and a caller can pass its own board to replace it.
 */
package com.aldetor.hardset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyViewDemo extends View {

    BoardDrawer boardDrawer;
    Board board;

    int screenHeight = -1;
    int screenWidth = -1;

    Rect rect = new Rect();

    Paint paint = new Paint();

    public MyViewDemo(Context context) {
        super(context);
        init(context);
    }

    public MyViewDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyViewDemo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
    }

    private void  init(final Context context) {
        screenHeight = screenWidth = -1;
        this.initGame(null);
    }

    public void initGame(Board board) {
        if (board == null) {
            board = new Board(BasicBoard.getDemoBoardValidSets1());
        }
        this.board = board;
        // Each new drawer gets the previous drawer's id + 1, starting from 0.
        int gameID = 0;
        if (boardDrawer != null) {
            synchronized (boardDrawer.gameID) {
                gameID = boardDrawer.gameID.get() + 1;
            }
        }
        boardDrawer = new BoardDrawer(board, gameID, true);

        boardDrawer.relative_y_position = -1.0f;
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

        boardDrawer.draw(canvas);
    }
}
