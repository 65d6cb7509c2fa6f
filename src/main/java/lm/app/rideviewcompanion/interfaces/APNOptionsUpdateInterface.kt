/*
 * A single callback that passes an updated APN option as a string.
 */
package lm.app.rideviewcompanion.interfaces

interface APNOptionsUpdateInterface {
    fun onApnOptionsUpdated(option: String)
}
