/*
 * A single callback that passes a changed APN option as a string.
 */
package lm.app.rideviewcompanion.interfaces

interface APnOptionsInterface {
    fun onApnOptionChanged(option: String)
}
