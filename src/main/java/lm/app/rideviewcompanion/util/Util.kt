/*
 * Gathers app-wide helpers: storage folder paths, a shared Jackson mapper that tolerates loose
 * JSON, aspect-ratio and date-format normalisation, in-place updates of matching events across the
 * view model's lists, and small pixel and rounding math. Each folder getter builds its path on the
 * first call, creates the folder and stores the path in a mutable field that later calls return.
 * The thumbnail and user-image folders sit under the rideview folder, so asking for either one
 * creates that parent first.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.floor
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.pojo.MediaItems

object Util {

    @JvmStatic
    fun getDallaDexDir(context: Context): String? {
        // The path is built once; later calls return the stored string without checking the folder
        // again.
        if (dallaDexDir == null) {
            val dirs = ContextCompat.getExternalFilesDirs(context.applicationContext, null)
            // Uses the primary external files directory when there is one, otherwise internal
            // storage; entries from getExternalFilesDirs can be null when that storage is
            // unavailable.
            dallaDexDir = if (dirs.isEmpty() || dirs[0] == null) {
                context.filesDir.absolutePath + File.separator + "dalladex"
            } else {
                dirs[0]?.absolutePath + File.separator + "dalladex"
            }
            val dir = File(dallaDexDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        return dallaDexDir
    }
    var dallaDexDir: String? = null

    @JvmStatic
    fun getThumbnailDir(context: Context): String? {
        if (thumbnailDir == null) {
            thumbnailDir = getRideviewDir(context) + File.separator + "thumbnail"
            thumbnailDir?.let {
                val thumbnailDirFile = File(it)
                if (!thumbnailDirFile.exists()) {
                    thumbnailDirFile.mkdirs()
                }
                // A .nomedia file keeps Android's media scanner from listing these images in
                // galleries; if creating it fails, the error is only printed.
                val file = File("$it${File.separator}.nomedia")
                if (!file.exists()) {
                    try {
                        file.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return thumbnailDir
    }
    var thumbnailDir: String? = null

    @JvmStatic
    fun getUserImageDir(context: Context): String? {
        if (userImageDir == null) {
            // Built on getRideviewDir, so the parent folder and its .nomedia file exist before
            // this folder is made.
            userImageDir = getRideviewDir(context) + File.separator + "user_image"
            userImageDir?.let {
                val thumbnailDirFile = File(it)
                if (!thumbnailDirFile.exists()) {
                    thumbnailDirFile.mkdirs()
                }
                val file = File("$it${File.separator}.nomedia")
                if (!file.exists()) {
                    try {
                        file.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return userImageDir
    }
    var userImageDir: String? = null

    var rideviewDir: String? = null

    @Synchronized
    fun getRideviewDir(context: Context): String? {
        if (rideviewDir == null) {
            val dirs = ContextCompat.getExternalFilesDirs(context.applicationContext, null)
            rideviewDir = if (dirs.isEmpty() || dirs[0] == null) {
                context.filesDir.absolutePath + File.separator + "rideview_companion"
            } else {
                dirs[0]?.absolutePath + File.separator + "rideview_companion"
            }
            rideviewDir?.let {
                val dir = File(it)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File("$rideviewDir${File.separator}.nomedia")
                if (!file.exists()) {
                    try {
                        file.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return rideviewDir
    }

    /**
     * Each call returns a new mapper that ignores unknown JSON fields and missing creator
     * properties, writes empty beans as {} without failing, and leaves null properties out of the
     * output.
     */
    fun createObjectMapper(): ObjectMapper {
        val objectMapper = ObjectMapper()
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false)
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        return objectMapper
    }

    /**
     * Built by lazy on the first getObjectMapper call, so every caller after that shares this one
     * instance.
     */
    private val sharedObjectMapper: ObjectMapper by lazy { createObjectMapper() }

    /**
     * One shared mapper with the createObjectMapper settings; ObjectMapper is thread-safe once
     * configured.
     */
    @JvmStatic
    fun getObjectMapper(): ObjectMapper = sharedObjectMapper

    /**
     * The ratio is width over height, kept only when it is above 0 and below 1.8; otherwise 16:9
     * is used. For example, 1920x1080 gives 1.777 and is kept, 1080x1920 gives 0.5625 and is kept,
     * and 2560x1080 gives 2.37, which falls back. Missing dimensions fall back too, and so does a
     * zero height, which gives infinity or NaN.
     */
    fun getAspectRatio(videoFileDetails: MediaItems?): Float {
        var aspectRatio: Float? = null
        val videoDetails = videoFileDetails?.videoDetails
        if (videoDetails?.videoWidth != null && videoDetails.videoHeight != null) {
            aspectRatio = videoDetails.videoWidth!!.toFloat() / videoDetails.videoHeight!!
        }
        return if (aspectRatio != null && aspectRatio > 0 && aspectRatio < 1.8) {
            aspectRatio
        } else {
            1.7777777777778f
        }
    }

    @JvmStatic
    fun normalizeDateFormat(format: String): String {
        return when {
            format.lowercase(Locale.getDefault()).contains("DD/MM/YYYY".lowercase(Locale.getDefault())) -> "DD/MM/YYYY"
            format.lowercase(Locale.getDefault()).contains("MM/DD/YYYY".lowercase(Locale.getDefault())) -> "MM/DD/YYYY"
            format.lowercase(Locale.getDefault()).contains("YYYY/MM/DD".lowercase(Locale.getDefault())) -> "YYYY/MM/DD"
            else -> "MM/DD/YYYY"
        }
    }

    /**
     * In each of the four lists only the first event for which isSameIncident holds is updated, so
     * an incident held in several lists is refreshed in each of them. A null incident changes
     * nothing.
     */
    fun updateIncident(mainViewModel: MainViewModel, newIncident: EventItem?) {
        if (newIncident == null) {
            return;
        }
        // An exception thrown partway leaves the lists after that point unchanged.
        try {
            for (alert in mainViewModel.alertEvents) {
                if (alert.isSameIncident(newIncident)) {
                    alert.updateEventItem(newIncident)
                    break
                }
            }
            for (trip in mainViewModel.eventItems) {
                if (trip.isSameIncident(newIncident)) {
                    trip.updateEventItem(newIncident)
                    break
                }
            }
            for (incident in mainViewModel.incidentEvents) {
                if (incident.isSameIncident(newIncident)) {
                    incident.updateEventItem(newIncident)
                    break
                }
            }
            for (trip in mainViewModel.tripEvents) {
                if (trip.isSameIncident(newIncident)) {
                    trip.updateEventItem(newIncident)
                    break
                }
            }
        }catch (e : Exception) {
            // Failures while updating are ignored
        }
    }

    @JvmStatic
    fun roundToEven(value: Float): Int {
        var roundedValue = floor(value.toDouble()).toInt()
        if (roundedValue % 2 != 0) {
            roundedValue -= 1
        }
        return roundedValue
    }

    @JvmStatic
    fun dpToPx(resources : Resources, dp : Int) : Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    }
}
