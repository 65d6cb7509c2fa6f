/*
 * Turns the signed-in user's attribute list into stored preferences. applyUserAttributes makes one
 * pass over the attributes. It takes name and email as plain strings and parses the two custom
 * JSON attributes with the shared object mapper into app and user metadata fields. Only when that
 * pass yields a non-empty fleet id does it write everything through DataUtil and SharedPrefUtil
 * and return true; otherwise it stores nothing and returns false.
 */
package lm.app.rideviewcompanion.main

import android.content.Context
import com.amplifyframework.auth.AuthUserAttribute
import java.io.IOException
import lm.app.rideviewcompanion.pojo.AppMetaData
import lm.app.rideviewcompanion.pojo.UserMetadata
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.SharedPrefUtil
import lm.app.rideviewcompanion.util.Util

class UserDataController {

    enum class UserType {
        USER_TYPE_DRIVER,
        USER_TYPE_INSTALLER
    }

    fun applyUserAttributes(context: Context, userAttributes: List<AuthUserAttribute>): Boolean {
        var name: String? = null
        var email: String? = null
        var userId: String? = null
        var fleetId: String? = null
        var userType: String? = null
        var timeZone: String? = null
        var dateFormat: String? = null
        var driverSide: String? = null
        var personId: String? = null
        var metricUnit: String? = null
        var userAttrAppObject: String? = null
        var userAttrUserObject: String? = null
        // If a key occurs more than once, the later attribute's value wins, and attributes whose
        // key is null or unrecognised are skipped.
        for (attribute in userAttributes) {
            val userAttributeKey = attribute?.key?.keyString
            if (userAttributeKey == "name") {
                name = attribute.value
            } else if (userAttributeKey == "email") {
                email = attribute.value
            } else  if (userAttributeKey.equals("custom:app_metadata")) {
                userAttrAppObject = attribute.value
                // A parse failure is caught here and leaves userId, fleetId, userType and personId
                // null.
                try {
                        val objectMapper = Util.getObjectMapper()
                        val appMetaData: AppMetaData =
                            objectMapper.readValue(attribute.value, AppMetaData::class.java)
                        userId = appMetaData.driverId
                        fleetId = appMetaData.fleetId
                        userType = appMetaData.userType
                        personId = appMetaData.personId
                } catch (e: IOException) {
                    e.localizedMessage
                }
            } else if(userAttributeKey.equals("custom:user_metadata")){
                // The raw JSON is kept before parsing, so a user_metadata string that fails to
                // parse is still saved later, with the four fields it would give left null.
                userAttrUserObject = attribute.value
                try {
                    val objectMapper = Util.getObjectMapper()
                    val metadata: UserMetadata =
                        objectMapper.readValue(attribute.value, UserMetadata::class.java)
                    timeZone = metadata.timezone
                    metricUnit = metadata.metricUnit
                    dateFormat = metadata.dateFormat
                    driverSide = metadata.driverSide
                } catch (e: IOException) {
                    e.localizedMessage
                }
            }
        }

        // An app_metadata attribute that is missing, unparsable or has an empty fleetId makes the
        // whole call store nothing and return false.
        return if (!fleetId.isNullOrEmpty()) {
            DataUtil().setUserType(context, userType)
            DataUtil().setFleetId(context, fleetId)
            synchronized(DataUtil()) {
                SharedPrefUtil(context).putString(context, "email_id", email)
            }
            DataUtil().setTimeZone(context, timeZone)
            DataUtil().setDateFormat(context, dateFormat)
            // Seat side is written only when present, so an earlier stored value survives a
            // profile without one; the other setters are called even with null values.
            driverSide?.let {
                DataUtil().setDriverSeatSide(context, it)
            }
            DataUtil().setPersonId(context, personId)
            // Stores the metric unit together with its local copy
            val dataUtil = DataUtil()
            synchronized(dataUtil) {
                // The same unit is written under both metric_unit and metric_unit_local.
                SharedPrefUtil(context).putString(context, "metric_unit", metricUnit)
                synchronized(dataUtil) {
                    SharedPrefUtil(context).putString(context, "metric_unit_local", metricUnit)
                }
            }
            // This is an exact, case-sensitive match: "DRIVER" fills the driver id and name, while
            // any other value, null included, puts the same driverId and name into the user id and
            // user name.
            if (userType == "DRIVER") {
                DataUtil().setDriverId(context, userId)
                DataUtil().setDriverName(context, name)
            } else {
                DataUtil().setUserId(context, userId)
                DataUtil().setUserName(context, name)
            }
            synchronized(DataUtil()) {
                SharedPrefUtil(context).putString(context, "user_metadata_object", userAttrUserObject)
            }
            synchronized(DataUtil()) {
                SharedPrefUtil(context).putString(context, "app_metadata_object", userAttrAppObject)
            }
            true
        } else false
    }
}
