/*
 * Shows two values as consecutive arcs on a background ring, drawn by one child DoughnutView. When
 * the chart's size changes, it takes the largest padded square, makes the stroke one fifteenth of
 * its side, applies that to the arc paints and lays the child out in that square. The child's own
 * onSizeChanged then insets its arc rectangle by that stroke. The percent setters only convert
 * values to sweep degrees. The primary arc starts at the origin angle and the secondary starts
 * where the primary ends.
 */
package lm.app.rideviewcompanion.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import lm.app.rideviewcompanion.R;

/**
 * onLayout is empty, so the child is placed only in onSizeChanged.
 */
public class DoughnutChart extends ViewGroup {
    public DoughnutView doughnutView;

    public Paint ringPaint;
    public Paint primaryArcPaint;
    public Paint secondaryArcPaint;

    public TextPaint primaryTextPaint;
    public TextPaint secondaryTextPaint;

    public float primarySweep;
    public float secondarySweep;

    public int primaryColor;
    public int secondaryColor;

    public final RectF arcRect = new RectF();

    public float strokeWidth;
    public float originDegrees = 0;
    /**
     * Canvas angle 0 points to 3 o'clock and angles grow clockwise, so adding 270 makes
     * originDegrees 0 start at 12 o'clock. For example, 90 maps to 0.
     */
    private float getOriginAngle() {
        return (originDegrees + 270) % 360;
    }
    /**
     * The remainder keeps the sign, so the stored value lies in (-360, 360). Unboxing a null Float
     * throws.
     */
    private void setOriginAngle(Float nv) {
        this.originDegrees = nv % 360;
    }

    /**
     * A static accessor for the private origin getter.
     */
    public static float originAngleOf(DoughnutChart instance) {
        return instance.getOriginAngle();
    }

    public DoughnutChart(Context context, AttributeSet attrs) {
        super(context, attrs);


        this.doughnutView = new DoughnutView(this.getContext());
        this.addView(doughnutView);

        this.primaryColor = Color.BLACK;
        this.secondaryColor = Color.BLACK;

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(this.getResources().getColor(R.color.color_background_2));
        ringPaint.setStyle(Paint.Style.STROKE);

        primaryArcPaint = new Paint();
        primaryArcPaint.setAntiAlias(true);
        primaryArcPaint.setColor(this.getResources().getColor(R.color.tesla_primary));
        primaryArcPaint.setStyle(Paint.Style.STROKE);

        secondaryArcPaint = new Paint();
        secondaryArcPaint.setAntiAlias(true);
        secondaryArcPaint.setColor(this.getResources().getColor(R.color.tesla_secondary));
        secondaryArcPaint.setStyle(Paint.Style.STROKE);

        primaryTextPaint = new TextPaint();
        primaryTextPaint.setAntiAlias(true);
        primaryTextPaint.setColor(this.primaryColor);
        primaryTextPaint.setStyle(Paint.Style.STROKE);

        secondaryTextPaint = new TextPaint();
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setColor(this.secondaryColor);
        secondaryTextPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xPadding = getPaddingLeft() + getPaddingRight();
        float yPadding = getPaddingTop() + getPaddingBottom();

        // For example, 400 x 300 with 10 px padding on every side gives min(380, 280) = 280, and a
        // stroke of about 18.67.
        float diameter = Math.min(w - xPadding, h - yPadding);
        this.arcRect.set(0, 0, diameter, diameter);

        // The square is anchored at the padding origin, not centered along the longer dimension.
        arcRect.offsetTo(getPaddingLeft(), getPaddingTop());

        this.strokeWidth = diameter / 15f;
        ringPaint.setStrokeWidth(this.strokeWidth);
        primaryArcPaint.setStrokeWidth(this.strokeWidth);
        secondaryArcPaint.setStrokeWidth(this.strokeWidth);

        // strokeWidth is set before this layout call because the child's onSizeChanged, triggered
        // by the size change, reads it.
        this.doughnutView.layout((int)arcRect.left, (int)arcRect.top, (int)arcRect.right, (int)arcRect.bottom);
    }

    public void setPrimaryPercent(float pri) {
        // The modulo wraps the percentage: 25 gives 90 degrees and 150 gives 180, while exactly
        // 100 gives a full 360. Negative input keeps its sign. This setter does not call invalidate.
        float primary_value = pri == 100f ? 360f : (pri % 100f) / 100f * 360f;
        this.primarySweep = primary_value;
    }

    /**
     * Uses the same wrap-around conversion as the primary setter, and it does not redraw either.
     */
    public void setSecondaryPercent(float sec) {
        float secondary_value = sec == 100f ? 360f : (sec % 100f) / 100f * 360f;
        this.secondarySweep = secondary_value;
    }

    public class DoughnutView extends View {

        public final RectF arcBounds = new RectF();

        public DoughnutView(Context context) {
            super(context);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            float sw = DoughnutChart.this.strokeWidth;
            // The rectangle is inset by the full stroke width. With a 280 px square and an 18.67
            // px stroke, the arc path runs from 18.67 to 261.33.
            this.arcBounds.set(sw, sw, w - sw, h - sw);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The ring is drawn first so both arcs paint over it.
            canvas.drawArc(arcBounds, 0, 360, false, DoughnutChart.this.ringPaint);
            canvas.drawArc(arcBounds, DoughnutChart.this.getOriginAngle(), DoughnutChart.this.primarySweep, false, DoughnutChart.this.primaryArcPaint);
            // The secondary start is origin + primarySweep, so the two arcs touch end to start.
            canvas.drawArc(arcBounds, (DoughnutChart.this.getOriginAngle() + DoughnutChart.this.primarySweep), DoughnutChart.this.secondarySweep, false, DoughnutChart.this.secondaryArcPaint);
        }
    }
}
