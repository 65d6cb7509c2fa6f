package lm.app.rideviewcompanion.network

/**
 * Is used to add Headers (based on Conditional logic to the HTTPUrlConnection
 */
interface HTTPHeaderBuilder
