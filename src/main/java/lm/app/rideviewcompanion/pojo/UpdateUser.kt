/*
 * Mutable pair of an email and a person ID.
 */
package lm.app.rideviewcompanion.pojo

class UpdateUser(var email: String, var personId: String)
