/*
 * Immutable record of one event's index, its challenge flags and optional coaching details.
 */
package lm.app.rideviewcompanion.pojo

data class ChallengeEvent(
    val coachingCompletedMetaData: CoachingCompletedMetaData?,
    val eventIndex: Int,
    val challengeRaised: Boolean,
    val challengeResolved: Boolean,
    val challengeAccepted: Boolean
)
