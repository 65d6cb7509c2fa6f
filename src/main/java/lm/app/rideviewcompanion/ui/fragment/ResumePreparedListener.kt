/*
 * Starts the prepared player looping, then reports to the fragment a fixed wide 2560x720 preview
 * with fixed forward bounds.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.graphics.Rect
import android.media.MediaPlayer

private class ResumePreparedListener(
    private val fragment: CameraFragment
) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        fragment.mediaPlayer.isLooping = true
        fragment.onPreviewStart(2560, 720, Rect(215, 120, 1065, 600), null)
    }
}
