/*
 * Runnable that defers one of two driver calls with the stored context and RetryState: type 0
 * schedules a reset through DriverDetailsUpdater, and any other type sends a status update through
 * DriverResetCallback.
 */
package dalladex.lib;

import android.content.Context;

public final class ContextTask implements Runnable {
    public final Context context;
    public final RetryState callback;
    public final int taskType;

    public ContextTask(Context context, RetryState callback, int taskType) {
        this.taskType = taskType;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Every value other than 0, negatives included, falls through to the status update.
        switch(this.taskType) {
            case 0:
                DriverDetailsUpdater.scheduleReset(this.context, this.callback);
                break;
            default:
                DriverResetCallback.sendStatusUpdate(this.context, this.callback);
        }
        return;
    }
}
