package dalladex.lib;

/**
 * EventCallback provides all the event callbacks
 * @see dalladex.lib.Callback
 */
public interface EventCallback {

    /**
     * Every method here is abstract, so an implementation must supply all of them, even as empty
     * bodies.
     */
    void onAnomalyDetected(Callback.SensorDetectionEvent event);

    /**
     * Called when a specified speed is crossed
     *
     * @param event a {@link Callback.SpeedLimitCrossedEvent} object that holds the data
     *            regarding speed limit crosses.
     */
    void onSpeedLimitCrossed(Callback.SpeedLimitCrossedEvent event);

    /**
     * Receives a plain int rather than an event object; values are meant to be the constants
     * marked by LMConstants.DebugEvent.
     */
    void onDebugEvent(@LMConstants.DebugEvent int event);

    /**
     * Event triggered with the mode of the camera
     */
    void onCameraMode(Callback.CameraModeEvent event);

    /**
     * Event triggered when the camera connection is established
     */
    void onCameraConnected(Callback.CameraConnectedEvent event);
    /**
     * Event triggered when the camera connection is closed
     */
    void onCameraConnectionClosed(Callback.CameraConnectionClosedEvent event);
    /**
     * Counterpart to onDataReceivedFromClient, for data coming from the camera device.
     */
    void onDataReceivedFromCameraDevice(Callback.ReceivedDataFromCameraDeviceEvent event);

    /**
     * Triggered when APN modify data is received from the camera device
     */
    void onAPNModifyDataReceivedFromCameraDevice(Callback.ReceivedAPNModifyDataFromCameraDeviceEvent event);

    /**
     * Event triggered when data is received from the client.
     */
    void onDataReceivedFromClient(Callback.ReceivedDataFromClientEvent event);

    /**
     * Triggered when an external image request is done
     */
    void onExternalImageRequestDone(Callback.ExternalImageRequestDoneEvent event);

    /**
     * Called when file upload done
     */
    void onFileUploaded(Callback.FileUploadedEvent event);

    /**
     * Called when file upload failed
     */
    void onFileUploadFailed(Callback.FileUploadFailedEvent event);



    /**
     * Called with the live streaming status
     */
    void onLiveStreamingStatus(Callback.LiveStreamingEvent event);

    /**
     * Called when the connection to the camera is lost
     */
    void onCameraConnectionLost(Callback.CameraConnectionLostEvent event);

    /**
     * Called with the asset config sync status
     */
    void onAssetConfigSyncStatus(Callback.AssetConfigSyncStatusEvent event);

    /**
     * Called when a wifi state change is requested
     */
    void onWifiStateChangeRequest(Callback.WifiStateChangeEvent event);

    /**
     * Separate from onWifiStateChangeRequest, with its own event type.
     */
    void onWifiSuggestionRequest(Callback.WifiSuggestionEvent event);

    /**
     * Detection and violation of speed signs arrive through separate callbacks with separate event
     * types.
     */
    void onSpeedSignDetected(Callback.SpeedSignDetectedEvent event);

    void onSpeedSignViolated(Callback.SpeedSignViolatedEvent event);

    /**
     * Same detected/violated split as for speed signs.
     */
    void onStopSignDetected(Callback.StopSignDetectedEvent event);

    void onStopSignViolated(Callback.StopSignViolatedEvent event);

    /**
     * Each trip step reports success and failure through separate callbacks, so failures need
     * their own handlers.
     */
    void onTripCreated(Callback.TripCreatedEvent event);

    void onTripCreationFailed(Callback.TripCreationFailedEvent event);

    void onTripUpdated(Callback.TripUpdatedEvent event);

    void onTripUpdationFailed(Callback.TripUpdationFailedEvent event);

    void onTripEnded(Callback.TripEndedEvent event);

    void onTripStarted(Callback.TripStartedEvent event);

    void onTripSaved(Callback.TripSavedEvent event);

    void onTripSavingFailed(Callback.TripSaveFailedEvent event);

    /**
     * Success and failure of MP4 generation are separate callbacks.
     */
    void onMp4Generated(Callback.Mp4GeneratedEvent event);

    void onMp4GenerationFailed(Callback.Mp4GeneratedFailedEvent event);

    void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent event);
    /**
     * Called with the status of a DVR request.
     * @param event
     */
    void onDVRRequestStatus(Callback.DVRRequestEvent event);

    void onForwardCollisionWarningDetected(Callback.ForwardCollisionWarningEvent event);

    /**
     * Progress and end of diagnostics streaming come through separate callbacks.
     */
    void onDiagnosticsStreamingProgress(Callback.DiagnosticsStreamingEvent event);

    void onDiagnosticsEnd(Callback.DiagnosticsEndEvent event);

    /**
     * Handling remote device events from the library.
     * @param event
     */
    void onRemoteDeviceConnected(Callback.RemoteDeviceConnectedEvent event);

    void onRemoteDeviceDisconnected(Callback.RemoteDeviceDisconnectedEvent event);

    /**
     * Callback with the state of the data sync
     * @param event
     */
    void onDataSyncState(Callback.DataSyncEvent event);

    /**
     * Shares SensorDetectionEvent with anomaly, acceleration, cornering and idling, so only the
     * called method tells which kind was detected.
     */
    void onHarshBrakingDetected(Callback.SensorDetectionEvent event);

    void onHarshAccelerationDetected(Callback.SensorDetectionEvent event);

    void onCorneringDetected(Callback.SensorDetectionEvent event);

    /**
     * The driving event and the warning carry different event types.
     */
    void onDistractedDrivingEvent(Callback.DistractedDrivingEvent event);

    void onDistractedWarningEvent(Callback.DistractedWarningEvent event);

    void onDrowsinessDetected(Callback.DrowsinessDetectedEvent event);

    void onEventLimitExceeded(Callback.EventLimitExceededEvent event);

    /**
     * The SmartCam callbacks keep connected, closed and lost apart, as the camera callbacks do.
     */
    void onSmartCamConnected(Callback.SmartCamConnectedEvent event);

    void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent event);

    void onSmartCamConnectionLost(Callback.SmartCamConnectionLostEvent event);

    void onInstallingSmartCam(Callback.InstallingSmartCamEvent event);

    void onSmartCamNetworkInfoChanged(Callback.SmartCamNetworkInfoEvent event);

    void onStoppingDVR(Callback.StoppingDVREvent event);

    void onSmartCamLteConnectivityChangedEvent(Callback.SmartCamLteConnectivityChangedEvent event);

    void onSmartCamAccountInfoEvent(Callback.SmartCamAccountInfoEvent event);

    void onSmartCamUnsupported(Callback.SmartCamUnsupportedEvent event);

    void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent event);

    void onDrinkingDistraction(Callback.DrinkingDistraction event);

    void onSmokingDistraction(Callback.SmokingDistraction event);

    void onTGCalibrationProgress(Callback.TGCalibrationProgressEvent event);

    void onTGCalibrationDone(Callback.TGCalibrationDoneEvent event);

    void onLowStorageSpace(Callback.LowStorageSpaceEvent event);

    void onIdlingDetected(Callback.SensorDetectionEvent event);

    void onDummyVideoCaptured(Callback.DummyVideoCapturedEvent event);

    /**
     * Warning and detection of tailgating are separate callbacks.
     */
    void onTailGatingWarning(Callback.TailGatingWarningEvent event);

    void onTailGatingDetected(Callback.TailGatingDetectedEvent event);

    /**
     * Lane departure and lane drift each have their own event type.
     */
    void onLaneDeparture(Callback.LaneDepartureEvent event);

    void onLaneDrift(Callback.LaneDriftEvent event);

    void listOfValidCamerasFound(Callback.ConnectableCamerasFound event);

    void onCellphoneDistraction(Callback.CellphoneDistraction event);

    void onFaceRecognition(Callback.FaceRecognitionEvent event);
}
