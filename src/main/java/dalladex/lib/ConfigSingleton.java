/*
 * Holds process-wide configuration as a lazily created singleton with a listener queue and the
 * current trip id; other classes treat a non-null trip id as an active trip.
 */
package dalladex.lib;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ConfigSingleton {

    public static volatile ConfigSingleton instance;

    public ConcurrentLinkedQueue<Listener> listeners = new ConcurrentLinkedQueue<>();
    public volatile String tripId;

    public static ConfigSingleton getInstance() {
        // The volatile read into a local skips the lock once instance is set, and the second read
        // under the lock stops two threads from both creating one.
        ConfigSingleton res = instance;
        if (res == null) {
            synchronized (ConfigSingleton.class) {
                res = instance;
                if (res == null) {
                    instance = res = new ConfigSingleton();
                }
            }
        }

        return res;
    }

    public boolean hasTripId() {
        return tripId != null;
    }

    public interface Listener {
        void onEvent();
    }
}
