/*
 * Holds one settings entry's key, display text and icon resource id, with the share icon as the
 * default icon.
 */
package lm.app.rideviewcompanion.main

class SettingsConfig constructor(var key: String) {
    var text: String = ""
    var iconResId = lm.app.rideviewcompanion.R.drawable.setting_share_icon
}
