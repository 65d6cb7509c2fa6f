/*
 * Stand-in for the platform font engine's text measurement (Paint.getTextBounds, native in
 * Android), which the host cannot give: Robolectric's legacy graphics (its default mode, which
 * these tests run in) leave the bounds empty. Bounds follow a monospace face: each
 * character advances 0.6 of the text size, ascent 0.75 and descent 0.25 of it. Tests that generate
 * media with a date-and-GPS inscription (InscriptionCanvas sizes its overlay from these bounds)
 * name it in their @Config(shadows = ...).
 */
package graphics;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class TextBoundsStandIn extends ShadowPaint {

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = getTextSize();
        bounds.set(0, -Math.round(size * 0.75f), Math.round(size * 0.6f * (end - start)), Math.round(size * 0.25f));
    }
}
