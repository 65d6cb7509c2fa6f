/*
 * Live preview controller preset to a fixed 2560 by 720 video and output size, with a fixed stream
 * bitrate and its own log tag.
 */
package dalladex.lib;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

public class SccLivePreview extends LivePreviewController {
    private static final int SCC_LIVE_PREVIEW_WIDTH = 2560;
    private static final int SCC_LIVE_PREVIEW_HEIGHT = 720;

    /**
     * The video size and the output size are both set to the same 2560 by 720 values.
     */
    public final void applyDefaultSizes() {
        videoWidth = SCC_LIVE_PREVIEW_WIDTH;
        videoHeight = SCC_LIVE_PREVIEW_HEIGHT;
        width = SCC_LIVE_PREVIEW_WIDTH;
        height = SCC_LIVE_PREVIEW_HEIGHT;
        streamBitrate = 21_250;
    }

    /**
     * The defaults are applied after the superclass constructor has run, so they replace any sizes
     * that constructor set.
     */
    public SccLivePreview(Context context, SurfaceView previewSurface, @Nullable LivePreviewCallback callback, IndexListener indexListener, EventSink listener) {
        super(context, previewSurface, callback, indexListener, listener);
        logTag = "SCC_LivePreview";
        applyDefaultSizes();
    }
}
