/*
 * Receives the completion of each PixelCopy request made by LiveVideoView on the copy thread, and
 * only requires that its view reference is non-null.
 */
package lm.app.rideviewcompanion.ui.main;

import android.view.PixelCopy;

import java.util.Objects;

public final class LiveVideoFrameListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final LiveVideoView view;
    public LiveVideoFrameListener(LiveVideoView view) {
        this.view = view;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        LiveVideoView view = this.view;
        int defaultValue = LiveVideoView.DEFAULT_VALUE;
        Objects.requireNonNull(view);
    }
}
