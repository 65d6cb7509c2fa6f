/*
 * A LinearLayout subclass that runs the parent's drawing in onDraw, defers onLayout to
 * LinearLayout and is built only through a protected no-argument constructor.
 */
package lm.app.rideviewcompanion.ui.main;

import android.graphics.Canvas;
import android.widget.LinearLayout;

public class MessageView extends LinearLayout {
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        throw null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected MessageView() {
        super(null);
    }
}
