/*
 * Binds the fragment's media player to the surface as soon as it is created; size changes and
 * destruction are ignored.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.SurfaceHolder

private class ResumeSurfaceCallback(
    private val fragment: CameraFragment
) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        fragment.mediaPlayer.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }
}
