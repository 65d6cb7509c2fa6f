/*
 * Immutable holder of an enrolling user's email, name and user type.
 */
package lm.app.rideviewcompanion.pojo

class UserEnrollMetaData(val email: String, val name: String, val userType: String) {

}
