/*
 * Image enrollment request arguments. Only personId can change after construction, and
 * deleteInvalidSamples defaults to false.
 */
package lm.app.rideviewcompanion.pojo

class UserImageEnrollParams(
	val sampleIds: ArrayList<String>,
	val validSampleIds: ArrayList<String>?,
	var personId: String?,
	val metadata: UserEnrollMetaData?,
	val deleteInvalidSamples: Boolean = false) {

}
