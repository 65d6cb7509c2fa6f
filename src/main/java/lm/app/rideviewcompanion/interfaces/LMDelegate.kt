package lm.app.rideviewcompanion.interfaces

import android.app.Notification

/**
 * Builds the notification for SDK foreground work; LMController.getDelegate returns a
 * SampleLMDelegate as this type.
 */
interface LMDelegate {
    fun buildNotification(): Notification
}
