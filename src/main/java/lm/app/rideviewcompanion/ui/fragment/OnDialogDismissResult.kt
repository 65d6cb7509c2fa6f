/*
 * Callback run when a dialog is dismissed, with a nullable Boolean result.
 */
package lm.app.rideviewcompanion.ui.fragment

interface OnDialogDismissResult {
    fun onDialogDismissed(binding: Boolean?)
}
