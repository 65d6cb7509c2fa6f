/*
 * Draws an overlay around one object rectangle. It strokes the rectangle and puts a
 * standing_object label under its bottom-left corner. Two dashed lines sit at a quarter and a half
 * of its height, with a translucent band between them and a moving_object label at the right end
 * of the quarter line. Along the bottom of the view it draws a dark bar holding a tip message and
 * a warning icon. setBounds builds every paint (sized by large), applies rotationDegrees, stores
 * the rectangle and invalidates. Until setBounds has run, onDraw draws nothing.
 */
package lm.app.rideviewcompanion.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import lm.app.rideviewcompanion.R;
import lm.app.rideviewcompanion.util.Util;

public class AdasBoundView extends View {

    /**
     * Null until setBounds runs. The paints are created in the same call, so a non-null value also
     * means every paint exists.
     */
    public Rect bounds;
    public Paint boundsPaint;
    public Paint leftLabelBackground;
    public TextPaint leftTextPaint;

    public Paint bottomBarPaint;
    public TextPaint centerTextPaint;

    public Paint dashedLinePaint;
    public Paint bandPaint;

    public Paint rightLabelBackground;
    public TextPaint rightTextPaint;

    /**
     * Read only inside setBounds, so changing it takes effect on the next setBounds call.
     */
    public boolean large = false;

    /**
     * Passed to setRotation only inside setBounds.
     */
    public int rotationDegrees = 0;

    public AdasBoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (this.bounds == null) {
            return;
        }

        canvas.drawRect(bounds, boundsPaint);

        // The label box starts one stroke width right of and below the bottom-left corner, so it
        // clears the outline.
        float leftText_x = bounds.left + boundsPaint.getStrokeWidth();
        float leftText_y = bounds.bottom + boundsPaint.getStrokeWidth();

        String leftText = getResources().getString(R.string.standing_object);

        Paint.FontMetrics metrics = leftTextPaint.getFontMetrics();

        // Width is the text width plus one text size, which leaves half a text size of padding on
        // each side because the text is drawn at x + size/2. The bottom edge is y + textSize +
        // metrics.bottom. For example, y = 200, size 16 and bottom 4 give 220.
        float text_width = leftTextPaint.measureText(leftText) + leftTextPaint.getTextSize();
        int text_height = (int) (metrics.bottom + leftText_y + leftTextPaint.getTextSize());

        Rect rect = new Rect((int)leftText_x, (int)leftText_y, (int)(leftText_x + text_width), text_height);
        canvas.drawRect(rect, leftLabelBackground);


        // The baseline sits one text size below the top of the label box.
        canvas.drawText(getResources().getString(R.string.standing_object), bounds.left + boundsPaint.getStrokeWidth() + (leftTextPaint.getTextSize() / 2), bounds.bottom + boundsPaint.getStrokeWidth() + leftTextPaint.getTextSize(), leftTextPaint);


        // Integer division truncates. For example, top 100 and bottom 300 give lengths 50 and 100,
        // so the lines fall at y = 250 and y = 200.
        int line_rel_1_length = (bounds.bottom - bounds.top) / 4;
        int line_rel_2_length = (bounds.bottom - bounds.top) / 2;


        int line_rel_1_y = bounds.bottom - line_rel_1_length;
        int line_rel_2_y = bounds.bottom - line_rel_2_length;
        canvas.drawLine(bounds.left, line_rel_1_y, bounds.right, line_rel_1_y, dashedLinePaint);
        canvas.drawLine(bounds.left, line_rel_2_y, bounds.right, line_rel_2_y, dashedLinePaint);
        canvas.drawRect(bounds.left, line_rel_1_y, bounds.right, line_rel_2_y, bandPaint);


        // The right label hangs leftwards from one stroke inside bounds.right, with its top on the
        // quarter line. Its height also adds the dashed stroke width, so the text below the line
        // still fits.
        float rightText_x = (bounds.right - boundsPaint.getStrokeWidth());
        float rightText_y = (line_rel_1_y);

        String rightText = getResources().getString(R.string.moving_object);

        metrics = rightTextPaint.getFontMetrics();

        text_width = rightTextPaint.measureText(rightText) + rightTextPaint.getTextSize();
        text_height = (int) (metrics.bottom + rightText_y + rightTextPaint.getTextSize() + dashedLinePaint.getStrokeWidth());

        rect = new Rect((int)(rightText_x - text_width), (int)rightText_y, (int)rightText_x, text_height);
        canvas.drawRect(rect, rightLabelBackground);
        // The x is recomputed so the text ends half a text size inside the box's right edge. The y
        // is pushed down by the dashed stroke so the text clears the line.
        rightText_x = bounds.right - rightTextPaint.measureText(getResources().getString(R.string.moving_object)) - boundsPaint.getStrokeWidth() - (rightTextPaint.getTextSize() / 2);
        rightText_y = line_rel_1_y + dashedLinePaint.getStrokeWidth();
        canvas.drawText(getResources().getString(R.string.moving_object), rightText_x, rightText_y + rightTextPaint.getTextSize(), rightTextPaint);


        int bar_top = (int) (getHeight() - (centerTextPaint.getTextSize() * 4)); // нижняя полоса высотой в четыре размера текста
        canvas.drawRect(new Rect(0, bar_top, getWidth(), getHeight()), bottomBarPaint);
        // centerTextPaint is center-aligned, so this x is the middle of the message rather than
        // its start.
        int textMessageX = (int) (getWidth() * 0.49);
        int textMessageY = (int) (getHeight() - (centerTextPaint.getTextSize() * 2));
        int leftRender = 0;
        int topRender = 0;
        int width = 0;
        int height = 0;
        // Views wider than 1000 px get the single-line adas_tip_common. Narrower ones get
        // adas_tip_small, split into lines.
        if(getWidth()>1000){
            canvas.drawText(getResources().getString(R.string.adas_tip_common), textMessageX, textMessageY, centerTextPaint);

            // For example, width 1200 gives text x 588 and icon x 88. The icon is a 42 px square
            // whose top is 50 px above the text baseline.
            leftRender = (int)((textMessageX)*0.15); // стартовое положение иконки по X
            topRender =  textMessageY-50; // стартовое положение иконки по Y
            width = (int)(getWidth()* 0.035);
            height = (int)(getWidth()* 0.035);
        }
        else{
            textMessageX = (int) (getWidth() / 2.1);

            String fullText = getResources().getString(R.string.adas_tip_small);
            String[] lines = fullText.split("\n"); // Разбиваем по \n

            int startY = (int) (getHeight() - (centerTextPaint.getTextSize() * 3)); // Поднимаем выше
            int lineSpacing = (int) 10;  // смещение строки от startY, растёт с каждой строкой

            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], textMessageX, startY + lineSpacing, centerTextPaint);
                // The offset grows from 10 to 50 to 130 (each step is offset + offset + 30), so
                // the gaps widen with each line.
                lineSpacing += lineSpacing + 30;
            }
            leftRender = (int)((textMessageX)*0.15); // стартовое положение иконки по X
            // A wider icon share (5.5% of width) is used here. For example, width 800 gives a 44
            // px square.
            width = (int)(getWidth()* 0.055);
            height = (int)(getWidth()* 0.055);
            topRender =  startY-15; // стартовое положение иконки по Y

        }


        //Icon render
        Drawable icon = getResources().getDrawable(R.drawable.ic_baseline_warning);
        icon.setBounds(leftRender, topRender, leftRender+width, topRender+height); //задаем размеры иконки
        icon.draw(canvas); // отрисовываем всю иконку

        canvas.rotate(90);
    }


    /**
     * Every call creates new paints, so the sizes follow large as it is at call time. The
     * rectangle is stored last and then a redraw is requested.
     */
    public void setBounds(Rect bounds) {
        boundsPaint = new Paint();
        boundsPaint.setColor(getResources().getColor(R.color.red_light));
        boundsPaint.setStrokeWidth(large ? Util.dpToPx(getResources(), 4) : Util.dpToPx(getResources(), 2));
        boundsPaint.setStyle(Paint.Style.STROKE);

        leftLabelBackground = new Paint();
        leftLabelBackground.setColor(getResources().getColor(R.color.red_light));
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

        dashedLinePaint = new Paint();

        dashedLinePaint.setColor(getResources().getColor(R.color.orange_dark));//line color
        dashedLinePaint.setStrokeWidth(large ? Util.dpToPx(getResources(), 4) : Util.dpToPx(getResources(), 2));//line width
        dashedLinePaint.setStyle(Paint.Style.STROKE);

        bandPaint = new Paint();
        bandPaint.setColor(getResources().getColor(R.color.orange_light));//bandcolor
        bandPaint.setStrokeWidth(0);
        bandPaint.setStyle(Paint.Style.FILL);
        // setAlpha comes after setColor because setColor also sets alpha. With this order, 50 of
        // 255 holds and the band stays translucent.
        bandPaint.setAlpha(50);

        if (large) {
            // The dash pattern is 30 px on and 30 px off in large mode, and 10 and 10 otherwise,
            // both starting at phase 0.
            dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{30, 30, 30, 30}, 0));
        } else {
            dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        }

        rightLabelBackground = new Paint();
        rightLabelBackground.setColor(getResources().getColor(R.color.orange_dark));//line color
        rightLabelBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        rightLabelBackground.setStrokeWidth(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 6));

        rightTextPaint = new TextPaint();
        rightTextPaint.setColor(getResources().getColor(R.color.colorAccent));
        rightTextPaint.setTextSize(large ? Util.dpToPx(getResources(), 12) : Util.dpToPx(getResources(), 8));

        this.setRotation(this.rotationDegrees);

        this.bounds = bounds;

        invalidate();
    }

    /**
     * Only stores the value. The view rotates when setBounds runs next.
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
