/*
 * Stores and reads user, driver and display settings as strings in shared preferences through
 * SharedPrefUtil, creating a new SharedPrefUtil on every call. Several setters write two keys.
 * setDriverId also writes user_id and setDriverName also writes user_name, while setDateFormat,
 * setTimeZone, setPersonId and setDriverSeatSide copy their value into a matching local key.
 * getLocalDateFormat and getLocalTimeZone read those local keys and fall back to the device date
 * pattern or the sentinel "Local" when a key is empty. The methods synchronize on the DataUtil
 * instance, so only callers sharing one instance are serialized, and DateUtil builds a fresh
 * instance for each call.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat

class DataUtil {

    val preferenceKeys = arrayOf("dateFormat", "timezone", "metricUnit", "driverSeatSide", "personid")

    @Synchronized
    fun clearAll(context: Context) {
        // Passes null for the user, driver, fleet and person keys. user_name and user_id are
        // written twice because setDriverName and setDriverId cascade into them. Date format, time
        // zone and seat side keys are left untouched.
        setDriverName(context, null)
        setDriverId(context, null)
        setFleetId(context, null)
        setUserName(context, null)
        setUserId(context, null)
        setUserType(context, null)
        setPersonId(context, null)
        setPersonIdLocal(context, null)
    }

    @Synchronized
    fun setDateFormat(context: Context, format: String?) {
        SharedPrefUtil(context).putString(context, "date_format", format)
        // Also writes date_format_local, which getLocalDateFormat and therefore
        // DateUtil.formatTimestamp read.
        setDateFormatLocal(context, format)
    }

    @Synchronized
    fun setDateFormatLocal(context: Context, format: String?) {
        SharedPrefUtil(context).putString(context, "date_format_local", format)
    }

    @Synchronized
    fun setDriverId(context: Context, driverId: String?) {
        SharedPrefUtil(context).putString(context, "driver_id", driverId)
        // Keeps user_id equal to the driver id. A later setUserId call can make the two differ.
        setUserId(context, driverId)
    }

    @Synchronized
    fun setDriverName(context: Context, driverName: String?) {
        SharedPrefUtil(context).putString(context, "driver_name", driverName)
        setUserName(context, driverName)
    }

    @Synchronized
    fun setDriverSeatSide(context: Context, driverSeatSide: String) {
        SharedPrefUtil(context).putString(context, "driver_seat_side", driverSeatSide)
        // Takes a non-null value, unlike the other setters, so the local key read by
        // getDriverSeatSideLocal is never written as null here.
        setDriverSeatSideLocal(context, driverSeatSide)
    }

    @Synchronized
    fun setDriverSeatSideLocal(context: Context, driverSeatSide: String) {
        SharedPrefUtil(context).putString(context, "driver_seat_side_local", driverSeatSide)
    }

    @Synchronized
    fun setFleetId(context: Context, fleetId: String?) {
        SharedPrefUtil(context).putString(context, "fleet_id", fleetId)
    }

    @Synchronized
    fun setPersonId(context: Context, personid: String?) {
        SharedPrefUtil(context).putString(context, "person_id", personid)
        // Mirrors the value into personid_local, which clearAll also clears on its own.
        setPersonIdLocal(context, personid)
    }

    @Synchronized
    fun setPersonIdLocal(context: Context, personidLocal: String?) {
        SharedPrefUtil(context).putString(context, "personid_local", personidLocal)
    }

    @Synchronized
    fun setTimeZone(context: Context, timeZone: String?) {
        SharedPrefUtil(context).putString(context, "time_zone", timeZone)
        // Also writes time_zone_local, which getLocalTimeZone reads.
        setTimeZoneLocal(context, timeZone)
    }

    @Synchronized
    fun setTimeZoneLocal(context: Context, timeZoneLocal: String?) {
        SharedPrefUtil(context).putString(context, "time_zone_local", timeZoneLocal)
    }

    @Synchronized
    fun setUserId(context: Context, userId: String?) {
        SharedPrefUtil(context).putString(context, "user_id", userId)
    }

    @Synchronized
    fun setUserName(context: Context, userName: String?) {
        SharedPrefUtil(context).putString(context, "user_name", userName)
    }

    @Synchronized
    fun setUserType(context: Context, userType: String?) {
        SharedPrefUtil(context).putString(context, "user_type", userType)
    }

    @Synchronized
    fun getDateFormat(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "date_format")
    }

    @Synchronized
    fun getDriverId(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "driver_id")
    }

    @Synchronized
    fun getDriverName(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "driver_name")
    }

    @Synchronized
    fun getDriverSeatSide(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "driver_seat_side")
    }

    @Synchronized
    fun getDriverSeatSideLocal(context: Context): String {
        // The !! throws NullPointerException if getString yields null for this key, for example
        // when setDriverSeatSide has never been called.
        return SharedPrefUtil(context).getString(context, "driver_seat_side_local")!!
    }

    @Synchronized
    fun getEmailId(context: Context): String? {
        // No setter in this class writes email_id.
        return SharedPrefUtil(context).getString(context, "email_id")
    }

    @Synchronized
    fun getFleetId(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "fleet_id")
    }

    @Synchronized
    fun getPersonId(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "person_id")
    }

    @Synchronized
    fun getPersonIdLocal(context: Context): String? {
        val personId = SharedPrefUtil(context).getString(context, "personid_local") ?: return null
        // Strips surrounding whitespace, so a stored " 42 " comes back as "42". A missing value
        // returns null before trimming.
        return personId.trim()
    }

    @Synchronized
    fun getUserId(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "user_id")
    }

    @Synchronized
    fun getUserName(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "user_name")
    }

    @Synchronized
    fun getUserType(context: Context): String? {
        return SharedPrefUtil(context).getString(context, "user_type")
    }

    @Synchronized
    fun getLocalDateFormat(context: Context): String {
        return if (SharedPrefUtil(context).getString(context, "date_format_local").isNullOrEmpty()
        ) {
            // Used when the local format is null or empty. The cast assumes the platform returns a
            // SimpleDateFormat. For a US locale the pattern is typically M/d/yy, which
            // formatTimestamp maps to its MM/dd/yyyy default.
            val df = DateFormat.getDateFormat(context) as SimpleDateFormat
            df.toLocalizedPattern()
        } else {
            // Reads the key a second time. The !! relies on the first read having been non-empty.
            SharedPrefUtil(context).getString(context, "date_format_local")!!
        }
    }

    @Synchronized
    fun getLocalTimeZone(context: Context): String {
        // "Local" is a sentinel that formatTimestamp replaces with the device's default time zone
        // id.
        return if (SharedPrefUtil(context).getString(context, "time_zone_local").isNullOrEmpty()
        ) {
            "Local"
        } else {
            SharedPrefUtil(context).getString(context, "time_zone_local")!!
        }
    }

}
