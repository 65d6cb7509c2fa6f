/*
 * Draws an overlay for one object rectangle. It outlines the rectangle and fills it with a
 * translucent band, then puts a moving_object label inside its top-left corner. Along the bottom
 * of the view it draws a dark bar holding the adas_right_alert message and a warning icon,
 * positioned by whether the view is wider than 1000 px. setBounds builds every paint (sized by
 * large), applies rotationDegrees, stores the rectangle and invalidates. Before that call, bounds
 * is null and onDraw draws nothing.
 */
package lm.app.rideviewcompanion.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import lm.app.rideviewcompanion.R;
import lm.app.rideviewcompanion.util.Util;

public class DriverAdasBoundView extends View{
    /**
     * Null until setBounds runs. The paints are created in that same call.
     */
    public Rect bounds;
    public Paint boundsPaint;
    public Paint leftLabelBackground;
    public TextPaint leftTextPaint;

    public Paint bottomBarPaint;

    public TextPaint centerTextPaint;

    public Paint bandPaint;

    /**
     * Read only in setBounds, so it applies from the next setBounds call.
     */
    public boolean large = false;

    /**
     * Applied to the view only inside setBounds.
     */
    public int rotationDegrees = 0;


    public DriverAdasBoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.bounds == null) {
            return;
        }

        // The outline is drawn before the fill. bandPaint has alpha 50, so the outline still shows
        // through where they overlap.
        canvas.drawRect(bounds, boundsPaint);
        canvas.drawRect(bounds, bandPaint);

        float leftText_x = bounds.left + boundsPaint.getStrokeWidth();
        // The label sits inside the box at the top-left, offset one stroke width from both edges.
        float leftText_y = bounds.top + boundsPaint.getStrokeWidth();
        String leftText = getResources().getString(R.string.moving_object);
        Paint.FontMetrics metrics = leftTextPaint.getFontMetrics();
        // Width is the text width plus one text size, which gives half a text size of padding per
        // side. The bottom edge is top + textSize + metrics.bottom.
        float text_width = leftTextPaint.measureText(leftText) + leftTextPaint.getTextSize();
        int text_height = (int) (metrics.bottom + leftText_y + leftTextPaint.getTextSize());
        Rect rect = new Rect((int)leftText_x, (int)leftText_y, (int)(leftText_x + text_width), text_height);
        canvas.drawRect(rect, leftLabelBackground);
        // The text starts half a text size in, with its baseline one text size below the label
        // top.
        canvas.drawText(getResources().getString(R.string.moving_object), bounds.left + boundsPaint.getStrokeWidth() + (leftTextPaint.getTextSize() / 2), bounds.top + boundsPaint.getStrokeWidth() + leftTextPaint.getTextSize(), leftTextPaint);

        int bar_top = (int) (getHeight() - (centerTextPaint.getTextSize() * 4)); // нижняя полоса высотой в четыре размера текста
        canvas.drawRect(new Rect(0, bar_top, getWidth(), getHeight()), bottomBarPaint);

        int textMessageX = 0;
        int textMessageY = 0;
        int leftRender = 0;
        int topRender = 0;
        int width = 0;
        int height = 0;

        // The message x is its center because centerTextPaint is center-aligned. The baseline is
        // two text sizes above the bottom, in the middle of the four-size bar.
        if(getWidth()> 1000){
            textMessageX = (int) (getWidth() * 0.41);
            textMessageY = (int) (getHeight() - (centerTextPaint.getTextSize() * 2));

            // getWidth()/3 is integer division. For example, width 1200 gives 400, an icon x of 74
            // and a 42 px icon square.
            leftRender = (int)((getWidth()/3)*0.185); // стартовое положение иконки по X
            topRender =  textMessageY-50; // стартовое положение иконки по Y
            width = (int)(getWidth()* 0.035);
            height = (int)(getWidth()* 0.035);

            canvas.drawText(getResources().getString(R.string.adas_right_alert), textMessageX, textMessageY, centerTextPaint);

        }
        else{
            // For example, width 800 gives a text center at 408, an icon x of 35 (800 × 0.55 ×
            // 0.08) and a 44 px icon square.
            textMessageX = (int) (getWidth() * 0.51);
            textMessageY = (int) (getHeight() - (centerTextPaint.getTextSize() * 2));

            width = (int)(getWidth()* 0.055);
            height = (int)(getWidth()* 0.055);
            topRender =  (int) ((getHeight() - (centerTextPaint.getTextSize() * 3))-12); // стартовое положение иконки по Y
            leftRender = (int)((getWidth()*0.55)*0.08); // стартовое положение иконки по X

            canvas.drawText(getResources().getString(R.string.adas_right_alert), textMessageX, textMessageY, centerTextPaint);

        }

        //Icon render
        Drawable icon = getResources().getDrawable(R.drawable.ic_baseline_warning);
        icon.setBounds(leftRender, topRender, leftRender+width, topRender+height); //задаем размеры иконки
        icon.draw(canvas); // отрисовываем всю иконку

        canvas.rotate(90);
    }

    /**
     * Every call creates new paints, so the sizes follow large as it is at call time.
     */
    public void setBounds(Rect bounds) {
        boundsPaint = new Paint();
        boundsPaint.setColor(getResources().getColor(R.color.orange_dark));
        boundsPaint.setStrokeWidth(large ? Util.dpToPx(getResources(), 4) : Util.dpToPx(getResources(), 2));
        boundsPaint.setStyle(Paint.Style.STROKE);

        bandPaint = new Paint();
        bandPaint.setColor(getResources().getColor(R.color.orange_light));//bandcolor
        bandPaint.setStyle(Paint.Style.FILL);
        // setAlpha follows setColor, which would otherwise reset alpha. That keeps the fill at 50
        // of 255.
        bandPaint.setAlpha(50);

        leftLabelBackground = new Paint();
        leftLabelBackground.setColor(getResources().getColor(R.color.orange_dark));
        leftLabelBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        leftLabelBackground.setStrokeWidth(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));

        leftTextPaint = new TextPaint();
        leftTextPaint.setColor(getResources().getColor(R.color.colorAccent));
        leftTextPaint.setTextSize(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));

        bottomBarPaint = new Paint();
        bottomBarPaint.setColor(getResources().getColor(R.color.main_color_black));
        bottomBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomBarPaint.setStrokeWidth(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));

        centerTextPaint = new TextPaint();
        centerTextPaint.setColor(getResources().getColor(R.color.colorAccent));
        centerTextPaint.setTextSize(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));
        centerTextPaint.setTextAlign(Paint.Align.CENTER); // Чтобы выровнять текст по центру

        TextPaint headerTextPaint = new TextPaint();
        headerTextPaint.setColor(getResources().getColor(R.color.colorAccent));
        headerTextPaint.setTextSize(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));

        // rotationDegrees reaches the view only here.
        this.setRotation(this.rotationDegrees);

        this.bounds = bounds;

        invalidate();
    }

    /**
     * Only stores the value. setBounds applies it.
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

}
