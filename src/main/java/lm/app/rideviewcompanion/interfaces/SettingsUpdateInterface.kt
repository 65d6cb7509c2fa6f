/*
 * Callbacks for a setting-update message, a setting toggled on or off, and a selected time zone.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.pojo.TimeZoneItem

interface SettingsUpdateInterface {
    fun onSettingUpdated(msg: String)
    fun onSettingToggled(msg: String, isEnabled: Boolean)
    fun onTimeZoneSelected(timeZoneItem: TimeZoneItem)
}
