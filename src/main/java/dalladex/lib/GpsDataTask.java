/*
 * Carries one GPS fix to a handler thread as a Runnable. kind, fixed by whichever constructor ran,
 * picks the route that run takes.
 */
package dalladex.lib;

public final class GpsDataTask implements Runnable {
  public final int kind;
  public final BaseCamera camera;
  public final byte dataMode;
  public final double latitude;
  public final double longitude;
  public final double altitude;
  public final float speed;
  public final float heading;
  public final int satelliteCount;

  public GpsDataTask(final BaseCamera container,
                     final byte dataMode,
                     final double latitude,
                     final double longitude,
                     final double altitude,
                     final float speed,
                     final float heading,
                     final int satelliteCount) {
    // Kind 0: run goes through BaseCamera.handleExternalGPS and the private dispatch method to
    // applyExternalGPS.
    this.kind = 0;
    this.camera = container;
    this.dataMode = dataMode;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.speed = speed;
    this.heading = heading;
    this.satelliteCount = satelliteCount;
  }

  /**
   * Here latitude and longitude come before dataMode, unlike in the other constructor, so callers
   * must pass them in that order. run restores the applyExternalGPS order.
   */
  public GpsDataTask(final SmartCameraImpl container,
                     final double latitude,
                     final double longitude,
                     final byte dataMode,
                     final double altitude,
                     final float speed,
                     final float heading,
                     final int satelliteCount) {
    // Kind 1 is set only here, which is what makes the SmartCameraImpl cast in run valid.
    this.kind = 1;
    this.camera = container;
    this.latitude = latitude;
    this.longitude = longitude;
    this.dataMode = dataMode;
    this.altitude = altitude;
    this.speed = speed;
    this.heading = heading;
    this.satelliteCount = satelliteCount;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        BaseCamera.handleExternalGPS(this.camera, this.dataMode, this.latitude, this.longitude,
            this.altitude, this.speed, this.heading, this.satelliteCount);
        return;
      // Calls SmartCameraImpl's applyExternalGPS directly, without the BaseCamera handle and
      // dispatch chain.
      default:
        ((SmartCameraImpl) this.camera).applyExternalGPS(this.dataMode, this.latitude, this.longitude,
            this.altitude, this.speed, this.heading, this.satelliteCount);
        return;
    }
  }
}
