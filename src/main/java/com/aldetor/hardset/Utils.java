/*
 * Static helpers that find the Activity behind a Context, size text to fit a width or height, copy
 * 2D int arrays, and work out tile sizes from screen dimensions.
 */
package com.aldetor.hardset;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.Rect;

public class Utils {
    public static Activity getActivity(Context context){
        // Walks the chain of getBaseContext calls and returns null when it ends at a non-wrapper
        // without reaching an Activity.
        while (context instanceof ContextWrapper){
            if(context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private static Rect tmpRect = new Rect();
    public  static float getTextSizeForWidth(Paint paint,float width, String text){
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        paint.getTextBounds(text, 0, text.length(), tmpRect);
        // Text width grows linearly with size, so one measurement at 48 is scaled; text 120 px
        // wide at 48 with a target of 240 gives 96. Empty text measures 0, and the float division
        // then gives infinity or NaN.
        float desiredTextSize = testTextSize * width / tmpRect.width();
        return desiredTextSize;
    }

    public  static float getTextSizeForHeight(Paint paint,float height, String text){
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        paint.getTextBounds(text, 0, text.length(), tmpRect);
        float desiredTextSize = testTextSize * height / tmpRect.height();
        return desiredTextSize;
    }

    public static void copy(int a[][], int b[][]){
        for(int i=0;i<a.length;i++){
            // Every row uses the length of a's first row, so a must be rectangular and b at least
            // as large.
            for(int j=0;j<a[0].length;j++){
                b[i][j] = a[i][j];
            }
        }
    }

    public static int getTileSize(int screenWidth, int screenHeight, int maxX, int maxY, boolean singleLine) {
        if(singleLine)
            return(int)(screenWidth / (maxX + 0.5) - 4);
        return Math.min((int) (Math.min(screenWidth, screenHeight) / (maxX + 0.5) - 4), (int) (screenHeight / ((double) maxY + 2) - 4));
    }

    public static int getReducedTileSize(int screenWidth, int screenHeight, int width){
        // A width of -1 means no width limit; for a 1080 × 1920 screen, min(1080, 1280) / 20 = 54,
        // and a width of 200 lowers this to 200 / 5 = 40.
        return width == -1 ? Math.min(screenWidth, screenHeight*2/3)/20 : Math.min(Math.min(screenWidth, screenHeight*2/3)/20,width/5);
    }
}
