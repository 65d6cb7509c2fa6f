package lm.app.rideviewcompanion.interfaces

/**
 * Declares no members; LMController.getDelegate returns a SampleLMDelegate as this type.
 */
interface LMDelegate {
}
