package com.aldetor.hardset;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose scroll bar takes a given colour.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBarColor(int color) {
        // The thumb drawable can be set from code only since API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setVerticalScrollbarThumbDrawable(new ColorDrawable(color));
        }
    }
}
