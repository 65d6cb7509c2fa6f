/*
 * Declares DashCamDataUtil, a class with no members, state or behavior.
 */
package lm.app.rideviewcompanion.util

class DashCamDataUtil
