/*
 * Wraps a single read-only group ID string.
 */
package lm.app.rideviewcompanion.pojo

class SampleUrlRequestParams(val groupId: String)
