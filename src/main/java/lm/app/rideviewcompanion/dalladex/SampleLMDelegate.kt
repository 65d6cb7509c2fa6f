/*
 * Gives the LMDelegate an upload-progress notification and creates the default channel it posts to
 * when constructed.
 */
package lm.app.rideviewcompanion.dalladex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import lm.app.rideviewcompanion.interfaces.LMDelegate

class SampleLMDelegate(var context: Context) : LMDelegate {

    /**
     * Channels exist only from Android 8.0 (API 26). The id here must match the one
     * buildNotification passes to the builder.
     */
    init {
        //Create a notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("default", "default", importance)
            channel.setDescription("default channel")
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun buildNotification(): Notification {
        // Priority 0 is the default level, which counts only on devices older than Android 8.0.
        var builder = NotificationCompat.Builder(context, "default")
            .setContentTitle("RideCam")
            .setContentText("Data Uploading....")
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setPriority(0)

        return  builder.build()
    }


}
