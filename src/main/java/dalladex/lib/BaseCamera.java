/*
 * Base camera state and entry points. Each public call checks its arguments and the closed and
 * inTrip flags on the caller's thread, then hands the work to MainHandler as a task or lambda.
 * startMonitoring is different: it calls startTrip directly under the instance lock. Subclasses
 * supply the apply* work and the trip start. disconnect throws while a trip runs, so
 * stopMonitoring has to come first, and after disconnect every call that checks closed throws.
 */
package dalladex.lib;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Public calls validate on the caller's thread and throw if the camera is closed. The work itself
 * is posted to MainHandler's handler, so the apply* methods run one at a time on that thread.
 * The static handle* methods let posted tasks reach the private dispatch methods.
 */
public abstract class BaseCamera implements LMCamera {
  /**
   * Taken from host.getContext() in the constructor and used for the logger, RideMonitorService
   * and DeviceUtils calls.
   */
  @NonNull
  public Context context;
  @NonNull
  public DallaDex host;
  /**
   * Fetched once in the constructor for the same context the other fields use.
   */
  public final LMLogger logger;

  /**
   * Set only by startMonitoring, to true when startTrip returns code 0, and cleared by
   * stopMonitoring before it posts. It is volatile so unsynchronized readers see the latest value.
   * While it is true, disconnect and a second startMonitoring throw.
   */
  public volatile boolean inTrip;
  /**
   * Set once by disconnect and never reset here. Every public entry point except sendData and
   * inTripMode checks it first and throws when it is set. captureImage(tag, severity) gets the
   * check through the overload it calls.
   */
  public volatile boolean closed;

  /**
   * Runs synchronously on the caller's thread inside startMonitoring, under the instance lock,
   * with cameraType and requestId already filled in. A result code of 0 is taken as a started
   * trip.
   */
  public abstract MonitoringStartResult startTrip(final TripStartParametersBuilder builder);

  public BaseCamera(@NonNull final DallaDex host) {
    this.context = host.getContext();
    this.host = host;

    this.logger = LMLogger.getInstance(context);
  }

  /**
   * restart waits on this. If the wait is interrupted, the exception is printed and onRestart
   * still runs.
   */
  public abstract void awaitCameraClose() throws InterruptedException;

  /**
   * Empty by default; restart calls it after awaitCameraClose returns or is interrupted.
   */
  public void onRestart() {}

  /**
   * Reached on the handler thread through GpsDataTask, after setExternalGPS has checked that
   * dataMode lies in 1..4. Coordinates, speed, heading and satellite count arrive unchecked.
   */
  public abstract void applyExternalGPS(final byte dataMode,
                                        final double latitude,
                                        final double longitude,
                                        final double altitude,
                                        final float speed,
                                        final float heading,
                                        final int satCount);

  /**
   * Receives the same id that captureEventVideo already returned to its caller.
   */
  public abstract void applyEventVideoCapture(final long requestId,
                                              final CaptureEventVideoRequest request);

  @Override
  public long captureEventVideo(final CaptureEventVideoRequest request) {
    DeviceUtils.checkNotNull(request, "request cannot be null");

    if (closed) {
      throw new RuntimeException("can't captureEventVideo on a closed Camera");
    }

    final long requestId = DeviceUtils.uniqueLong();
    logger.logMessage("LMCamera",
        "captureEventVideo", "requestId=" + requestId, 2);
    // Handler access is serialized on MainHandler.class, as in every other post in this class.
    synchronized (MainHandler.class) {
      // The last argument, 1, is what sets this task apart from the one generateEventVideo posts
      // with 0.
      MainHandler.getHandler().post(new CaptureEventVideoTask(this, requestId, request, 1));
    }
    return requestId;
  }

  @Override
  public final synchronized long captureImage(final String tag,
                                              final int severity) {
    DeviceUtils.checkNotNull(tag, "eventName cannot be null");
    final CaptureImageRequest request = new CaptureImageRequest.Builder(tag)
        .setSeverity(severity)
        .build();
    return captureImage(request);
  }

  @Override
  public final synchronized void disconnect() {
    LMLogger.getInstance(context).logMessage("LMCamera", "disconnect",
        "Request to disconnect from camera", 3);

    if (inTrip) {
      throw new RuntimeException("cannot close now, call stopMonitoring first");
    }

    if (closed) {
      LMLogger.getInstance(context).logError("LMCamera", "disconnect",
          "ignoring disconnect call since already initiated disconnect", 3, null);
      return;
    }

    closed = true;
    // The ride monitor service is stopped on the caller's thread, before the closing task is
    // queued.
    RideMonitorService.stop(context);
    synchronized (MainHandler.class) {
      // Argument 0 is the action posted by disconnect. init posts 2, stopCalibration posts 1 and
      // stopMonitoring posts 2 (stopTrip).
      MainHandler.getHandler().post(new DispatchRunnable2(this, 0));
    }
  }

  @Override
  public void sendData(JSONObject data,
                       Consumer<DeviceCamTransferData.Response> finalStateConsumer) {
    CameraResponseUtil.acceptResult(this, data, finalStateConsumer);
  }

  public abstract void stopTrip();

  public abstract void applyGenerateEventVideo(final long requestId,
                                               final CaptureEventVideoRequest request);

  @Override
  public long generateEventVideo(final CaptureEventVideoRequest request) {
    DeviceUtils.checkNotNull(request, "request cannot be null");

    if (closed) {
      throw new RuntimeException("can't captureEventVideo on a closed Camera");
    }

    final long requestId = DeviceUtils.uniqueLong();
    logger.logMessage("LMCamera",
        "generateEventVideo", "requestId=" + requestId, 2);
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(new CaptureEventVideoTask(this, requestId, request, 0));
    }
    return requestId;
  }

  @Override
  public synchronized boolean inTripMode() {
    return inTrip;
  }

  /**
   * Called on the handler thread by the lambda that setVehicleMoving posts, and also reachable
   * through handleVehicleMoving.
   */
  public abstract void applyVehicleMoving(final boolean isMoving);

  public abstract void stopRecording();

  @Override
  public final synchronized void setExternalGPS(final byte dataMode,
                                                final double latitude,
                                                final double longitude,
                                                final double altitude,
                                                final float speed,
                                                final float heading,
                                                final int satCount) {
    if (closed) {
      throw new RuntimeException("can't setExternalGPS on a closed Camera");
    }

    if (dataMode < 1 || dataMode > 4) {
      throw new RuntimeException("Invalid dataMode:" + dataMode + " refer docs");
    }

    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          new GpsDataTask(this, dataMode, latitude, longitude, altitude, speed, heading, satCount));
    }
  }

  public abstract void applyImageCapture(final CaptureImageRequest request,
                                         final long requestId);

  @Override
  public final void setVehicleMoving(final boolean isMoving) {
    if (closed) {
      throw new RuntimeException("calling setVehicle moving on a closed camera");
    }
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(() -> applyVehicleMoving(isMoving));
    }
  }

  public abstract void resetState();

  /**
   * Not synchronized and with no guard against repeats. Each call starts RideMonitorService on the
   * caller's thread and then queues another task with argument 2.
   */
  public final void init() {
    if (closed) {
      throw new RuntimeException("calling init on a closed Camera");
    }
    RideMonitorService.start(context);
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          new DispatchRunnable2(this, 2));
    }
  }

  /**
   * startCalibration has already rejected a null surfaceView; previewCallback may be null.
   */
  public abstract void applyCalibration(@NonNull final SurfaceView surfaceView,
                                        @Nullable final LivePreviewCallback previewCallback);

  @Override
  public final synchronized void startCalibration(@NonNull final SurfaceView surfaceView,
                                                 @Nullable final LivePreviewCallback cb) {
    LMLogger.getInstance(context).logMessage("LMCamera",
        "startCalibration", "", 2);

    DeviceUtils.checkNotNull(surfaceView, "surfaceView cannot be null");
    if (closed) {
      throw new RuntimeException("calling startCalibration on a closed Camera");
    }

    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          new DispatchTask(this,surfaceView, cb, 11));
    }
  }

  @Override
  public final synchronized long captureImage(CaptureImageRequest request) {
    DeviceUtils.checkNotNull(request, "request cannot be null");
    if (closed) {
      throw new RuntimeException("can't captureImage on a closed Camera");
    }
    final long requestId = DeviceUtils.uniqueLong();
    logger.logMessage("LMCamera", "captureImage", "requestId=" + requestId, 2);
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          () -> applyImageCapture(request, requestId));
    }
    return requestId;
  }

  @Override
  public final synchronized MonitoringStartResult startMonitoring(final TripStartParametersBuilder builder) {
    LMLogger.getInstance(context).logMessage("LMCamera", "startMonitoring",
        "Requested To Start Monitoring", 3);
    if (closed) {
      throw new RuntimeException("calling startTrip on a closed Camera");
    }

    if (inTrip) {
      throw new RuntimeException("Already Monitoring trip, stop the previous trip first");
    }

    DeviceUtils.checkNotNull(builder, "TripStartParametersBuilder cannot be null");
    String prefix = this.assetCameraType();
    builder.cameraType = prefix;
    // Built from request, a file timestamp, the device IMEI and ten random alphanumerics
    // upper-cased, joined by underscores; startTrip sees it already set.
    builder.requestId = "request" + "_"
        + DateUtils.formatNowFileTimestamp()
        + "_" + DeviceUtils.getImei(context)
        + "_" + DeviceUtils.randomAlphanumeric(10).toUpperCase();

    logger.logMessage("LMCamera", "startMonitoring",
        "requestId=" + builder.requestId, 2);
    final MonitoringStartResult startResult = startTrip(builder);
    inTrip = (startResult.code == 0);
    return startResult;
  }

  @Override
  public final synchronized void stopCalibration() {
    LMLogger.getInstance(context).logMessage("LMCamera",
        "stopCalibration", "", 2);
    if (closed) {
      throw new RuntimeException("calling stopCalibration on a closed Camera");
    }
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          new DispatchRunnable2(this,1));
    }
  }

  /*
      Stops the running trip
   */
  @Override
  public final synchronized void stopMonitoring() {
    LMLogger.getInstance(context).logMessage("LMCamera", "stopMonitoring",
        "Request to stop monitoring", 3);
    if (closed) {
      throw new RuntimeException("calling stopMonitoring on a closed Camera");
    }
    logger.logMessage("LMCamera", "stopMonitoring", "", 2);
    if (!inTrip) {
      logger.logError("LMCamera", "stopMonitoring", "ignoring stopMonitoring since trip is not running", 3, null);
      return;
    }
    inTrip = false;
    synchronized (MainHandler.class) {
      MainHandler.getHandler().post(
          new DispatchRunnable2(this, 2));
    }
  }

  /**
   * Each private dispatch method forwards its arguments unchanged to the matching abstract apply
   * method. From outside the class they are reached only through the static handle methods below.
   */
  private void dispatchImageCapture(CaptureImageRequest request, long requestId) {
    applyImageCapture(request, requestId);
  }

  private void dispatchVehicleMoving(boolean isMoving) {
    applyVehicleMoving(isMoving);
  }

  private void dispatchEventVideoCapture(long requestId, CaptureEventVideoRequest request) {
    applyEventVideoCapture(requestId, request);
  }

  private void dispatchExternalGPS(byte dataMode, double latitude,
                                   double longitude, double altitude,
                                   float speed, float heading, int satCount) {
    applyExternalGPS(dataMode, latitude, longitude, altitude, speed, heading, satCount);
  }

  private void dispatchCalibration(SurfaceView surfaceView, LivePreviewCallback previewCallback) {
    applyCalibration(surfaceView, previewCallback);
  }

  /**
   * Blocks the handler thread until awaitCameraClose returns. An interruption is printed and
   * swallowed, and onRestart runs in either case.
   */
  private void restart() {
    try {
      awaitCameraClose();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    onRestart();
  }

  private void dispatchGenerateEventVideo(long requestId, CaptureEventVideoRequest request) {
    applyGenerateEventVideo(requestId, request);
  }

  public static void handleVehicleMoving(BaseCamera camera, boolean isMoving) {
    camera.dispatchVehicleMoving(isMoving);
  }

  public static void handleExternalGPS(BaseCamera camera, byte dataMode, double latitude,
                                       double longitude, double altitude,
                                       float speed, float heading, int satCount) {
    camera.dispatchExternalGPS(dataMode, latitude, longitude, altitude, speed, heading, satCount);
  }

  public static void handleEventVideoCapture(BaseCamera camera, long requestId,
                                             CaptureEventVideoRequest request) {
    camera.dispatchEventVideoCapture(requestId, request);
  }

  public static void handleGenerateEventVideo(BaseCamera camera, long requestId,
                                              CaptureEventVideoRequest request) {
    camera.dispatchGenerateEventVideo(requestId, request);
  }

  public static void handleImageCapture(BaseCamera camera, CaptureImageRequest request,
                                        long requestId) {
    camera.dispatchImageCapture(request, requestId);
  }

  /**
   * The only path from outside this class to the private restart. GpsDataTask shows the same
   * pattern, calling handleExternalGPS from its run method.
   */
  public static void handleRestart(BaseCamera camera) {
    camera.restart();
  }

  public static void handleCalibration(BaseCamera camera, SurfaceView surfaceView,
                                       LivePreviewCallback previewCallback) {
    camera.dispatchCalibration(surfaceView, previewCallback);
  }
}
