/*
 * Runs one SmartCameraImpl action chosen by kind: 0 updates vehicle configuration, 1 stops trip
 * monitoring, 2 resets state, and any other value initializes components.
 */
package dalladex.lib;

public final class TaskRunnable2 implements Runnable {
  public final int kind;
  public final SmartCameraImpl target;

  public TaskRunnable2(SmartCameraImpl target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0 -> target.updateVehicleConfiguration();
      case 1 -> SmartCameraImpl.invokeStopTripMonitoring(target);
      case 2 -> target.resetState();
      default -> SmartCameraImpl.invokeInitComponents(target);
    }
  }
}
