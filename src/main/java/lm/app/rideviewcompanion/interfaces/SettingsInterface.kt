/*
 * A callback that is handed the SettingsConfig when the settings change.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.main.SettingsConfig

interface SettingsInterface {
    fun onSettingsChanged(settingsConfig: SettingsConfig)
}
