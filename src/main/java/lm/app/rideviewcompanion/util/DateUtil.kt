/*
 * Converts between epoch milliseconds and date strings. formatTimestamp chooses one of three
 * display patterns from the user's stored date format and applies the stored time zone or the
 * device one. formatApiTimestamp and parseApiDate share one GMT formatter under the object's lock.
 * getDateFromToday shifts the current time by whole days.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object DateUtil {

    // Date that lies postDate days from now, as yyyy-MM-dd
    fun getDateFromToday(postDate: Int): String {
        // Adds 86,400,000 ms per day, so postDate -1 gives yesterday. Days are fixed length, and
        // the formatter below uses the device's default zone and locale.
        val nowTimestamp = System.currentTimeMillis() + 86400000L * postDate
        // The annotation has SOURCE retention and has no effect at runtime.
        @DateFormat val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(nowTimestamp)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class DateFormat

    fun formatTimestamp(context: Context, timeInMillis: Long): String {
        var df: SimpleDateFormat
        val localDF = DataUtil().getLocalDateFormat(context)
        // The comparison is case-insensitive substring matching. A stored "dd/MM/yyyy" lowers to
        // "dd/mm/yyyy" and selects the day-first pattern. A stored "dd-MM-yyyy" matches neither
        // pattern and falls through to MM/dd/yyyy.
        val lowDFormat = localDF.lowercase(Locale.getDefault())
        val ddFormat = "DD/MM/YYYY".lowercase(Locale.getDefault())
        val yyyyFormat = "YYYY/MM/DD".lowercase(Locale.getDefault())
        when {
            lowDFormat.contains(ddFormat) -> {
                df = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US)
            }
            lowDFormat.contains(yyyyFormat) -> {
                df = SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US)
            }
            else -> {
                df = SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US)
            }
        }
        var localTz = DataUtil().getLocalTimeZone(context)
        if (localTz == "Local") {
            localTz = TimeZone.getDefault().id
        }
        // TimeZone.getTimeZone returns GMT for an id it does not recognize.
        df.timeZone = TimeZone.getTimeZone(localTz)
        return df.format(timeInMillis)
    }

    @JvmField
    var apiFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply{
        timeZone = TimeZone.getTimeZone("GMT")
    }

    @JvmField
    var displayFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US).apply{
        timeZone = TimeZone.getTimeZone("GMT")
    }

    @Synchronized
    @Throws(ParseException::class)
    fun formatApiTimestamp(timeInMillis: Long): String {
        // Takes the object's lock, the same one parseApiDate uses, before touching the shared
        // apiFormat.
        return apiFormat.format(timeInMillis)
    }

    @Synchronized
    @Throws(ParseException::class)
    fun parseApiDate(date: String): Long {
        // Input must match the pattern up to a trailing literal Z, otherwise ParseException is
        // thrown.
        return apiFormat.parse(date).time
    }

}
