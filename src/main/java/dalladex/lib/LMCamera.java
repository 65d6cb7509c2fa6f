/*
 * Contract for a camera device: trip monitoring, calibration with a live preview on a SurfaceView,
 * external GPS and motion input, data transfer, and image and video capture requests that return a
 * long.
 */
package dalladex.lib;

import android.view.SurfaceView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

@Keep
public interface LMCamera {
  boolean inTripMode();
  /**
   * The consumer may be null when the caller does not need the response.
   */
  void sendData(JSONObject data, @Nullable Consumer<DeviceCamTransferData.Response> consumer);
  MonitoringStartResult startMonitoring(TripStartParametersBuilder builder);
  void stopMonitoring();
  void disconnect();
  void startCalibration(
    @NonNull SurfaceView surfaceview,
    @Nullable LivePreviewCallback callback);

  void stopCalibration();

  void setExternalGPS(
    byte fixType,
    double latitude,
    double longitude,
    double altitude,
    float accuracy,
    float speed,
    int bearing);

  void setVehicleMoving(boolean moving);
  long captureImage(CaptureImageRequest request);

  long captureImage(String eventName, int count);
  long captureEventVideo(CaptureEventVideoRequest request);

  long generateEventVideo(CaptureEventVideoRequest request);
  String assetCameraType();
}
