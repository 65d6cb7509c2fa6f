/*
 * Runnable that defers one SmartCameraImpl call using a prepared parameters builder: mode 0
 * applies trip parameters, and any other mode starts the trip.
 */
package dalladex.lib;

public final class TripStartTask implements Runnable {

  public final int mode;
  public final SmartCameraImpl tripManager;

  public final TripStartParametersBuilder parametersBuilder;

  public TripStartTask(
      SmartCameraImpl tripManager,
      TripStartParametersBuilder paramsBuilder,
      int mode) {

    this.mode = mode;
    this.tripManager = tripManager;
    this.parametersBuilder = paramsBuilder;
  }

  @Override
  public final void run() {
    // Any nonzero mode, not just 1, takes the start-trip path.
    switch (this.mode) {
      case 0:
        SmartCameraImpl.invokeSetTripParameters(this.tripManager, this.parametersBuilder);
        return;
      default:
        SmartCameraImpl.invokeStartTrip(this.tripManager, this.parametersBuilder);
        return;
    }

  }

}
