/*
 * Empty interface; implementing it adds no methods to the implementing class.
 */
package lm.app.rideviewcompanion.interfaces

interface ChallengeViewModel {
}
