/*
 * Callbacks handed an APNConfigData once it has been loaded or saved.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.APNConfigData

interface APNInterface {
    fun onApnConfigLoaded(config: APNConfigData)
    fun onApnConfigSaved(config: APNConfigData)
}
