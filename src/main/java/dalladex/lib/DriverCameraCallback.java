package dalladex.lib;

/**
 * Callback handed to DriverMonitor.isDriverCameraAttached.
 */
public interface DriverCameraCallback {
}
