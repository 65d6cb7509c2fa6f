/*
 * Groups challenge events with their fleet, driver and trip.
 */
package lm.app.rideviewcompanion.pojo

data class ChallengeMetaData(
    val fleetId: String,
    val driverId: String,
    val tripId: String,
    val events: List<ChallengeEvent>
)
