/*
 * Wraps the DriverMonitor SDK for the app: construction registers the event listener, supplies
 * notification builders and initializes the SDK. The other methods act on whichever camera
 * viewModel's connection currently holds. Teardown stops calibration before disconnecting, then
 * resets the connection and trip fields on the listener's view model and asks it to refresh.
 * modifyApn forwards APN lists to a connected smart camera and reports the outcome through the
 * consumer.
 */
package lm.app.rideviewcompanion.dalladex

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import dalladex.lib.APNConfig
import dalladex.lib.Consumer
import dalladex.lib.DriverMonitor
import dalladex.lib.LMCamera
import dalladex.lib.NotificationProvider
import dalladex.lib.RequestToSmartCamCallback
import dalladex.lib.SmartCamera
import lm.app.rideviewcompanion.interfaces.LMDelegate
import lm.app.rideviewcompanion.main.MainViewModel

class LMController(
    context: Context,
    var viewModel: MainViewModel,
    var eventListener: LMEventListener
) {
    /**
     * Built from the application context, and also read by the notification provider and by
     * getDelegate.
     */
    var delegate: SampleLMDelegate

    /**
     * Initializes the DallaDex SDK and sets up the event listener.
     */
    init {

        val applicationContext = context.applicationContext
        delegate = SampleLMDelegate(applicationContext)

        // The listener is registered before DriverMonitor.initialize runs.
        DriverMonitor.setEventListener(eventListener)


        val notificationProvider: NotificationProvider =
            object : NotificationProvider(87987) {
                override fun notificationForTrip(): Notification {
                    val delegate: SampleLMDelegate = delegate as SampleLMDelegate
                    // The trip notification is built inline on the "default" channel; the other
                    // two kinds reuse the delegate's buildNotification.
                    return NotificationCompat.Builder(delegate.context, "default")
                        .setContentTitle("RideCam").setContentText("DriverMonitoring.........")
                        .setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setPriority(Notification.PRIORITY_DEFAULT).build()
                }

                override fun notificationForDVRRequest(): Notification? {
                    return (delegate as SampleLMDelegate).buildNotification()
                }

                override fun notificationForDataUpload(): Notification? {
                    return (delegate as SampleLMDelegate).buildNotification()
                }
            }


        // Gets the context as passed in, not the application context given to the delegate.
        DriverMonitor.initialize(context, notificationProvider)
    }

    fun disconnect() {
        // Runs first, while the view model still holds the camera reference.
        stopCalibrationIfActive()
        // A failing disconnect is swallowed, so the state reset below still runs.
        try {
            val camera = getCamera()
            camera?.disconnect()
        } catch (ex: Exception) {
            ex.localizedMessage
        }
        eventListener.clearDashCamState()
        // Written on the listener's view model, while the camera is read through this class's
        // viewModel.
        eventListener.viewModel.connection.smartCamConnectedEvent = null
        eventListener.viewModel.isTripActive = false
        eventListener.notifyDataChanged()
    }

    fun getCamera(): LMCamera? {
        return viewModel.connection.camera
    }

    fun stopCalibrationIfActive() {
        eventListener.viewModel.isTripActive = false
        eventListener.notifyDataChanged()
        // Calibration is stopped unless the camera is known to be disconnected
        if (getCamera() != null && viewModel.connection.connected.value != false) {
            try {
                getCamera()?.stopCalibration()
            } catch (e: Exception) {
                e.localizedMessage
                return
            }
        }
    }

    fun modifyApn(
        firstApnList: List<APNConfig>?,
        secondApnList: List<APNConfig>?,
        request: APNConfig?,
        resultConsumer: Consumer<Boolean>
    ) {
        // Only a SmartCamera whose connected value is exactly true gets the request; otherwise
        // false is reported at once.
        if (getCamera() == null || viewModel.connection.connected.value == null || viewModel.connection.connected.value != true || getCamera() !is SmartCamera) {
            resultConsumer.accept(false)
            return
        }
        // On success the answer arrives later through the callback; if the call throws, false is
        // reported here instead.
        try {
            (getCamera() as SmartCamera).modifyAPN(
                firstApnList,
                secondApnList,
                request,
                object : RequestToSmartCamCallback {
                    // The camera's answer decides the result.
                    override fun onFinished(status: Boolean) {
                        resultConsumer.accept(status)
                    }
                })
        } catch (e: Exception) {
            e.localizedMessage
            resultConsumer.accept(false)
        }
    }

    companion object {
        /**
         * Gets the DallaDex delegate instance.
         *
         * @return The DallaDex delegate.
         */
        fun getDelegate(controller: LMController): LMDelegate {
            // Returned as LMDelegate, so callers see only buildNotification.
            return controller.delegate

        }

    }
}
