/*
 * Pairs an event name with a display name and a colour ID.
 */
package lm.app.rideviewcompanion.pojo

class EventDetails (val eventName: String, val displayName: String, val colorID: Int)
