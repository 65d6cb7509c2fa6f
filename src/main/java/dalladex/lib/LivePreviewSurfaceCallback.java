/*
 * Ties the renderer's running flag to the surface lifetime: set when the surface is created and
 * cleared when it is destroyed.
 */
package dalladex.lib;

import android.view.SurfaceHolder;

/**
 * Lets the renderer draw only while its surface exists.
 */
public class LivePreviewSurfaceCallback implements SurfaceHolder.Callback {
    public final LivePreviewRenderer owner;

    public LivePreviewSurfaceCallback(LivePreviewRenderer renderer) {
        owner = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        owner.running = true;
    }

    /**
     * Size or format changes leave the flag unchanged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.running = false;
    }
}
