/*
 * Declares an empty class with no members, so it holds no constants.
 */
package lm.app.rideviewcompanion.constants

class Constants
