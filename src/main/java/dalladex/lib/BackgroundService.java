/*
 * Base class for services that run either as a foreground service or, on API 26 and above when no
 * notification is given, as a JobScheduler job. The static startService and stopService are the
 * entry points. startService chooses startForegroundService, a zero-deadline job or a plain
 * startService, by API level and by whether a NotificationData is passed. stopService cancels the
 * job and sends a stop intent, which onStartCommand handles by posting to the main thread.
 * stopAndCleanUp cancels the job with id getID(), so a subclass's getID must equal the id it was
 * started with.
 */
package dalladex.lib;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@Keep
public abstract class BackgroundService extends Service {
    private static final String TAG = "BackgroundService";
    /**
     * Created in onCreate only on API 26 and above, and null otherwise; onBind hands out its
     * binder.
     */
    private JobServiceEngine jobServiceEngine;
    private JobParameters runningJobParams;
    @Nullable
    private BroadcastReceiver broadcastReceiver;

    /**
     * Order matters here. The receiver is unregistered before the stop broadcast goes out, so this
     * service does not call startForeground again from its own broadcast. Unregistering does not
     * clear the field, so the second check still passes, and the broadcast is sent only when this
     * service had a listener.
     */
    private void stopAndCleanUp() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // cancel this service's job before stopping
            markAllWorksAsComplete();
        }

        if (broadcastReceiver != null) {
            LocalBroadcaster.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        stopSelf();
        if (broadcastReceiver != null) {
            LocalBroadcaster lb = LocalBroadcaster.getInstance(this);
            // deliverPendingBroadcasts runs only when sendBroadcast returned true.
            if (lb.sendBroadcast(new Intent("dalladex.lib.foregroundServiceStopped"))) {
                lb.deliverPendingBroadcasts();
            }
        }
    }

    /**
     * The job id this service runs under; stopAndCleanUp cancels it.
     */
    public abstract int getID();

    public final void stop() {
        // Posts to the main looper, so the work runs on the main thread even when stop is called
        // from another thread.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable5(this, 2));
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private void markAllWorksAsComplete() {
        JobScheduler jobScheduler = getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            jobScheduler.cancel(getID());
        }
    }

    /**
     * Registers at most one receiver per service. On the foreground-stopped broadcast, the
     * receiver calls startForeground again with the same notification id and notification.
     */
    private void registerServiceStopListener(final NotificationData notification) {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    startForeground(notification.notificationId, notification.notification);
                }
            };
            LocalBroadcaster.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("dalladex.lib.foregroundServiceStopped"));
        }
    }

    /**
     * With a notification on API 26 and above, startForegroundService is used, which requires the
     * service to call startForeground; onStartCommand makes that call. Without a notification on
     * 26 and above, the service is enqueued as a job with id i. Below 26, a plain startService is
     * used.
     */
    public static void startService(Context context, Class cls, NotificationData notification, int i) {

        boolean z = notification != null;
        Intent intent = new Intent(context, cls);
        if (z) {
            intent.putExtra("notificationData", notification);
        }

        // Launch the service
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && z) {
            // Should prefer startForegroundService if an NotificationData object is present
            context.startForegroundService(intent);
        } else {
            Object imeiLock = DeviceUtils.imeiLock;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Enqueue a job so the scheduler starts the service
                intent = new Intent();
                intent.putExtra("isJobIntentService", true);
                // setOverrideDeadline(0) lets the job run without waiting for other constraints.
                context.getSystemService(JobScheduler.class).enqueue(new JobInfo.Builder(i, new ComponentName(context, cls)).setOverrideDeadline(0).build(), new JobWorkItem(intent));
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * On API 26 and above, cancels job id i first, then sends an intent with stop=true, which
     * onStartCommand turns into stop(). Any exception from startService is caught and printed, so
     * the caller is not told if the intent failed.
     */
    public static void stopService(Context context, Class cls, int i) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.getSystemService(JobScheduler.class).cancel(i);
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("stop", true);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
    public final IBinder onBind(@NonNull Intent intent) {
        intent.toString();
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) && jobServiceEngine != null) {
            return jobServiceEngine.getBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // onStartJob keeps the parameters and returns true, so the job stays running after the
            // callback. onStopJob returns true, which asks the scheduler to reschedule the job.
            jobServiceEngine = new JobServiceEngine(this) {
                @Override
				public boolean onStartJob(JobParameters jobParameters) {
                    runningJobParams = jobParameters;
                    return true;
                }

                @Override
				public boolean onStopJob(JobParameters jobParameters) {
                    return true;
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(this);
            localBroadcaster.unregisterReceiver(broadcastReceiver);
        }
        // Clearing the field means a later registerServiceStopListener creates a fresh receiver.
        broadcastReceiver = null;
    }

    @Override
    public final int onStartCommand(@Nullable Intent intent, int i, int i2) {
        NotificationData notificationData = null;
        if (intent != null) {
            notificationData = intent.getParcelableExtra("notificationData");
        }
        if (notificationData != null) {
            startForeground(notificationData.notificationId, notificationData.notification);

            // On older versions, bring the notification back when another foreground service stops
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
                registerServiceStopListener(notificationData);
            }
        }

        if (intent != null && intent.getBooleanExtra("stop", false)) {
            stop();
        }

        super.onStartCommand(intent, i, i2);
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it
        // unless new start intents are pending.
        return 2;
    }

    /**
     * Static entry point that runs stopAndCleanUp on the given service.
     */
    public static void performStop(BackgroundService backgroundService) {
        backgroundService.stopAndCleanUp();
    }
}
