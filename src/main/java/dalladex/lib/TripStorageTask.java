package dalladex.lib;

/**
 * Runs one TripStorageManager load off the caller's thread, passing the folder string and consumer
 * through.
 */
public final class TripStorageTask implements Runnable {
    public final Consumer consumer;
    public final int getSdkVersion;
    public final TripStorageManager onMuxerError;
    public final String setDefaultLocalFolder;

    public TripStorageTask(TripStorageManager tripStorageManager, String str, Consumer consumer, int i) {
        this.getSdkVersion = i;
        this.onMuxerError = tripStorageManager;
        this.setDefaultLocalFolder = str;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // 0 loads events, 1 loads trip details, and any other value loads violation event values.
        switch (this.getSdkVersion) {
            case 0:
                TripStorageManager.loadEventsForTripAsync(this.onMuxerError, this.setDefaultLocalFolder, this.consumer);
                return;
            case 1:
                TripStorageManager.loadTripDetailsAsync(this.onMuxerError, this.setDefaultLocalFolder, this.consumer);
                return;
            default:
                TripStorageManager.loadViolationEventValuesAsync(this.onMuxerError, this.setDefaultLocalFolder, this.consumer);
                return;
        }
    }
}
