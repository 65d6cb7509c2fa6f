/*
 * Immutable name, email and user type, held optionally by ChallengeEvent.
 */
package lm.app.rideviewcompanion.pojo

data class CoachingCompletedMetaData(
    val name: String, val email: String, val userType: String
)
