/*
 * Exception with a fixed session-expired message and no constructor arguments.
 */
package lm.app.rideviewcompanion.exceptions

class SessionExpiredException: Exception("User session expired") {
}
