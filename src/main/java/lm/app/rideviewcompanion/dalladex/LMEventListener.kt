/*
 * Receives camera and connection callbacks from the dalladex EventListener base and mirrors them
 * into the shared MainViewModel and into SharedPrefUtil keys that start with dash_cam_. A SmartCam
 * connect fills the connection fields and saves the id and version, and status events add the
 * device model and fleet id. Losing the camera, the SmartCam or the remote device wipes all of
 * these through clearDashCamState and clears the trip flag. After most state changes
 * notifyDataChanged pings the optional uiListener, which the owner must assign before updates
 * reach the UI. Most other callbacks have empty bodies and ignore their events.
 */
package lm.app.rideviewcompanion.dalladex

import android.content.Context
import android.os.Build
import dalladex.lib.Callback
import dalladex.lib.EventListener
import lm.app.rideviewcompanion.interfaces.EventListenerInterface
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.util.SharedPrefUtil

/**
 * viewModel is shared with the rest of the app and written directly from these callbacks.
 * uiListener starts null, so until it is assigned every notifyDataChanged and the Wi-Fi prompt are
 * skipped.
 */
class LMEventListener(context : Context, var viewModel : MainViewModel) : EventListener() {
    var appContext : Context = context
    var uiListener: EventListenerInterface? = null

    /**
     * Resets the connection to a disconnected state: posts false to connected, drops ipAddress and
     * the stored SmartCam event, clears isConnecting, posts an empty camera list and writes null
     * to all five dash_cam_ preference keys. That undoes what onSmartCamConnected and
     * onSmartCamCurrentStatusChanged saved. It leaves isTripActive alone and does not notify the
     * UI, so callers do both themselves.
     */
    fun clearDashCamState() {
        viewModel.connection.run {
            connected.postValue(false)
            ipAddress = null
            smartCamConnectedEvent = null
            viewModel.run {
                isConnecting = false
                dashCamList.postValue(arrayListOf())
            }
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_id", null)
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_asset_id", null)
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_fleet_id", null)
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_version", null)
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_device_model", null)
        }
    }

    override fun listOfValidCamerasFound(event: Callback.ConnectableCamerasFound?) {
    }

    override fun onCameraConnected(event: Callback.CameraConnectedEvent) {
        viewModel.connection.connected.postValue(true)
    }

    /**
     * A closed connection only ends the trip and drops the stored SmartCam event. Unlike
     * onCameraConnectionLost, it leaves connected, ipAddress and the saved preferences as they
     * are.
     */
    override fun onCameraConnectionClosed(event: Callback.CameraConnectionClosedEvent?) {
        super.onCameraConnectionClosed(event)
        viewModel.isTripActive = false
        viewModel.connection.smartCamConnectedEvent = null
        notifyDataChanged()
    }

    /**
     * Lost camera and lost SmartCam connections are handled the same way: a full state wipe, the
     * trip marked inactive, then a UI ping.
     */
    override fun onCameraConnectionLost(event: Callback.CameraConnectionLostEvent?) {
        super.onCameraConnectionLost(event)
        viewModel.connection.run {
            clearDashCamState()
        }
        viewModel.isTripActive = false
        notifyDataChanged()
    }

    /**
     * Remote-device connect and disconnect both wipe the dash-cam state and end the trip, but
     * neither calls notifyDataChanged, so uiListener is not pinged for them.
     */
    override fun onRemoteDeviceConnected(event: Callback.RemoteDeviceConnectedEvent) {
        viewModel.connection.run {
            clearDashCamState()
            smartCamConnectedEvent = null
        }
        viewModel.run {
            isTripActive = false
        }
    }

    override fun onRemoteDeviceDisconnected(event: Callback.RemoteDeviceDisconnectedEvent?) {
        viewModel.connection.run {
            clearDashCamState()
            smartCamConnectedEvent = null
        }
        viewModel.run {
           isTripActive = false
        }
    }

    override fun onSmartCamAccountInfoEvent(event: Callback.SmartCamAccountInfoEvent) {
        notifyDataChanged()
    }

    /**
     * Records the SmartCam as the active connection. event.id serves as ipAddress and as both
     * saved dash_cam_id and dash_cam_asset_id. event.version is kept in memory and in
     * dash_cam_version. clearDashCamState later nulls these same keys.
     */
    override fun onSmartCamConnected(event: Callback.SmartCamConnectedEvent) {
        super.onSmartCamConnected(event)

            viewModel.connection.run {

                connected.postValue(true)
                version = event.version
                ipAddress = event.id
                smartCamConnectedEvent = event
            }
        SharedPrefUtil(appContext).putString(appContext, "dash_cam_asset_id", event.id)
        SharedPrefUtil(appContext).putString(appContext, "dash_cam_id", event.id)
        SharedPrefUtil(appContext).putString(appContext, "dash_cam_version", event.version)
        notifyDataChanged()
    }


    override fun onSmartCamConnectionLost(event: Callback.SmartCamConnectionLostEvent?) {
        viewModel.connection.run {
            clearDashCamState()
            smartCamConnectedEvent = null
        }
        viewModel.isTripActive = false
        notifyDataChanged()
    }

    override fun onDVRRequestStatus(event: Callback.DVRRequestEvent?) {
    }

    override fun onWifiSuggestionRequest(event: Callback.WifiSuggestionEvent?) {
    }

    /**
     * Only enable requests on Android 10 (API 29) and later reach uiListener.onEventReceived. From
     * that version, apps targeting it can no longer switch Wi-Fi on through WifiManager, so the
     * user has to be asked. Disable requests and older versions get no action here.
     */
    override fun onWifiStateChangeRequest(event: Callback.WifiStateChangeEvent) {
        super.onWifiStateChangeRequest(event)
        //Use WifiManager or UI activity to request user to
        //either enable/disable the wifi.
        if (event.isEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uiListener?.onEventReceived()
        }
    }

    /**
     * runningTripId is overwritten on every status event. The device model and fleet id are saved
     * only when deviceDetails is present, so a status without details keeps the values stored
     * earlier.
     */
    override fun onSmartCamCurrentStatusChanged(event: Callback.SmartCamCurrentStatusChangedEvent) {
        viewModel.runningTripId = event.runningTripId
        if(event.deviceDetails != null) {
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_device_model", event.deviceDetails?.deviceModel)
            SharedPrefUtil(appContext).putString(appContext, "dash_cam_fleet_id", event.deviceDetails?.fleetId)
        }
        notifyDataChanged()
    }

    /**
     * connectedToWifi is not reset by clearDashCamState, so it keeps its last value after a
     * disconnect.
     */
    override fun onSmartCamNetworkInfoChanged(event: Callback.SmartCamNetworkInfoEvent) {
        viewModel.connection.run {
            connectedToWifi = event.isConnectedToWifiAccessPoint
        }
        notifyDataChanged()
    }

    /**
     * The handlers from here on with empty bodies ignore their events. Among them, only
     * onTripStarted and onDebugEvent change anything.
     */
    override fun onTGCalibrationProgress(event: Callback.TGCalibrationProgressEvent?) {
    }

    override fun onTGCalibrationDone(event: Callback.TGCalibrationDoneEvent?) {
    }

    override fun onFileUploadFailed(event: Callback.FileUploadFailedEvent?) {
    }

    override fun onFileUploaded(event: Callback.FileUploadedEvent?) {
    }

    override fun onTripCreated(event: Callback.TripCreatedEvent?) {
    }

    override fun onTripCreationFailed(event: Callback.TripCreationFailedEvent?) {
    }

    override fun onTripUpdated(event: Callback.TripUpdatedEvent?) {
    }

    override fun onTripUpdationFailed(event: Callback.TripUpdationFailedEvent?) {
    }

    override fun onTripSaved(event: Callback.TripSavedEvent?) {
    }

    override fun onTripSavingFailed(event: Callback.TripSaveFailedEvent?) {
    }

    override fun onTripEnded(event: Callback.TripEndedEvent?) {

    }

    /**
     * The event is stored as given, even when null. No UI notification follows, and nothing in
     * this listener clears it again, not even onTripEnded or clearDashCamState.
     */
    override fun onTripStarted(event: Callback.TripStartedEvent?) {
        viewModel.tripStartedEvent = event
    }

    override fun onDataReceivedFromClient(event: Callback.ReceivedDataFromClientEvent?) {
    }

    override fun onDataReceivedFromCameraDevice(event: Callback.ReceivedDataFromCameraDeviceEvent?) {
    }

    override fun onDataSyncState(event: Callback.DataSyncEvent?) {
    }


    override fun onExternalVideoCaptureStarted(event: Callback.ExternalVideoCaptureStartedEvent?) {

    }

    override fun onExternalImageRequestDone(event: Callback.ExternalImageRequestDoneEvent?) {

    }

    override fun onSmartCamConnectionClosed(event: Callback.SmartCamConnectionClosedEvent?) {

    }

    override fun onSmartCamUnsupported(event: Callback.SmartCamUnsupportedEvent?) {

    }

    override fun onDummyVideoCaptured(event: Callback.DummyVideoCapturedEvent?) {

    }

    override fun onSpeedLimitCrossed(event: Callback.SpeedLimitCrossedEvent?) {

    }

    override fun onSpeedSignViolated(event: Callback.SpeedSignViolatedEvent?) {

    }

    override fun onSpeedSignDetected(event: Callback.SpeedSignDetectedEvent?) {

    }

    override fun onStopSignViolated(event: Callback.StopSignViolatedEvent?) {

    }

    override fun onStopSignDetected(event: Callback.StopSignDetectedEvent?) {

    }

    override fun onStoppingDVR(event: Callback.StoppingDVREvent?) {

    }

    override fun onInstallingSmartCam(event: Callback.InstallingSmartCamEvent?) {

    }

    override fun onMp4Generated(event: Callback.Mp4GeneratedEvent?) {

    }

    override fun onLowStorageSpace(event: Callback.LowStorageSpaceEvent?) {

    }

    override fun onDistractedDrivingEvent(event: Callback.DistractedDrivingEvent?) {

    }

    override fun onTailGatingWarning(event: Callback.TailGatingWarningEvent?) {

    }

    override fun onAssetConfigSyncStatus(event: Callback.AssetConfigSyncStatusEvent?) {

    }

    /**
     * Any debug code triggers a UI refresh, and the code value itself is discarded.
     */
    override fun onDebugEvent(code: Int) {
        notifyDataChanged()
    }

    override fun onSmartCamLteConnectivityChangedEvent(event: Callback.SmartCamLteConnectivityChangedEvent?) {

    }

    override fun requestToEnableHotstopManually() {

    }

    override fun onAnomalyDetected(event: Callback.SensorDetectionEvent?) {

    }

    override fun onCorneringDetected(event: Callback.SensorDetectionEvent?) {

    }

    override fun onDiagnosticsEnd(event: Callback.DiagnosticsEndEvent?) {

    }

    override fun onDiagnosticsStreamingProgress(event: Callback.DiagnosticsStreamingEvent?) {

    }

    override fun onEventLimitExceeded(event: Callback.EventLimitExceededEvent?) {

    }

    override fun onHarshAccelerationDetected(event: Callback.SensorDetectionEvent?) {

    }

    override fun onHarshBrakingDetected(event: Callback.SensorDetectionEvent?) {

    }

    override fun onIdlingDetected(event: Callback.SensorDetectionEvent?) {

    }

    override fun onLaneDeparture(event: Callback.LaneDepartureEvent?) {

    }

    override fun onLaneDrift(event: Callback.LaneDriftEvent?) {

    }

    override fun onTailGatingDetected(event: Callback.TailGatingDetectedEvent?) {

    }

    override fun onCameraMode(event: Callback.CameraModeEvent?) {

    }

    override fun onMp4GenerationFailed(event: Callback.Mp4GeneratedFailedEvent?) {

    }

    /**
     * Single path to the UI for state changes. It does nothing while uiListener is null, and
     * nothing is queued for a listener assigned later.
     */
    fun notifyDataChanged() {
        uiListener?.onDataChanged()
    }
}
