/*
 * Stand-in for the BubbleLayout view library (com.daasuu:BubbleLayout), which no registry here
 * serves: a plain frame that holds a comment row, drawn as a rounded bubble background.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.rgb(0xE3, 0xEE, 0xFA));
        bubble.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
    }
}
