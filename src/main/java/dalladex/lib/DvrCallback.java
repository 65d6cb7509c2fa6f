package dalladex.lib;

/**
 * Callback handed to the DVR storage methods of DriverMonitor.
 */
public interface DvrCallback {
}
