/*
 * Surface holder callback for a VideoRecorder. Creating the surface marks the owner as running
 * through VideoRecorder.setRunning, and surface changes and destruction are ignored.
 */
package dalladex.lib;

import android.view.SurfaceHolder;

public class SurfaceCallback implements SurfaceHolder.Callback {
    public final VideoRecorder owner;

    public SurfaceCallback(VideoRecorder video) {
        owner = video;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VideoRecorder.setRunning(owner, true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
