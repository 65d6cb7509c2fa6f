/*
 * Declares an empty class with no members or constructor parameters.
 */
package lm.app.rideviewcompanion.pojo

class FRImageStatus
