/*
 * Two no-argument callbacks: one for a received event, one for changed data.
 */
package lm.app.rideviewcompanion.interfaces

interface EventListenerInterface {
    fun onEventReceived()
    fun onDataChanged()
}
