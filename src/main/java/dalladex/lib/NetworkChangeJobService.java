/*
 * Schedules and runs a persisted JobScheduler job that waits for any network connection. When the
 * job runs with internet available and uploads allowed, it either posts a forced upload to the
 * main handler or runs AlarmReceiver's upload path directly. Otherwise it reschedules itself with
 * a longer delay. The extras bundle carries state between runs: "delay" sets the minimum latency
 * and "type" selects the forced-upload branch.
 */
package dalladex.lib;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkChangeJobService extends JobService {
    public static final int DEFAULT_TYPE = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context, PersistableBundle model) {
        int delayMillis = model.getInt("delay");
        // A fixed job id, so scheduling again replaces any pending job with this id instead of
        // adding a second one.
        JobInfo jobInfo = new JobInfo.Builder(123123, new ComponentName(context, NetworkChangeJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(delayMillis)
                .setExtras(model)
                .setPersisted(true)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DallaDex driverMonitor = DriverMonitor.getDallaDex(getApplicationContext());
        Object lock = DallaDex.lock;
        NetworkUtils2.NetworkMarker listener = DallaDex.listener;
        if (NetworkUtils2.isInternetAvailable(getApplicationContext()) && NetworkUtils2.isConnectionAllowed(getApplicationContext())) {
            /* Internet is available and uploads are allowed on current network */
            if (params.getExtras().getInt("type", DEFAULT_TYPE) == -111) {
                DispatchRunnable3 forceUpload = new DispatchRunnable3(driverMonitor, 1);
                synchronized (MainHandler.class) {
                    MainHandler.getHandler().post(forceUpload);
                }
                return false;
            }
            /* Upload data */
            new AlarmReceiver().onReceive(getApplicationContext(), null);
            // The work above runs synchronously, so returning false tells JobScheduler the job is
            // done.
            return false;
        } else {
            /* Internet is not available, reschedule with a delay one minute longer, capped at ten minutes */
            int delay = params.getExtras().getInt("delay", 0);
            // Worked example: the delay goes 0, 60000, 120000 and so on. Once it reaches 600000,
            // it stays there. putInt writes into the same extras bundle that scheduleJob then
            // reads "delay" from.
            delay += 60000;
            delay = Math.min(delay, 600000);
            params.getExtras().putInt("delay", delay);
            // Reuses the same job id, so this replaces the job rather than stacking a new one.
            scheduleJob(getApplicationContext(), params.getExtras());
            return false;
        }
    }

    /**
     * Cancel pending task
     * @param driverMonitor instance of {@link DallaDex}
     */
    public static void stopMonitoring(DallaDex driverMonitor) {
        // Only halts the monitor's pendingTask; no JobScheduler job is cancelled here.
        driverMonitor.pendingTask.halt();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells JobScheduler not to reschedule the job when it is stopped early.
        return false;
    }
}
