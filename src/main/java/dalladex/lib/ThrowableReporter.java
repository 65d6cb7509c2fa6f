package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

public class ThrowableReporter extends RecorderBase {
    @Override
    public void onError(String level, Throwable error) {
        // Only the first ten exceptions are reported
        if (exceptionCounter.incrementAndGet() > 10) {
            return;
        }
        Event.EventBuilder builder = EventReporterImpl.createExceptionEvent(context, level, error);
        EventReporterImpl.finalizeEvent(context, builder);
    }

    public ThrowableReporter(@NonNull Context context, FutureCallback callback) {
        // The base receives null in place of the callback argument.
        super(context, null);
    }

    @Override
    public void setResult(int resultCode) {
        // Result codes are only posted as debug events here.
        EventReporterImpl.postDebugEvent(resultCode);
    }

    @Override
    public Event createEvent(Event.EventBuilder builder) {
        return EventReporterImpl.finalizeEvent(context, builder);
    }
}
