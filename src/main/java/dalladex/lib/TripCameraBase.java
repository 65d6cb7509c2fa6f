/*
 * Runs a camera trip from start to stop. startTrip checks the stored fleet and asset ids and the
 * free storage, then puts the driver and fleet details on the builder. It queues the real start on
 * the main handler and returns a result that carries only the request id. Starting creates a
 * RideMonitor, probes for a hardware HEVC encoder, sets up a ProcessingTask as the trip's event
 * factory, registers a storage receiver, inserts the trip rows and emits TripStarted. The
 * rideMonitor field is the shared state: it is non-null only while a trip runs. stopMonitoring2
 * undoes the start, records TripEnded and closes the trip in the database.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

/**
 * Several methods cast this to RideCamConnection, so on any other subclass those methods throw
 * ClassCastException.
 */
public abstract class TripCameraBase extends BaseCamera implements TripControl {
    protected TripCameraBase() {
        super(null);
    }

    protected TripCameraBase(DallaDex host) {
        super(host);
    }

    /**
     * Set by startMonitoring2 and set back to null by stopMonitoring2, so null means no trip is
     * running. The trip-event methods return early while it is null.
     */
    @Nullable
    public RideMonitor rideMonitor;


    /**
     * Created by applyCalibration and read by stopRecording.
     */
    @Nullable
    public CodecOutputSink livePreview;


    @Override
    public MonitoringStartResult startTrip(TripStartParametersBuilder builder) {
        // Both ids are read with a null default, so an unset key gives null and fails the checks
        // below.
        String fleetId = PrefsStore.getStringOrDefault(context, "fleet_id", null);
        String assetId = PrefsStore.getStringOrDefault(context, "asset_id", null);
        DeviceUtils.checkNotNull(fleetId, "setFleetDetails first");
        DeviceUtils.checkNotNull(assetId, "setFleetDetails first");

        // 524,288,000 bytes, i.e. 500 MiB. This fits in an int, and is the same low threshold
        // given to LowMemoryMonitor.
        long MIN_DATA_PARTITION_SIZE = 512 * 1024 * 1000;
        // Low storage is reported three ways: a log entry, a LowStorageSpaceEvent callback, and a
        // result with status 1 and no request id. Nothing is started in that case.
        if (DeviceUtils.getAppDirFile(context).getUsableSpace() < MIN_DATA_PARTITION_SIZE) {

            String errorMessage = "Insufficient storage to start a trip, storage space should be greater" +
                    " than " + MIN_DATA_PARTITION_SIZE + " in bytes";
            LMLogger.getInstance(context).logError("LMCameraLocalImpl", "startMonitoring", errorMessage, 3, null);
            EventReporter.postCallback(new Callback.LowStorageSpaceEvent());
            return new MonitoringStartResult(null, 1);
        }

        // These values come from prefs and overwrite whatever the caller put in these builder
        // fields.
        builder.driverId = PrefsStore.getDriverId(context);
        builder.driverName = PrefsStore.getDriverName(context);
        builder.fleetId = fleetId;
        builder.assetId = assetId;
        // The flag is written to prefs before the start is queued.
        PrefsStore.putBoolean(context, "DISABLE_VIDEO_GEN_DURING_TRIP", builder.disableVideoGenerationDuringTrip);

        TripStartParameters parameters = new TripStartParameters(context, builder.cameraType, builder);
        // The monitor is not started here. The runnable is posted and runs later on the handler's
        // thread, so the status 0 result only means the request was queued.
        DispatchRunnable4 runnable = new DispatchRunnable4(this, parameters, 4);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(runnable);
        }
        MonitoringStartResult result = new MonitoringStartResult(parameters.getRequestId(), 0);
        LMLogger.getInstance(context).logMessage("LMCameraLocalImpl", "startMonitoring", "StartMonitoring response=" + result, 2);
        return result;
    }

    @Override
    public void stopTrip() {
        stopMonitoring2();
    }

    @Override
    public void resetState() {
        throw null;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void stopRecording() {
        CodecOutputSink preview = livePreview;
        if (preview != null) {
            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                CodecOutputSink sink = preview;
                throw null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public final void stopMonitoring2() {
        // Returns at once when no trip is running, so extra stop calls do nothing.
        RideMonitor monitor2 = rideMonitor;
        if (monitor2 == null) {
            return;
        }
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            EventReporter.postDebugEvent(-351);
            DeviceUtils.getWallClockMillis();
            // The recorder stops first. Then the storage watcher is flagged as stopped, its
            // handler is released and its receiver is unregistered, which pairs with the
            // registration in startMonitoring2. Android throws IllegalArgumentException if a
            // receiver that is no longer registered is unregistered.
            monitor2.rideSink.stop();
            LowMemoryMonitor storageWatcher = monitor2.storageWatcher;
            storageWatcher.stopped = true;
            storageWatcher.releaseHandler();
            storageWatcher.appContext.unregisterReceiver(storageWatcher);
            // The listener is only set when the trip was started with the preview shown.
            if (monitor2.listener != null) {
                monitor2.listener.release();
            }
            ProcessingTask task = monitor2.eventFactory;
            Trip trip = task.getInfo();
            long stopTime = DeviceUtils.getWallClockMillis();
            Event.EventBuilder ended = task.createEvent("TripEnded");
            ended.put("classType", Callback.TripEndedEvent.class.getName());
            // The duration is the stop time minus the trip start. For example, a start of
            // 1,000,000 and a stop of 1,060,000 give 60,000.
            ended.put("tripDuration", stopTime - trip.tripStartTime);
            ended.put("tripDistance", trip.tripDistance);
            task.createEvent(ended);
            TripDao tripDao = AppDatabase.getTripDAO(context);
            // The trip row is closed with the stop time, distance and event count, then flagged
            // for upload before pendingTask runs.
            tripDao.finishTrip(monitor2.tripId, stopTime, trip.tripDistance, trip.eventCount);
            tripDao.markForUpload(monitor2.tripId);
            host.pendingTask.execute(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached after the try block even when an InterruptedException was caught, so the monitor
        // is dropped and the listener is told null in that case too.
        rideMonitor = null;
        host.monitorListener.onMonitorChanged(null);
    }


    @Override
    public void applyExternalGPS(byte gpsType, double latitude, double longitude, double altitude, float bearing, float speed, int satellites) {
        // Latitude is limited to ±89 and longitude to ±180.
        latitude = Math.max(-89, Math.min(89, latitude));
        // Example: a latitude of 95.5 becomes 89, and a longitude of -200 becomes -180.
        longitude = Math.max(-180, Math.min(180, longitude));

        VideoDecoderPipeline pipeline = ((RideCamConnection) this).connection;
        // A fix whose latitude or longitude is exactly 0 is not stored. Otherwise the values are
        // written to the shared externalLocation under its lock and marked as external with a
        // speed.
        if (latitude != 0 && longitude != 0.0 && pipeline != null) {
            LMLocation fix = pipeline.externalLocation;
            synchronized (fix) {
                fix.latitude = latitude;
                fix.longitude = longitude;
                fix.altitude = altitude;
                fix.speed = speed;
                fix.hasSpeed = true;
                fix.isExternal = true;
                fix.timestamp = DeviceUtils.getWallClockMillis();
            }
        }

        // Only gpsType 3 or 4 feeds the running trip. Other types stop after the location update.
        boolean useExternalMatchedLocation = gpsType == (byte) 3 || gpsType == (byte) 4;
        RideMonitor monitor = rideMonitor;
        if (monitor == null || !useExternalMatchedLocation) {
            return;
        }

        ProcessingTask eventFactory = monitor.eventFactory;
        UploadCounter uploadCounter = eventFactory.uploadCounter;
        Objects.requireNonNull(uploadCounter);
        long value = DeviceUtils.getWallClockMillis();
        // Each accepted fix stamps the counter with the current time and adds its speed to the
        // running total.
        uploadCounter.counter.set(value);
        uploadCounter.value += speed;

        // A positive speed triggers a flush when events are not active, and starts an upload when
        // none is in flight. A speed of zero or less triggers neither.
        if (!eventFactory.eventsActive) {
            if (speed > 0.0f) {
                eventFactory.flushIfNeeded(true);
            }
        }
        if (!eventFactory.uploadInFlight.get()) {
            if (speed > 0.0f) {
                eventFactory.startUpload();
            }
        }
    }

    @Override
    public void applyVehicleMoving(boolean vehicleMoving) {
        // Not used by this camera
    }

    @Override
    public void applyImageCapture(CaptureImageRequest captureImageRequest, long requestId) {
        // Does nothing when no trip is running. An InterruptedException is printed, not rethrown.
        RideMonitor monitor = rideMonitor;
        if (monitor == null) {
            return;
        }
        try {
            monitor.sendImageCaptureRequest(captureImageRequest, requestId);
        } catch(InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    public static void applyMonitoring(TripCameraBase adapter, TripStartParameters parameters) {
        adapter.launchTrip(parameters);
    }

    /**
     * startMonitoring2 must run first because it creates rideMonitor and the eventFactory used
     * below. The listener hears about the monitor only after TripStarted has been emitted.
     */
    private void launchTrip(TripStartParameters parameters) {
        startMonitoring2(parameters);
        ProcessingTask task = rideMonitor.eventFactory;
        Event.EventBuilder started = task.createEvent("TripStarted");
        started.put("classType", Callback.TripStartedEvent.class.getName());
        started.put("requestId", parameters.getRequestId());
        task.createEvent(started);
        host.monitorListener.onMonitorChanged(rideMonitor);
    }

    public void startMonitoring2(TripStartParameters parameters) {
        // rideMonitor is assigned first, so the code below and launchTrip can read it.
        rideMonitor = new RideMonitor(host, this, null, parameters);

        /*
         * Check whether a hardware HEVC encoder able to encode 1280x720 is available
         */
        int hevcSupported = 0;
        // hevcSupported stays 0 when H.265 is not requested. When it is requested, the value
        // becomes 1 only if the probe below succeeds.
        if (parameters.isEnableH265Encoding()) {
            MediaCodec encoder = null;
            boolean supported = false;
            try {
                encoder = MediaCodec.createEncoderByType("video/hevc");
                MediaCodecInfo codecInfo = encoder.getCodecInfo();
                // From API 29 the codec reports hardware acceleration itself. Older versions
                // instead need 1280x720 support and a name without the platform's software codec
                // prefixes.
                if (Build.VERSION.SDK_INT >= 29) {
                    supported = codecInfo.isHardwareAccelerated() && !codecInfo.isSoftwareOnly();
                } else {
                    supported = codecInfo.getCapabilitiesForType("video/hevc")
                            .getVideoCapabilities().isSizeSupported(1280, 720)
                            && !codecInfo.getName().contains("OMX.google.")
                            && !codecInfo.getName().contains("c2.android.");
                }
            } catch (IOException | IllegalArgumentException e) {
                // A failed create or capability query leaves supported false, and the finally
                // block releases any encoder that was created.
                e.printStackTrace();
            } finally {
                if (encoder != null) {
                    encoder.release();
                }
            }
            hevcSupported = supported ? 1 : 0;
        }

        RideMonitor monitor = rideMonitor;
        ProcessingTask task = new ProcessingTask(monitor.tripId, parameters, monitor, 1, host,
                this, hevcSupported, monitor, monitor.rideSink, monitor);
        // The task stays inactive until the trip rows have been inserted at the end of this
        // method.
        task.active = false;
        RideMonitor startedMonitor = rideMonitor;
        LMLogger.getInstance(startedMonitor.context)
                .logMessage("RideMonitor", "start", "Starting RideMonitor for tripId=" + startedMonitor.tripId, 2);
        startedMonitor.eventFactory = task;
        PrefsStore.putString(startedMonitor.context, "trip_id", startedMonitor.tripId);
        // The new trip id is stored before the registry listeners run, so they can read it.
        ConfigSingleton registry = ConfigSingleton.getInstance();
        registry.tripId = startedMonitor.tripId;
        for (ConfigSingleton.Listener listener : registry.listeners) {
            listener.onEvent();
        }
        DeviceUtils.acquireWakeLock(startedMonitor.context, "RideMonitor:TripMonitoring");
        VideoGenerationManager generationManager = startedMonitor.videoGeneration;
        // With video generation enabled, the manager runs locally. Otherwise the service component
        // starts only if a descriptor with that name is registered, checked while the map's lock
        // is held.
        if (VideoResolutionUtil.isVideoGenEnabled(startedMonitor.context)) {
            generationManager.startLocal();
        } else {
            DallaDex serviceHost = generationManager.serviceHost;
            HashMap<String, StreamSpec> components = LMService.componentDescriptors;
            synchronized (components) {
                StreamSpec component = components.get("EventVideoGenerationServiceComp");
                if (component != null) {
                    LMService.startComponent(serviceHost, "EventVideoGenerationServiceComp", true);
                }
            }
        }
        if (startedMonitor.startParameters.isShowPreview()) {
            startedMonitor.listener = new LivePreviewRenderer(startedMonitor.context, true);
        }
        LowMemoryMonitor storageWatcher = new LowMemoryMonitor(startedMonitor.context, 524288000L, 2147483648L, startedMonitor);
        // It checks on the system's storage broadcasts, and once now.
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        storageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        // This registration pairs with the unregister in stopMonitoring2.
        storageWatcher.appContext.registerReceiver(storageWatcher, storageFilter);
        storageWatcher.checkStorageState();
        startedMonitor.storageWatcher = storageWatcher;
        // The recorder takes the task, so it has to be built after the task.
        startedMonitor.rideSink = new VideoRecorder(host, task, 0);
        ((RideCamConnection) this).connection.dataRecorder = task;
        TripDao tripDao = AppDatabase.getTripDAO(startedMonitor.context);
        // The trip and metadata rows are inserted before the task and the monitor are marked
        // active.
        tripDao.insertTrip(task.getInfo());
        tripDao.insertTripMetadata(new TripMetadata(startedMonitor.tripId, true, parameters.isContinuousUpdate()));
        task.active = true;
        startedMonitor.isActive = true;
    }

    @Override
    public int getSessionId() {
        return DefaultValueProvider.getDefault(this);
    }

    @Override
    public void applyGenerateEventVideo(long requestId, CaptureEventVideoRequest captureEventVideoRequest) {
        // Does nothing when no trip is running.
        RideMonitor monitor = rideMonitor;
        if (monitor == null) {
            return;
        }

        ProcessingTask eventFactory = monitor.eventFactory;
        EventViolationConfig config = captureEventVideoRequest.getEventViolationConfig();
        config.getStartTimestamp();
        config.getEndTimestamp();
        eventFactory.getSourceType(config.getMediaType(), config.getResolutionId(), true);
        Event.EventBuilder sdkEvent = eventFactory.createEvent("Custom-Triggered");
        sdkEvent.custom = true;
        sdkEvent.put("classType", Callback.ExternalVideoCaptureStartedEvent.class.getName());
        // The event gets a newly constructed LMLocation, not the current fix.
        sdkEvent.putLocation(sdkEvent, new LMLocation());
        // setSeverity returns the event's metadata node, and the request id is added to it.
        sdkEvent.setSeverity(captureEventVideoRequest.getSeverity(), config).put("requestId", requestId);
        eventFactory.createEvent(sdkEvent);
    }

    @Override
    public void applyEventVideoCapture(long requestId, CaptureEventVideoRequest captureEventVideoRequest) {
        RideMonitor monitor = rideMonitor;
        if (monitor == null) {
            return;
        }

        String name = captureEventVideoRequest.getEventName();
        EventViolationConfig config = captureEventVideoRequest.getEventViolationConfig();
        int severity = captureEventVideoRequest.getSeverity();
        boolean forcePushToCloud = captureEventVideoRequest.isForcePushToCloud();
        LMLocation lastKnownLocation = new LMLocation();

        ProcessingTask eventFactory = monitor.eventFactory;
        Event.EventBuilder sdkEvent = eventFactory.createEvent("Custom-Triggered");
        sdkEvent.custom = true;
        sdkEvent.put("classType", Callback.ExternalVideoCaptureStartedEvent.class.getName());
        sdkEvent.putLocation(sdkEvent, lastKnownLocation);
        ObjectNode metadata = sdkEvent.setSeverity(severity, config);
        metadata.put("customEvent", true);
        // customName is added only for a non-null name. The remaining fields are copied from the
        // violation config.
        if (name != null) {
            metadata.put("customName", name);
        }
        metadata.put("requestId", requestId);
        metadata.put("futureInSecs", config.getFutureDuration());
        metadata.put("pastInSecs", config.getPastDuration());
        metadata.put("resolutionId", config.getResolutionId());
        metadata.put("driverCameraResolutionId", config.getDriverCameraVideoResolutionId());
        metadata.put("qualityId", config.getQuality());
        metadata.put("driverCameraQualityId", config.getDriverCameraVideoQuality());
        metadata.put("enableForEDVR", config.getEnableForEDVR());
        metadata.put("violationMediaFlag", config.getViolationMediaFlag());
        // Media capture is requested on the builder before the event is emitted.
        eventFactory.captureMedia(sdkEvent, "custom", config, "");
        eventFactory.createEvent(sdkEvent);
    }



    @Override
    public void applyCalibration(final @NonNull SurfaceView surfaceView, final @Nullable LivePreviewCallback callback) {
        // Calibration preview is refused while a trip runs.
        if (rideMonitor != null) {
            throw new RuntimeException("This camera doesn't support live preview while trip is on going");
        }

        RideCamConnection host2 = (RideCamConnection) this;
        Context app = host2.context;
        livePreview = new CodecOutputSink(app);
        new SensorPacketBuffer(app, 1700000, null, true, null, null, 0, 21250, 10);
        throw null;
    }


}
