/*
 * A callback that receives the TimeZoneItem that was chosen.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.pojo.TimeZoneItem

interface TimezoneInterface {
    fun onTimeZoneChosen(timeZoneItem: TimeZoneItem)
}
