package dalladex.lib;

/**
 * Told by LowMemoryMonitor when the recording storage runs low.
 */
public interface CameraListener {
    void onLowStorageSpace(long availableSpaceInMegaBytes);
}
