/*
 * Wraps one asynchronous TripStorageManager load for a trip as a Runnable, choosing the load by
 * kind and passing the manager, trip id and consumer through unchanged.
 */
package dalladex.lib;

/**
 * Runs one TripStorageManager load off the caller's thread, passing the trip id and consumer
 * through.
 */
public final class TripStorageTask implements Runnable {
    public final Consumer consumer;
    public final int kind;
    public final TripStorageManager manager;
    public final String tripId;

    public TripStorageTask(TripStorageManager manager, String tripId, Consumer consumer, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.tripId = tripId;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // Kind 0 loads events and kind 1 loads trip details. Any other value, negative ones
        // included, loads violation event values.
        switch (this.kind) {
            case 0:
                TripStorageManager.loadEventsForTripAsync(this.manager, this.tripId, this.consumer);
                return;
            case 1:
                TripStorageManager.loadTripDetailsAsync(this.manager, this.tripId, this.consumer);
                return;
            default:
                TripStorageManager.loadViolationEventValuesAsync(this.manager, this.tripId, this.consumer);
                return;
        }
    }
}
