/*
 * Top-level UI helpers. They map API enum strings to display labels, pull and scale the first
 * frame of a video, reformat API date strings for display, and run a callback at a view's first
 * layout. extractVideoFrame reports through onFrameReady on every path that does not rethrow,
 * releasing the retriever first when one was created.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import java.util.HashMap
import lm.app.rideviewcompanion.R

/**
 * Unknown alert types yield an empty string rather than an error.
 */
fun getAlertTypeLabel(alertType: String, context: Context): String {
    when (alertType) {
        "CELLPHONE" -> {
            return context.getString(R.string.cellphone)
        }
        "DROWSY_DRIVING" -> {
            return context.getString(R.string.drowsy)
        }
    }
    return ""
}

/**
 * Labels are fixed English text, unlike getAlertTypeLabel, which uses string resources. Both PIP
 * values share one label.
 */
fun getCameraViewLabel(cameraView: String): String {
    when (cameraView) {
        "DRIVER_FACING" -> {
            return "Driver Facing"
        }
        "ROAD_FACING" -> {
            return "Road Facing"
        }
        "PIP_DRIVER_MAJOR" -> {
            return "Picture in Picture"
        }
        "PIP_ROAD_MAJOR" -> {
            return "Picture in Picture"
        }
        "SIDE_BY_SIDE" -> {
            return "Side by Side"
        }
    }
    return ""
}

fun extractVideoFrame(videoPath: String?, targetWidth: Int, isSplitScreenBitmap: Boolean, onFrameReady: (Bitmap?, Int) -> Unit){
    videoPath ?: run {
        onFrameReady(null, 0)
        return
    }
    // A failure to construct the retriever is reported as no frame with height 0.
    val mediaMetadataRetriever: MediaMetadataRetriever? = try {MediaMetadataRetriever()}catch (e: Exception){ e.printStackTrace(); null }
    if(mediaMetadataRetriever == null){
        onFrameReady(null, 0)
        return
    }

    var bmp: Bitmap? = null
    try {
        // Exceptions from setDataSource or getFrameAtTime are swallowed and leave bmp null. Errors
        // release the retriever and are rethrown.
        mediaMetadataRetriever.setDataSource(videoPath, HashMap())
        // Asks for the frame closest to 1 microsecond, which need not be a keyframe.
        bmp = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
    } catch (ignored: Exception) {
    } catch (t: Throwable) {
        mediaMetadataRetriever.release()
        throw t
    }

    var resizedImgHeight = 0
    try {
        // Height for a 16:9 frame at targetWidth, truncated by integer division. For example, 640
        // gives 360 and 1000 gives 562. The returned bitmap is not scaled to this size.
        resizedImgHeight = targetWidth * 720 / 1280

        bmp?.let{ bmpSafe ->
            bmp = if(isSplitScreenBitmap) {
                // A split-screen frame is two 1280×720 views side by side. Either size is fixed,
                // whatever targetWidth is.
                Bitmap.createScaledBitmap(
                    bmpSafe,
                    2560,
                    720,
                    true
                )
            } else {
                // Scaled to 1280×720 whatever the source aspect ratio.
                Bitmap.createScaledBitmap(
                    bmpSafe,
                    1280,
                    720,
                    true
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        mediaMetadataRetriever.release()
        // A scaling failure still passes back the unscaled frame and the computed height.
        onFrameReady(bmp, resizedImgHeight)
        return
    } catch (t: Throwable) {
        mediaMetadataRetriever.release()
        throw t
    }
    mediaMetadataRetriever.release()
    onFrameReady(bmp, resizedImgHeight)
    return
}

fun formatApiDate(date: String, context: Context): String{
    // Parses the API string to milliseconds, then formats it in the user's style. ParseException
    // propagates to the caller.
    return DateUtil.formatTimestamp(context, DateUtil.parseApiDate(date))
}

/**
 * A view that has not been laid out has width 0, so a size computed from it is 0. Then onWidth gets
 * the width once, at the first layout.
 */
fun whenFirstLaidOut(view: View, onWidth: (Int) -> Unit) {
    // A view that already has a width gets no callback, so the caller must read view.width itself.
    if (view.width != 0) return
    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Removing itself makes the listener fire once. If the width is still 0 at that
            // layout, onWidth is never called.
            v.removeOnLayoutChangeListener(this)
            // Posting defers onWidth until after the current layout pass.
            v.post { if (v.width > 0) onWidth(v.width) }
        }
    })
}
