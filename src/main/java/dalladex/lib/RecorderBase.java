package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RecorderBase implements EventSink, Callback2 {
    public final AtomicInteger counter = new AtomicInteger(0);
    public long lastFlushTime = 0;
    @NonNull public final ConcurrentHashMap<String, Object> values;
    public String logTag = "LMDataRecorder";
    @NonNull public final Context context;
    public Callback2 parent;
    private boolean flushing = false;

    public RecorderBase(@NonNull Context context, Callback2 parent) {
        this.context = context;
        this.parent = parent;
        values = new ConcurrentHashMap<>();
    }

    /**
     *
     * @param dataRecorder target to transfer data to
     */
    @Override
    public void handle(EventSink dataRecorder) {

        // Without a parent, handle does nothing and the values stay in the map.
        if (parent != null) {
            long startTime = DeviceUtils.getWallClockMillis();
            parent.handle(dataRecorder);
            long endTime = DeviceUtils.getWallClockMillis();
        }
    }

    public void putDouble(String key, double value) {
        // Null keys are skipped, since ConcurrentHashMap rejects them.
        if (key != null) {
            values.put(key, value);
            flushIfNeeded(false);
        }

    }

    public void putInt(String key, int value) {
        if (key != null) {
            values.put(key, value);
            flushIfNeeded(false);
        }

    }

    public void putBoolean(String key, boolean value) {
        if (key != null) {
            values.put(key, value);
            flushIfNeeded(false);
        }

    }

    /**
     * Flushes on more than 50 keys, more than 60 s since the last flush, or when forced.
     * lastFlushTime starts at 0, so the first put flushes. It is set before the handlers put
     * their values here, so their puts do not flush again.
     */
    public void flushIfNeeded(boolean ignoreIntervals) {
        if (flushing) {
            return;
        }
        if (values.size() > 50
                || DeviceUtils.getWallClockMillis() - lastFlushTime > 60000
                || ignoreIntervals) {
            lastFlushTime = DeviceUtils.getWallClockMillis();
            flushing = true;
            try {
                handle(this);
            } finally {
                flushing = false;
            }
        }
    }
}
