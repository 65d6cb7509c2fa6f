/*
 * Shows a message string either as information or as an error.
 */
package lm.app.rideviewcompanion.interfaces

interface MessageInterface {
    fun showInfoMessage(message: String)

    fun showErrorMessage(message: String)
}
