/*
 * Stand-in for the old Android support library's ViewCompat (com.android.support:support-v4 is not
 * served here): the one member the served hellocharts library calls.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
