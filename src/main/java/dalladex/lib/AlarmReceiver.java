package dalladex.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Finishes the asynchronous broadcast once the pending task check is done.
     *
     * @param pendingResult the result obtained from goAsync(), may be null
     * @param done the outcome of the check (not used)
     */
    public static void finishPendingResult(BroadcastReceiver.PendingResult pendingResult, Boolean done) {
        if (pendingResult != null) {
            pendingResult.finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // Initialization runs before goAsync and the pending-task check that uses the same
        // application context.
        DriverMonitor.internalInitialize(appContext);
        // goAsync keeps the broadcast active after onReceive returns. The consumer must call
        // finish, or the system treats the receiver as still running.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        Context appCtx = appContext.getApplicationContext();
        // kind 0 finishes the pending result when the check completes
        DriverMonitor.checkForPendingTasks(appCtx, new DelegatingConsumer(pendingResult, 0));
    }

    /**
     * Method where we schedule our alarm trigger (AlarmManager)
     * 
     * @param context is a valid Android Context
     */
    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes between triggers.
        Long interval = 30 * 60 * 1000L;
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before this one is
        // created. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // If the alarm service is unavailable, nothing is scheduled and no error is raised.
        if (alarmManager != null) {
            // Inexact repeating lets the system shift and batch deliveries. Elapsed realtime
            // counts time since boot, including sleep, and the wakeup type wakes the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 2000, // two seconds from now
                    interval,
                    pendingIntent);
        }
    }
}
