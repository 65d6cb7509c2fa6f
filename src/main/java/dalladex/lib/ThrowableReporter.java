/*
 * Turns errors into exception events, reporting at most ten of them, and forwards result codes as
 * debug events.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

public class ThrowableReporter extends RecorderBase {
    @Override
    public void onError(String level, Throwable error) {
        // Only the first ten exceptions are reported
        if (counter.incrementAndGet() > 10) {
            return;
        }
        Event.EventBuilder builder = EventReporter.createExceptionEvent(context, level, error);
        EventReporter.finalizeEvent(context, builder);
    }

    public ThrowableReporter(@NonNull Context context, Callback2 callback) {
        super(context, null);
    }

    @Override
    public void setResult(int resultCode) {
        // A result code goes straight to a debug event; nothing is stored on this object.
        EventReporter.postDebugEvent(resultCode);
    }

    @Override
    public Event createEvent(Event.EventBuilder builder) {
        // The builder is finalized with this reporter's context; onError uses the same finalize
        // step but discards what it returns.
        return EventReporter.finalizeEvent(context, builder);
    }
}
