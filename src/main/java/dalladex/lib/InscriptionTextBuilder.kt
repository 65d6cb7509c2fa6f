/*
 * Formats one overlay line: local date and time, latitude, longitude and speed, then the optional
 * suffix. The timestamp is shifted by timeZoneOffset minutes and formatted in GMT, which gives
 * local wall time in the date order chosen in preferences.
 */
package dalladex.lib

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class InscriptionTextBuilder(context: Context, speedUnit: Int, val suffix: String?, val timeZoneOffset: Int) {
    val unitTag = if (speedUnit == 1) "mph" else "kmph" // or kmph
    /**
     * These factors convert metres per second to mph or km/h.
     */
    val speedFactor = if (speedUnit == 1) 2.237f else 3.6f
    val dateFormat = SimpleDateFormat(
        when (PrefsStore.getMediaInscriptionDateFormat(context)) {
            "MM-dd-yyyy" -> "MM-dd-yyyy HH:mm:ss"
            "dd-MM-yyyy" -> "dd-MM-yyyy HH:mm:ss"
            else -> "yyyy-MM-dd HH:mm:ss"
        }
        , Locale.US)

    init {
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    fun formatText(timestamp: Long, location: LMLocation) : String {
        // Example: offset 330 adds 19,800,000 ms. For every pattern the first 10 characters are
        // the date and the rest is the time.
        val timestampStr = dateFormat.format(timestamp + (timeZoneOffset * 1000 * 60))
        val date = timestampStr.substring(0, 10)
        val time = timestampStr.substring(11, timestampStr.length).replace('-',':')
        val timeStr = String.format("%s %s", date, time)
        val rawSpeed = location.speed * speedFactor
        // speed: INT
        // -1 - unknown
        val speed = when {
            // Positive speeds get 1 added before truncating, so 10.0 and 10.4 both give 11; a
            // negative result means unknown and prints a dash.
            rawSpeed > 0f -> (rawSpeed + 1.0f).toInt()
            rawSpeed == 0f -> 0
            else -> -1
        }
        val latitude = location.latitude.toFloat()
        val longitude = location.longitude.toFloat()
        // A zero latitude or a zero longitude prints dashes for both.
        val gpsStr = if (latitude == 0f || longitude == 0f) {
            if (speed < 0) {
                String.format(Locale.US, "lat:- long:- speed:-")
            } else {
                String.format(Locale.US, "lat:- long:- speed:%.1f%s", speed.toFloat(), unitTag)
            }
        } else {
            if (speed < 0) {
                String.format(Locale.US, "lat:%f long:%f speed:-", latitude, longitude)
            } else {
                String.format(Locale.US, "lat:%f long:%f speed:%.1f%s", latitude, longitude, speed.toFloat(), unitTag)
            }
        }
        val gempsText = "$timeStr $gpsStr"
        return if (suffix !=null) {
            "$gempsText $suffix"
        } else {
            gempsText
        }
    }
}
