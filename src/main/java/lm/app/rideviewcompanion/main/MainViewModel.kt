/*
 * Holds state shared across screens: camera connection details, trip and event lists, image lists,
 * and LiveData for the APN and dash-cam lists. APNProcessor posts active APN configs into apnList
 * and reads connection.connected to decide whether to contact the device.
 */
package lm.app.rideviewcompanion.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dalladex.lib.Callback
import dalladex.lib.DeviceInfo
import dalladex.lib.LMCamera
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.pojo.UserImage

class MainViewModel : ViewModel() {
    class Connection {
        /**
         * MutableLiveData starts without a value, so connected.value is null until it is set, and
         * the == true checks treat that as disconnected.
         */
        val connected by lazy { MutableLiveData<Boolean>() }
        var ipAddress: String? = null
        var camera: LMCamera? = null
        var smartCamConnectedEvent: Callback.SmartCamConnectedEvent? = null
        var version: String? = null
        var connectedToWifi: Boolean = false
    }

    val connection = Connection()
    var tripStartedEvent: Callback.TripStartedEvent? = null
    var runningTripId: String? = null
    var userImageId: String? = null
    var isTripActive: Boolean = false
    @JvmField var isEditingGuides: Boolean = false
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without locking.
     */
    @Volatile
    var isConnecting: Boolean = false
    var isPaused: Boolean = false
    var eventItems: ArrayList<EventItem> = ArrayList<EventItem>()
    var tripEvents: ArrayList<EventItem> = ArrayList<EventItem>()
    var incidentEvents: ArrayList<EventItem> = ArrayList<EventItem>()
    var alertEvents: ArrayList<EventItem> = ArrayList<EventItem>()
    var userImages: ArrayList<UserImage> = ArrayList<UserImage>()
    var pendingImages: ArrayList<UserImage> = ArrayList<UserImage>()
    var statusMessage: String = ""
    var uploadedImages: ArrayList<UserImage> = ArrayList<UserImage>()
    val apnList by lazy { MutableLiveData<List<APNConfigData>>() }
    val dashCamList by lazy { MutableLiveData<List<DeviceInfo>>() }
    val selectedDashCam by lazy {MutableLiveData<DeviceInfo>()}
}
