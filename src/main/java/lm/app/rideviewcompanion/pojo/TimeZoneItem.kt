/*
 * Read-only time zone entry made of a name, a value string and an integer offset.
 */
package lm.app.rideviewcompanion.pojo

class TimeZoneItem(val name: String, val value: String, val offset: Int)
