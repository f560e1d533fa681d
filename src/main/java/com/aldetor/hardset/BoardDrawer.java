package com.aldetor.hardset;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Center board draw
 */

public class BoardDrawer
{
    Paint paint;
    Board board;
    Rect rect;
    int tileSize;

    private int highlightSetIndex;

    public AtomicInteger gameID;

    private final float strokeWidthQuotient = 65;
    float relative_y_position = 0.5555556f;

    boolean isDemo = false; // Demo mode affects the tile size
    BasicBoard animation = null;

    public BoardDrawer(Board board, int gameID, boolean isDemo)
    {
        this.board = board;
        paint = new Paint();
        rect = new Rect();

        highlightSetIndex = -1;
        this.isDemo = isDemo;

        this.gameID = new AtomicInteger(gameID);
    }

    synchronized public boolean isEnabled()
    {
        return animation == null;
    }

    // Select the card at the given tile position and keep the resulting board as the animation frame
    synchronized public BasicBoard selectCard(int x, int y)
    {
        return animation = board.selectCard(x, y);
    }

    public void highlightNextSet()
    {
        // Clear the animation before highlighting
        clearAnimation();
        synchronized (this)
        {
            // Wraps through the board's sets, so repeated calls cycle back to the first one. The
            // index starts at -1, so the first call highlights set 0. With an empty set list the
            // modulo divides by zero and throws.
            highlightSetIndex = (highlightSetIndex + 1) % board.getSets().size();
        }
    }

    // Return tile board position. Return null if point not in the rect.
    public Point coordinatesToTilePosition(Point p)
    {
        // A negative rect edge is treated as no board drawn yet, and a touch outside the rect
        // gives null. The right and bottom edges are exclusive, so a touch maps to a tile on the
        // board.
        if (p == null || rect.left < 0 || rect.top < 0 || rect.right < 0 || rect.bottom < 0 || p.x < rect.left || p.x >= rect.right || p.y < rect.top || p.y >= rect.bottom)
        {
            return null;
        }

        // Integer division maps pixels to tiles: with left 40 and tileSize 100, x 255 gives column
        // 2.
        return new Point((p.x - rect.left) / tileSize, (p.y - rect.top) / tileSize);
    }

    // Board area on the screen, centered horizontally and placed vertically at relative_y_position.
    public static Rect getRect(int width, int height, int boardWidth, int boardHeight, float relative_y_position, boolean isDemo) // isDemo is important for tileSize calculation.
    {
        int tileSize = Utils.getTileSize(width, height, boardWidth, boardHeight, isDemo);

        int midX = width / 2;

        // The half width is rounded down once and used on both sides. With width 1080, boardWidth
        // 3 and tileSize 333 it gives left 41 and right 1039.
        int left = midX - ((boardWidth * tileSize) / 2);
        int right = midX + ((boardWidth * tileSize) / 2);

        float midY = height * relative_y_position;

        int boardHeightPx = boardHeight * tileSize;

        // boardHeightPx / 2 is integer division before it is applied to the float midY, so an odd
        // pixel height loses half a pixel on each side.
        float topY = midY - (boardHeightPx / 2);
        float bottomY = midY + (boardHeightPx / 2);

        // Any negative relative position pins the board to the top instead of centering it at that
        // fraction of the height.
        if (relative_y_position < 0)
        {
            // Pin the board to the top
            topY = 0;
            bottomY = boardHeightPx;
        }

        return new Rect(left, (int) topY, right, (int) bottomY);
    }

    public void draw(Canvas canvas)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Recomputed every frame so tile positions follow canvas size changes.
        // coordinatesToTilePosition also reads this field and rect, so touches map against the
        // last drawn frame.
        tileSize = Utils.getTileSize(width, height, board.getWidth(), board.getHeight(), isDemo);

        paint.setStyle(Paint.Style.FILL);

        Rect rect = getRect(width, height, board.getWidth(), board.getHeight(), relative_y_position, isDemo);
        // Stores the layout for touch mapping. It must use the same arguments as the tileSize call
        // above, or the two would disagree.
        this.rect = rect;
        int left = rect.left;
        int top = rect.top;

        BasicBoard basicBoard = board.basicBoard;

        // Show the animation frame unless a set is being highlighted
        BasicBoard animation = this.animation;
        if (animation != null && highlightSetIndex < 0)
        {
            basicBoard = animation;
        }

        boolean outColor;
        // Draw cards
        for (int i = 0; i < basicBoard.getWidth(); i++)
        {
            for (int j = 0; j < basicBoard.getHeight(); j++)
            {
                paint.setStyle(Paint.Style.FILL);

                Rect r = new Rect(i * tileSize + left, j * tileSize + top, (i + 1) * tileSize + left, (j + 1) * tileSize + top);

                // Highlight selected cards and the cards of the highlighted set.
                if (basicBoard.isSelected(i, j) || (highlightSetIndex >= 0 && board.getSets().get(highlightSetIndex).contains(new MyPoint(i, j))))
                {
                    float highlightWidth = tileSize / 20f; // highlight width
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(highlightWidth);
                    paint.setColor(Color.BLUE);

                    // The float round-rect overload needs API 21, so older devices get plain
                    // rectangles.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The outline is inset by its own stroke width so it stays inside the
                        // tile.
                        canvas.drawRoundRect(highlightWidth + i * tileSize + left, highlightWidth + j * tileSize + top, i * tileSize + (tileSize + left) - highlightWidth, j * tileSize + (tileSize + top) - highlightWidth, highlightWidth, highlightWidth, paint);
                    }
                    else
                    {
                        canvas.drawRect(highlightWidth + i * tileSize + left, highlightWidth + j * tileSize + top, i * tileSize + (tileSize + left) - highlightWidth, j * tileSize + (tileSize + top) - highlightWidth, paint);
                    }

                    paint.setStyle(Paint.Style.FILL);
                }



                int[] features = basicBoard.get(i, j).features;

                if (Constants.LEVEL_DESIGN == 1)
                {
                    // In this layout features are 0 outer color, 1 inner shape, 2 inner color, 3
                    // background shape (optional) and 4 center circle color (optional).
                    int outerColor = Constants.getOuterColor(features[0]);

                    if (features.length >= 4) // background shape
                    {
                        switch(features[3])
                        {
                            // A background value other than 0, 1 or 2 draws no background.
                            case 0:
                                drawHexagon(canvas, outerColor, r.centerX(), r.centerY(), tileSize * 0.8f);
                                break;
                            case 1:
                                drawCircle(canvas, outerColor, r.centerX(), r.centerY(), tileSize * 0.8f, false);
                                break;
                            case 2:
                                drawSquare(canvas, outerColor, r.centerX(), r.centerY(), tileSize * 0.8f);
                                break;
                        }
                    }
                    else
                    {
                        drawSquare(canvas, outerColor, r.centerX(), r.centerY(), tileSize * 0.8f);
                    }

                    int innerColor = Constants.getInnerColor(features[2]);
                    outColor = (features.length >= 5); // A fifth feature adds a circle in the center
                    switch(features[1]) // inner shape
                    {
                        case 0:
                            drawDiamond(canvas, innerColor, r.centerX(), r.centerY(), tileSize * (outColor? 0.5f : 0.4f)); // With a fifth feature, draw the shape larger
                            break;
                        case 1:
                            drawTriangle(canvas, innerColor, r.centerX(), r.centerY(), tileSize * (outColor? 0.5f : 0.4f));
                            break;
                        case 2:
                            drawRectangle(canvas, innerColor, r.centerX(), r.centerY(), tileSize * (outColor? 0.5f : 0.4f));
                            break;
                    }
                    if (outColor)
                    {
                        // Reuses the outer color table for the optional center dot.
                        outerColor = Constants.getOuterColor(features[4]);
                        drawCircle(canvas, outerColor, r.centerX(), r.centerY(), tileSize * .2f, true);
                    }
                }
                else
                {
                    if (features.length >= 5) // draw the color outside
                    {
                        // In the other layout, feature 4 gives the tile background. The color
                        // table is swapped when CLASSIC_COLORS is set.
                        int backgroundColor = (Constants.CLASSIC_COLORS)? Constants.getInnerColor(features[4]) : Constants.getOuterColor(features[4]);

                        drawSquare(canvas, backgroundColor, r.centerX(), r.centerY(), tileSize * .8f);
                    }

                    int symbolColor = Constants.getInnerColor(features[0]);
                    // The symbol color uses the opposite table from the background, so the two
                    // never come from the same palette.
                    if ((!Constants.CLASSIC_COLORS && features.length < 5) || (Constants.CLASSIC_COLORS && features.length >= 5))
                    {
                        symbolColor = Constants.getOuterColor(features[0]);
                    }

                    // Decoration Shape
                    outColor = features.length >= 4;
                    int decorationShape = -1;
                    if (outColor)
                    {
                        decorationShape = features[3];
                    }
                    else
                    {
                        decorationShape = 0;
                    }

                    // Feature 1 is a count offset: a value of 0 draws one symbol and 2 draws
                    // three.
                    int repetitions = features[1] + 1;

                    float shapeSize = tileSize * .4f;

                    double translateY;
                    // Vertical stacking: one symbol sits at the center; two are offset ±size/3.6;
                    // three use -size/1.8, center, +size/1.8. With tileSize 100, the shape size is
                    // 40, so three symbols sit about 22 px apart.
                    for (int repetition = 0; repetition < repetitions; repetition++)
                    {
                        translateY = r.centerY(); // Center the shapes.
                        if (repetition == 1)
                        {
                            if (repetitions == 2)
                            {
                                translateY = translateY - shapeSize/3.6d;
                            }
                            else
                            {
                                translateY = translateY - shapeSize/1.8d;
                            }

                        }
                        else if (repetition == 2)
                        {
                            translateY += shapeSize/1.8d;
                        }
                        else if (repetitions == 2)
                        {
                            translateY += shapeSize/3.6d;
                        }

                        switch(features[2])
                        {
                            case 0:
                                drawSnake(canvas, symbolColor, r.centerX(), (int) translateY, shapeSize, decorationShape);
                                break;
                            case 1:
                                drawLine(canvas, symbolColor, r.centerX(), (int) translateY, shapeSize, decorationShape);
                                break;
                            case 2:
                                drawFlatDiamond(canvas, symbolColor, r.centerX(), (int) translateY, shapeSize, decorationShape);
                                break;
                            default:
                                break;
                        }
                    }
                }

                if (Constants.debugOutput)
                {
                    // Test out text output
                    paint.setColor(Color.BLACK);
                    // Fixed pixel sizes, used only for the debug text.
                    paint.setTextSize(30);
                    paint.setStrokeWidth(5);

                    canvas.drawText(basicBoard.get(i, j).toString(), r.left, r.bottom, paint);
                }
            }
        }
    }

    synchronized public void clearAnimation()
    {
        animation = null;
    }

    public void drawTriangle(Canvas canvas, int color, int centerX, int centerY, float len)
    {

        // The radius is half the enlarged length. With len 50, the vertices lie 27.5 px from the
        // center.
        len *= 1.1f; // Make triangles 10% larger. Triangles look a bit smaller than other shapes visually.
        // I will take the center of the triangle to be the origin. Points in the triangle should be pi/2, 7pi/6, 11pi/6, circling back to pi/2 to close the loop
        // radius is len / 2. Let's use the center because it's simpler to me
        double radius = len / 2;

        double angle;
        float x_val, y_val;

        Path path = new Path();

        for (int i = 0; i < 3; i++)
        {
            // Starting at pi/2 points the first vertex down, because screen y grows downward.
            angle = i * (2*Math.PI) / 3;
            angle += Math.PI/2;
            x_val = (float) (centerX + radius * Math.cos(angle));
            y_val = (float) (centerY + radius * Math.sin(angle));

            if (i == 0)
            {
                path.moveTo(x_val, y_val);
            }
            else
            {
                path.lineTo(x_val, y_val);
            }
        }

        // Close off the path.
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        // Draw border around triangle
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // A relative stroke keeps outlines proportional. At tileSize 130 it is 2 px.
        paint.setStrokeWidth(tileSize/(strokeWidthQuotient));
        canvas.drawPath(path, paint);
    }

    public void drawDiamond(Canvas canvas, int color, int centerX, int centerY, float len)
    {
        // Half height is 33% of len, half width is 50% of len.
        len *= 1.2f;
        double leftRight = len/2; // half length
        double topBottom = len * .33f;

        // I will take the center of the diamond to be the origin. Points in the diamond should be (0, top), (-left, 0), (0,-bottom), (right, 0)
        Path path = new Path();
        path.moveTo(centerX, (float) topBottom + centerY);
        path.lineTo(centerX - (float) leftRight, centerY);
        path.lineTo(centerX, centerY - (float) topBottom);
        path.lineTo((float) leftRight + centerX, centerY);
        // The closing point uses len/3 rather than topBottom (0.33·len), so it lands a fraction of
        // a pixel off the first point.
        path.lineTo(centerX, centerY + len/3);

        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        // Draw border around diamond
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(tileSize/(strokeWidthQuotient));
        canvas.drawPath(path, paint);
    }

    public void drawFlatDiamond(Canvas canvas, int color, int centerX, int centerY, float len, int mode)
    {
        // Mode 0 is filled, modes 1 and 2 are outline only, and mode 1 also adds stitch lines. Any
        // other value stays filled.
        Paint.Style style = Paint.Style.FILL_AND_STROKE;
        switch (mode)
        {
            case 0:
                style = Paint.Style.FILL_AND_STROKE;
                break;
            case 1:
            case 2:
                style = Paint.Style.STROKE;
                break;
        }

        // Half height is 18% of len, half width is 50% of len.
        len *= 1.2f;
        double leftRight = len/2; // half length
        double topBottom = len * .18f;

        // I will take the center of the diamond to be the origin. Points in the diamond should be (0, top), (-left, 0), (0,-bottom), (right, 0)
        Path path = new Path();
        path.moveTo(centerX, centerY + (float) topBottom);
        path.lineTo(centerX - (float) leftRight, centerY);
        path.lineTo(centerX, centerY - (float) topBottom);
        path.lineTo((float) leftRight + centerX, centerY);
        path.lineTo(centerX, centerY + (float) topBottom);

        path.close();


        paint.setStyle(style);
        paint.setColor(color);

        // This stroke is also used for the stitch lines below, so they match the outline
        // thickness.
        paint.setStrokeWidth(tileSize/32f);

        canvas.drawPath(path, paint);

        if (mode == 1) // Draw stitch lines
        {
            float centerLineHalf = .17f * len;
            canvas.drawLine(centerX, centerY - centerLineHalf, centerX, centerY + centerLineHalf, paint); // center line between the two halves

            float interval1 = .5f*len;
            float leftX = centerX - interval1;

            float space = .07f * len; // space from the edges

            float line1 = (.25f * len + interval1) * 1 / 4 + leftX + space;
            float line1Half = (float) topBottom * .5f;
            canvas.drawLine(line1, centerY - line1Half, line1, centerY + line1Half, paint);

            float line2 = (.75f * len + interval1) * 1 / 4 + leftX + space;
            float line2Half = .24f * len * .5f;
            canvas.drawLine(line2, centerY - line2Half, line2, centerY + line2Half, paint);

            float line3 = (.42f * len + interval1) * 3 / 4 + leftX - space;
            canvas.drawLine(line3, centerY - line2Half, line3, centerY + line2Half, paint);

            float line4 = leftX + (.6f * len + interval1) * 3 / 4 - space;
            float line4Half = centerLineHalf * .5f;
            canvas.drawLine(line4, centerY - line4Half, line4, centerY + line4Half, paint);
        }

    }

    public void drawSnake(Canvas canvas, int color, int centerX, int centerY, float len, int mode)
    {
        Paint.Style style = Paint.Style.FILL_AND_STROKE;
        switch (mode)
        {
            case 0:
                style = Paint.Style.FILL_AND_STROKE;
                break;
            case 1:
            case 2:
                style = Paint.Style.STROKE;
                break;
            default:
                break;

        }

        // The shape is a zig-zag band through four spine points, thickened by gumWidth above and
        // below.
        len *= .96f; // Shrink length by 4% to compensate for odd rotation.

        float gumWidth = len / 7;

        // x radius
        float r = len * .5f;

        float origin_x = centerX - r;
        float tailOffset = .1f * len;
        float origin_y = centerY + tailOffset; // just under so that it looks centered

        float quarterX = .25f * len;
        float bendY = .2f * len;
        float leftBendX = centerX - quarterX;
        float leftBendY = centerY - bendY;
        float rightBendX = centerX + quarterX;
        float rightBendY = centerY + bendY;
        float end_x = centerX + r;
        float end_y = centerY - tailOffset;

        Path path = new Path();

        path.moveTo(origin_x, origin_y + gumWidth);
        path.lineTo(leftBendX, leftBendY + gumWidth);
        path.lineTo(rightBendX, rightBendY + gumWidth);
        path.lineTo(end_x, end_y + gumWidth);
        path.lineTo(end_x, end_y - gumWidth);
        path.lineTo(rightBendX, rightBendY - gumWidth);
        path.lineTo(leftBendX, leftBendY - gumWidth);
        path.lineTo(origin_x, origin_y - gumWidth);
        path.lineTo(origin_x, origin_y + gumWidth);
        path.close();


        // Round-out corners:
        CornerPathEffect cornerPathEffect = new CornerPathEffect(len/2);
        paint.setPathEffect(cornerPathEffect);

        paint.setStyle(style);
        paint.setStrokeWidth(tileSize/32f);
        paint.setColor(color);

        canvas.drawPath(path, paint);

        // Reset path effect for other paintings
        paint.setPathEffect(null);

        float ratio = .22f;
        if (mode == 1) // Draw stitch lines
        {
            // Five stitches split the width into sixths. The x step (r + len/2)/6 equals len/6.
            // Their ends are shifted by the bend offsets so they follow the zig-zag.
            for (int i = 1; i < 6; i++)
            {
                float shift_top = 0;
                float shift_bottom = i < 3 ? -bendY : 0;
                if (i == 3)
                {
                    shift_bottom = -tailOffset;
                    shift_top = tailOffset;
                }
                if (i > 3)
                {
                    shift_top = bendY;
                }
                float x = origin_x + i * (r + len * .5f) / 6;
                float halfHeight = ratio * len;
                canvas.drawLine(x, centerY - halfHeight + shift_top, x, halfHeight + centerY + shift_bottom, paint);
            }
        }
    }

    public void drawLine(Canvas canvas, int color, int centerX, int centerY, float len, int mode)
    {
        Paint.Style style = Paint.Style.FILL_AND_STROKE;
        switch (mode)
        {
            case 0:
                style = Paint.Style.FILL_AND_STROKE;
                break;
            case 1:
            case 2:
                style = Paint.Style.STROKE;
                break;
            default:
                break;

        }

        len *= .96f; // Shrink so that the side isn't too far out.


        float radius = len * .5f;
        float thickness = .18f; // half thickness

        float left = centerX - radius;
        float right = centerX + radius;
        float top = centerY - thickness * len;
        float bottom = centerY + thickness * len;

        Path path = new Path();

        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);

        path.close();

        paint.setStyle(style);
        paint.setStrokeWidth(tileSize/32f);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        if (mode == 1) // Draw stitch lines
        {
            for (int i = 1; i < 6; i++)
            {
                // The step (radius + len/2)/6 equals len/6, so the five stitches split the bar
                // into six equal parts.
                float x = left + i * (radius + .5f*len) / 6;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
    }

    public void drawHexagon(Canvas canvas, int color, int centerX, int centerY, float len)
    {
        // I will take the center of the hexagon to be the origin. Points in the hexagon are pi/2 + k*pi/3, circling back to pi/2 to close the loop
        // radius is len / 2. Let's use the center because it's simpler to me
        len *= .96f; // Shrink length by 4% to compensate for odd rotation.
        double radius = len / 2;

        double angle;
        float x_val, y_val;

        Path path = new Path();

        // Seven points: the seventh repeats the first vertex, which closes the outline before
        // path.close().
        for (int i = 0; i < 7; i++)
        {
            angle = i * (Math.PI) / 3;
            angle += Math.PI/2;
            x_val = (float) (centerX + radius * Math.cos(angle));
            y_val = (float) (centerY + radius * Math.sin(angle));

            if (i == 0)
            {
                path.moveTo(x_val, y_val);
            }
            else
            {
                path.lineTo(x_val, y_val);
            }
        }

        // Close off the path.
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    // Draw circle
    public void drawCircle(Canvas canvas, int color, int centerX, int centerY, float len, boolean outline)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Drawn with radius len·0.45. With len 80, that is 36 px.
        float radius = len * .9f;
        // Draw circle
        canvas.drawCircle(centerX, centerY, radius/2, paint);

        if (outline)
        {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(tileSize/(strokeWidthQuotient));
            canvas.drawCircle(centerX, centerY, radius/2, paint);
        }
    }

    // Draw square
    public void drawSquare(Canvas canvas, int color, int centerX, int centerY, float len)
    {
        // Draw square in the middle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Scales the square to 86.5% of len. With tileSize 100 and len 80, the square is about 69
        // px wide.
        len *= .865f;
        canvas.drawRect(centerX - len/2, centerY - len/2, centerX + len/2, centerY + len/2, paint);
    }

    public void drawRectangle(Canvas canvas, int color, int centerX, int centerY, float len)
    {
        // Draw rectangle in the middle, taller than wide
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        float right_left = len * .3f;
        float top_bottom = len * .5f;
        canvas.drawRect(centerX - right_left, centerY - top_bottom, centerX + right_left, centerY + top_bottom, paint);

        // Draw border around rectangle
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(tileSize/(strokeWidthQuotient));
        canvas.drawRect(centerX - right_left, centerY - top_bottom, centerX + right_left, centerY + top_bottom, paint);
    }


}
