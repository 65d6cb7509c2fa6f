/*
 * Callbacks reporting an APN that was selected, added or removed, by name.
 */
package lm.app.rideviewcompanion.interfaces

interface APNOperationInterface {
    fun onApnSelected(name: String)
    fun onApnAdded(name: String)
    fun onApnRemoved(name: String)
}
