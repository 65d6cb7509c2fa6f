/*
 * Implements EventCallback with callbacks that store nothing and return nothing, most of them with
 * empty bodies. An instance can be registered wherever an EventCallback is needed and will ignore
 * what it receives. A subclass can override only the callbacks it needs and inherit no-op handling
 * for the rest. No state is shared between calls, and no call order is required.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class EventListener implements EventCallback {

    /**
     * The tag is public, static and not final, so any code can reassign it.
     */
    public static String TAG = "EventListener";

    @Override
    public void onAnomalyDetected(Callback.SensorDetectionEvent anomalyDetectionEvent) {

    }

    /**
     * Failure callbacks get their own event types, separate from matching success callbacks such
     * as onTripCreated, so overriding one does not cover the other.
     */
    @Override
    public void onTripCreationFailed(Callback.TripCreationFailedEvent tripCreationFailedEvent) {

    }

    @Override
    public void onTripUpdationFailed(final Callback.TripUpdationFailedEvent event) {
    }

    @Override
    public void onTripCreated(Callback.TripCreatedEvent tripCreatedEvent) {
    }

    @Override
    public void onTripStarted(Callback.TripStartedEvent tripStartedEvent) {
    }

    @Override
    public void onTripUpdated(Callback.TripUpdatedEvent tripUpdatedEvent) {
    }

    @Override
    public void onTripSavingFailed(Callback.TripSaveFailedEvent event) {
    }

    @Override
    public void onTripSaved(Callback.TripSavedEvent tripSavedEvent) {
    }

    @Override
    public void onTripEnded(Callback.TripEndedEvent tripEndedEvent) {
    }

    @Override
    public void onLaneDeparture(Callback.LaneDepartureEvent event) {
    }

    @Override
    public void onLaneDrift(Callback.LaneDriftEvent event) {
    }

    @Override
    public void onForwardCollisionWarningDetected(Callback.ForwardCollisionWarningEvent fCw) {
    }

    @Override
    public void onFileUploaded(Callback.FileUploadedEvent fileUploadedEvent) {
    }

    @Override
    public void onFileUploadFailed(Callback.FileUploadFailedEvent event) {
    }

    @Override
    public void onEventLimitExceeded(Callback.EventLimitExceededEvent target) {
    }

    @Override
    public void onAPNModifyDataReceivedFromCameraDevice(Callback.ReceivedAPNModifyDataFromCameraDeviceEvent event) {
    }

    @Override
    public void onDataReceivedFromCameraDevice(Callback.ReceivedDataFromCameraDeviceEvent event) {
    }

    @Override
    public void onDataReceivedFromClient(Callback.ReceivedDataFromClientEvent event) {
    }

    /**
     * Calibration reports arrive as a progress callback and a separate done callback; overriding
     * only one leaves the other a no-op.
     */
    @Override
    public void onTGCalibrationProgress(Callback.TGCalibrationProgressEvent event) {

    }

    @Override
    public void onTGCalibrationDone(Callback.TGCalibrationDoneEvent event) {

    }

    @Override
    public void onDataSyncState(Callback.DataSyncEvent event) {

    }

    /**
     * Mp4 generation success and failure arrive on separate callbacks with separate event types.
     */
    @Override
    public void onMp4Generated(Callback.Mp4GeneratedEvent event) {

    }

    @Override
    public void onMp4GenerationFailed(Callback.Mp4GeneratedFailedEvent event) {

    }

    @Override
    public void onDiagnosticsStreamingProgress(Callback.DiagnosticsStreamingEvent event) {

    }

    @Override
    public void onDiagnosticsEnd(Callback.DiagnosticsEndEvent event) {

    }

    @Override
    public void onStopSignDetected(Callback.StopSignDetectedEvent event) {
    }

    @Override
    public void onStopSignViolated(Callback.StopSignViolatedEvent event) {
    }

    @Override
    public void onAssetConfigSyncStatus(Callback.AssetConfigSyncStatusEvent event) {
    }


    @Override
    public void onLiveStreamingStatus(Callback.LiveStreamingEvent event) {
    }

    @Override
    public void onInstallingSmartCam(Callback.InstallingSmartCamEvent event) {
    }

    @Override
    public void onDrowsinessDetected(Callback.DrowsinessDetectedEvent event) {
    }

    @Override
    public void onSpeedLimitCrossed(Callback.SpeedLimitCrossedEvent event) {
    }

    @Override
    public void onDistractedDrivingEvent(Callback.DistractedDrivingEvent event) {
    }

    @Override
    public void onDummyVideoCaptured(Callback.DummyVideoCapturedEvent event) {
    }

    @Override
    public void onLowStorageSpace(Callback.LowStorageSpaceEvent event) {
    }

    @Override
    public void onRemoteDeviceConnected(Callback.RemoteDeviceConnectedEvent event) {
        // The remote-device connection event exposes the device's serial number through
        // getSerialNum.
        String serialNum = event.getSerialNum();
    }

    @Override
    public void onRemoteDeviceDisconnected(Callback.RemoteDeviceDisconnectedEvent event) {
    }

    @Override
    public void onExternalImageRequestDone(Callback.ExternalImageRequestDoneEvent event) {
    }

    @Override
    public void onSpeedSignDetected(Callback.SpeedSignDetectedEvent event) {
    }

    @Override
    public void onSpeedSignViolated(Callback.SpeedSignViolatedEvent event) {
    }

    @Override
    public void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent externalVideoCaptureStartedEvent) {
    }

    @Override
    public void onDebugEvent(@LMConstants.DebugEvent int eventType) {
    }

    @Override
    public void onFaceRecognition(Callback.FaceRecognitionEvent event) {
    }

    @Override
    public void onDrinkingDistraction(Callback.DrinkingDistraction event) {
    }

    @Override
    public void onSmokingDistraction(Callback.SmokingDistraction event) {
    }


    @Override
    public void onCellphoneDistraction(Callback.CellphoneDistraction event) {
    }

    @Override
    public void onHarshAccelerationDetected(Callback.SensorDetectionEvent sensorDetectionEvent) {
    }

    @Override
    public void onHarshBrakingDetected(Callback.SensorDetectionEvent sensorDetectionEvent) {
    }

    @Override
    public void onCorneringDetected(Callback.SensorDetectionEvent sensorDetectionEvent) {
    }

    @Override
    public void onIdlingDetected(Callback.SensorDetectionEvent sensorDetectionEvent) {
    }

    @Override
    public void onDistractedWarningEvent(Callback.DistractedWarningEvent distractedWarningEvent) {

    }

    /**
     * Tailgating has a warning callback and a detection callback with distinct event types, and
     * each must be overridden on its own.
     */
    @Override
    public void onTailGatingWarning(Callback.TailGatingWarningEvent tailGatingWarningEvent) {
    }

    @Override
    public void onTailGatingDetected(Callback.TailGatingDetectedEvent tailGatingDetectedEvent) {
    }

    @Override
    public void onCameraConnected(final Callback.CameraConnectedEvent dvrConnectedEvent) {
        // The camera connection event carries a network name, a serial number, an int connection
        // mode and a firmware version, read here through its getters.
        String networkName = dvrConnectedEvent.getNetworkName();
        String sno = dvrConnectedEvent.getSerialNum();
        int connectionType = dvrConnectedEvent.getConnectionMode();
        String fwVersion = dvrConnectedEvent.getCameraFirmwareVersion();
    }

    /**
     * A lost connection and a closed connection are reported through different callbacks, for the
     * camera here and for the SmartCam below.
     */
    @Override
    public void onCameraConnectionLost(final Callback.CameraConnectionLostEvent cameraConnectionLostEvent) {
    }

    @Override
    public void onCameraConnectionClosed(final Callback.CameraConnectionClosedEvent cameraConnectionClosedEvent) {
    }

    @Override
    public void onSmartCamUnsupported(Callback.SmartCamUnsupportedEvent smartCamUnsupportedEvent) {
    }

    @Override
    public void onSmartCamConnected(Callback.SmartCamConnectedEvent smartCamConnectedEvent) {
    }

    @Override
    public void onSmartCamConnectionLost(Callback.SmartCamConnectionLostEvent smartCamConnectionLostEvent) {
    }

    @Override
    public void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent smartCamConnectionClosedEvent) {
    }

    @Override
    public void onSmartCamNetworkInfoChanged(Callback.SmartCamNetworkInfoEvent smartCamNetworkInfoEvent) {
    }

    @Override
    public void onSmartCamLteConnectivityChangedEvent(Callback.SmartCamLteConnectivityChangedEvent smartCamLteConnectivityChangedEvent) {
    }

    @Override
    public void onSmartCamAccountInfoEvent(Callback.SmartCamAccountInfoEvent smartCamAccountInfoEvent) {
    }

    @Override
    public void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent smartCamCurrentStatusChangedEvent) {
    }

    public void requestToEnableHotstopManually() {

    }

    /**
     * Wi-Fi suggestion requests and Wi-Fi state change requests reach the listener as callbacks,
     * and this class answers neither.
     */
    @Override
    public void onWifiSuggestionRequest(Callback.WifiSuggestionEvent wifiSuggestionEvent) {
    }

    @Override
    public void onWifiStateChangeRequest(Callback.WifiStateChangeEvent wifiStateChangeEvent) {
    }

    @Override
    public void onCameraMode(Callback.CameraModeEvent cameraModeEvent) {
    }

    @Override
    public void onDVRRequestStatus(Callback.DVRRequestEvent dvrRequestEvent) {
    }

    @Override
    public void onStoppingDVR(Callback.StoppingDVREvent event) {
    }

    @Override
    public void listOfValidCamerasFound(Callback.ConnectableCamerasFound connectableCamerasFound) {
    }
}
