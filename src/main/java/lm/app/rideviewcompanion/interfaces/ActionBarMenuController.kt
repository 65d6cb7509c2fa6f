/*
 * Lets a caller show or hide the action bar menu on demand.
 */
package lm.app.rideviewcompanion.interfaces

interface ActionBarMenuController {
    fun showActionBarMenu()
    fun hideActionBarMenu()
}
