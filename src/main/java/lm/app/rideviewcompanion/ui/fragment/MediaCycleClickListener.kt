/*
 * Click handler that steps the fragment's mediaIndex through the event's media items, sets the
 * camera-view label and plays the chosen item. When there are no items, it shows the fallback
 * view.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import lm.app.rideviewcompanion.util.getCameraViewLabel

internal class MediaCycleClickListener(private val fragment: IncidentDetailsFragment) : View.OnClickListener{
    override fun onClick(v: View) {
        // A null or empty list leaves mediaIndex unchanged.
        if (fragment.event?.mediaItems == null || fragment.event?.mediaItems?.size!! <= 0) {
            fragment.showFallbackView()
        } else {
            // Move to the next media item, wrapping around after the last one
            fragment.let { if(fragment.event?.mediaItems?.size == it.mediaIndex + 1){
                // With three items and mediaIndex 2, size 3 equals 2 + 1, so the index resets to
                // 0.
                fragment.mediaIndex = 0
            }else{
                fragment.mediaIndex++
            } }
            fragment.binding.tvSource.text =
                fragment.event?.mediaItems?.get(fragment.mediaIndex)?.source?.let { getCameraViewLabel(it) }
            fragment.playMedia(fragment.mediaIndex)
        }

    }
}
