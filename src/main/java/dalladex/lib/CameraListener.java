package dalladex.lib;

/**
 * Told by StorageWatcher when the recording storage runs low.
 */
public interface CameraListener {
    void onLowStorageSpace(long availableSpaceInMegaBytes);
}
