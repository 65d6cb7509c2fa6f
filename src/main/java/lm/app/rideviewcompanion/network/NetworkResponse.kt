/*
 * Declares an empty class that has no fields or methods.
 */
package lm.app.rideviewcompanion.network

class NetworkResponse
