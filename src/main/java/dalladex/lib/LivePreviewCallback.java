package dalladex.lib;

import android.graphics.Rect;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Callback used for listening to stream preview.
 */
@Keep
public interface LivePreviewCallback {

    /**
     * This method is invoked when the preview starts.
     *
     * @param width        <p>width of the stream</p>
     * @param height       <p>height of the stream</p>
     * @param faceRect     <p>first optional rect of the preview</p>
     * @param passengerRect <p>second optional rect of the preview</p>
     */
    void onPreviewStart(int width, int height, @Nullable Rect faceRect,@Nullable Rect passengerRect);

    /**
     * This method is invoked when the preview ends.
     */
    void onPreviewEnded();
}
