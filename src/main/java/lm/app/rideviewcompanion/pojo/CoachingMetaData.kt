/*
 * Same shape as ChallengeMetaData, but its events are Event values.
 */
package lm.app.rideviewcompanion.pojo

data class CoachingMetaData(
    val fleetId: String, val driverId: String, val tripId: String, val events: List<Event>
)
