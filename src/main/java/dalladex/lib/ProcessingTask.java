package dalladex.lib;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The event engine of one RideCam trip. It builds the trip's events, records the media of an
 * event through the trip's VideoRecorder, and collects the trip's values as its data recorder;
 * the values are handed to the RideMonitor, its parent.
 */
public class ProcessingTask extends RecorderBase {
    public final String tripId;
    public final TripStartParameters startParameters;
    public final DallaDex host;
    public final SessionIdSource camera;
    public final int hevcSupported;
    public final CameraListener cameraListener;
    @Nullable
    public final VideoRecorder videoRecorder;
    public final TripEventListener2 tripListener;

    public boolean active = true;
    public boolean eventsActive = false;
    public final int cameraCount;
    /**
     * The stored asset configuration of the trip's fleet and asset, or null when none is stored.
     */
    @Nullable
    public final LMConfig deviceInfo;
    /**
     * The trip row: its DVR layout, resolutions and frame rates decide how event media is recorded.
     */
    public final Trip resolutionConfig;
    public final EdvrSettings edvrSettings;
    public final AtomicBoolean rightHandDriveFlag = new AtomicBoolean(false);
    public final UploadCounter uploadCounter = new UploadCounter();
    public final AtomicBoolean uploadInFlight = new AtomicBoolean(false);
    public final UploadConfig uploadConfig;

    public final Object eventLock = new Object();
    public final LMLogger logger;
    @Nullable
    public LMFileInfo calibrationFileInfo;

    public ProcessingTask(String tripId, TripStartParameters startParameters, RideListener rideListener,
                          int cameraCount, DallaDex host, SessionIdSource camera, int hevcSupported,
                          CameraListener cameraListener, @Nullable VideoRecorder videoRecorder,
                          TripEventListener2 tripListener) {
        super(host.getContext(), rideListener);
        logTag = "ProcessingTask";
        this.tripId = tripId;
        this.startParameters = startParameters;
        this.host = host;
        this.camera = camera;
        this.hevcSupported = hevcSupported;
        this.cameraListener = cameraListener;
        this.videoRecorder = videoRecorder;
        this.tripListener = tripListener;
        this.cameraCount = cameraCount;
        this.logger = LMLogger.getInstance(context);
        this.deviceInfo = ConfigLoader.loadConfig(context, startParameters.getFleetId(), startParameters.getAssetId());

        Trip trip = new Trip();
        trip.tripId = tripId;
        trip.requestId = startParameters.getRequestId();
        trip.fleetId = startParameters.getFleetId();
        trip.assetId = startParameters.getAssetId();
        trip.driverId = startParameters.getDriverId();
        trip.driverName = startParameters.getDriverName();
        trip.clientDeviceId = startParameters.getClientDeviceId();
        trip.cameraType = startParameters.getCameraType();
        trip.timeZoneID = startParameters.getTimeZoneId();
        trip.timeZoneOffset = startParameters.getTimeZoneOffset();
        trip.dvr = startParameters.isEnableDVR();
        trip.edvr = startParameters.isEnableEDVR();
        trip.sourceCount = cameraCount;
        trip.recorderFrameRate = PrefsStore.getPrimaryDvrFrameRateId(context);
        trip.recorderFrameRateSecondary = PrefsStore.getSecondaryDvrFrameRateId(context);
        trip.dvrResolutionIdPrimary = TripResolutionUtil.getDvrResolution(null);
        trip.dvrResolutionIdSecondary = TripResolutionUtil.getDvrResolution(null);
        trip.tripStartTime = DeviceUtils.getWallClockMillis();
        trip.deviceId = DeviceUtils.getImei(context);
        trip.versionName = DriverMonitor.currentSDKVersion();
        trip.versionCode = DriverMonitor.currentSDKVersionCode();
        trip.dutyType = deviceInfo != null && deviceInfo.getDutyType() != null ? deviceInfo.getDutyType() : "";
        trip.packages = startParameters.getEnabledPackagesJson();
        trip.firstLocation = new LMLocation();
        trip.lastLocation = new LMLocation();
        this.resolutionConfig = trip;

        this.edvrSettings = new EdvrSettings(startParameters.isEnableEDVR(),
                deviceInfo != null ? deviceInfo.getConfiguration().edvrStorageDuration : 0);
        this.uploadConfig = new UploadConfig(50, PrefsStore.getBooleanPref(context, "upload_on_wifi_only"));
        if (deviceInfo != null) {
            rightHandDriveFlag.set(deviceInfo.getConfiguration().isRightHandDrive());
        }
    }

    public Trip getInfo() {
        return resolutionConfig;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    /**
     * A new public event of this trip, numbered after the trip's earlier events.
     */
    public Event.EventBuilder createEvent(String name) {
        Event.EventBuilder builder = new Event.EventBuilder(context, name);
        builder.tripId = tripId;
        builder.type = Event.TYPE_TRIP;
        builder.isPublic = true;
        builder.index = ++resolutionConfig.eventCount;
        builder.timestamp = DeviceUtils.getWallClockMillis();
        builder.put("tripId", tripId);
        builder.put("eventIndex", builder.index);
        return builder;
    }

    @Override
    public Event createEvent(Event.EventBuilder builder) {
        return EventReporter.finalizeEvent(context, builder);
    }

    @Override
    public void setResult(int result) {
        EventReporter.postDebugEvent(result);
    }

    @Override
    public void onError(String message, Throwable throwable) {
        logger.logError(logTag, "onError", message, 3, throwable);
    }

    /**
     * Posts a debug event code, logging the status name with it.
     */
    public void reportStatus(int code, String status) {
        logger.logMessage(logTag, "reportStatus", status, 2);
        EventReporter.postDebugEvent(code);
    }

    /**
     * Media is captured only while the trip was started with media capture.
     */
    public boolean isEventCaptureAllowed() {
        return startParameters.isShouldCaptureMedia();
    }

    /**
     * Layout a media type is recorded in. With one camera everything is recorded from the road
     * camera; when separate files are not allowed, "separate" is recorded as picture in picture.
     */
    public String getSourceType(String mediaType, int resolutionId, boolean separateAllowed) {
        if (cameraCount == 1 || mediaType == null) {
            return "road";
        }
        if (!separateAllowed && mediaType.equals("separate")) {
            return "pictureInPicture";
        }
        return mediaType;
    }

    /**
     * Frame rate (fps) the given source is recorded at.
     */
    public int getSourceConfig(String sourceType) {
        if ("driver".equals(sourceType)) {
            return VideoResolutionUtil.getFrameRate(resolutionConfig.recorderFrameRateSecondary);
        }
        return VideoResolutionUtil.getFrameRate(resolutionConfig.recorderFrameRate);
    }

    /**
     * Records the media of an event through the trip's VideoRecorder and attaches the file info of
     * the recorded video to the event. mediaCaptured stays false when nothing was recorded.
     */
    public void captureMedia(Event.EventBuilder builder, String mediaName, EventViolationConfig config,
                             String streamFileId) {
        builder.mediaRequested = true;
        if (videoRecorder == null) {
            return;
        }
        String fileId = tripId + "_" + mediaName + "_" + DeviceUtils.uniqueLong();
        String secondaryFileName = getSourceType(config.getMediaType(), config.getResolutionId(), true)
                .equals("separate") ? fileId + "_driver.mp4" : null;
        EventFileNames fileNames = new EventFileNames(fileId, fileId + ".mp4", secondaryFileName);
        VideoPair videoPair = videoRecorder.noteEventAndStartRecording(fileNames, config, streamFileId,
                (int) (builder.timestamp / 1000), builder.index, false);
        if (videoPair == null) {
            return;
        }
        builder.mediaCaptured = true;
        builder.mediaFileInfo = new LMFileInfo.Builder(context)
                .setFileDetails(fileNames.fileName, null, "video/mp4", "violationMedia")
                .setTripId(tripId, builder.index, null)
                .setMarkedForUpload(true).build();
    }

    /**
     * Starts an upload of the trip's files unless one is running.
     */
    public void startUpload() {
        if (uploadInFlight.compareAndSet(false, true)) {
            try {
                host.pendingTask.triggerFileUpload();
            } finally {
                uploadInFlight.set(false);
            }
        }
    }

    /**
     * One pass on MainHandler's thread: hands the collected values on when a flush is due.
     */
    public void process() {
        flushIfNeeded(false);
    }

    /**
     * Whether event videos are kept for EDVR, and for how many days.
     */
    public static final class EdvrSettings {
        public final boolean enabled;
        public final Config config;

        public EdvrSettings(boolean enabled, int numOfDays) {
            this.enabled = enabled;
            this.config = new Config(numOfDays);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Config getConfig() {
            return config;
        }

        public static final class Config {
            public final int numOfDays;

            public Config(int numOfDays) {
                this.numOfDays = numOfDays;
            }
        }
    }

    /**
     * How many files one upload pass takes, and whether uploads wait for Wi-Fi.
     */
    public static final class UploadConfig {
        public final int batchSize;
        public final boolean uploadOnWifiOnly;

        public UploadConfig(int batchSize, boolean uploadOnWifiOnly) {
            this.batchSize = batchSize;
            this.uploadOnWifiOnly = uploadOnWifiOnly;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public boolean isUploadOnWifiOnly() {
            return uploadOnWifiOnly;
        }
    }
}
