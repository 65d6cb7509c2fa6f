/*
 * Hosts named background components inside one Android service and stops the service after the
 * last one finishes. startComponent and launchComponentService start the service with a
 * componentName extra, or enqueue a JobScheduler job carrying it when a plain start throws on O
 * and later. onStartCommand or the job engine's onStartJob then builds the component from its
 * registered StreamSpec. Static maps hold descriptors and running components, and starting or
 * stopping synchronizes on runningComponents. Removing the last component sends a stop intent that
 * ends in stopSelf on the main thread.
 */
package dalladex.lib;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LMService extends Service {

    public static final HashMap<String, StreamSpec> componentDescriptors = new HashMap<>();

    /**
     * Keyed by ServiceComponent.getName(), and also the lock used for starting and stopping
     * components.
     */
    public static final HashMap<String, ServiceComponent> runningComponents = new HashMap<>();

    /**
     * Set after startForeground, so launchComponentService does not request foreground again.
     */
    public static AtomicBoolean isForeground = new AtomicBoolean(false);

    /**
     * Set by any non-stop start command and cleared in onDestroy. stopServiceIfIdle sends a stop
     * intent only while it is set.
     */
    public static AtomicBoolean serviceStarted = new AtomicBoolean(false);

    public LMLogger logger;

    public JobServiceEngine jobEngine;

    public ConfigSingleton.Listener connectivityListener;

    public DallaDex dallaDex;

    public PowerManager.WakeLock wakeLock;

    static {
        // Seven names mapped to descriptors. Any name passed to createComponentIfNotRunning or
        // startComponent must be one of these keys.
        LMService.componentDescriptors.put("DataUploadServiceComp", DataUploadService.serviceInfo);
        LMService.componentDescriptors.put("EventVideoGenerationServiceComp", EventVideoGenerationService.SERVICE_DESCRIPTOR);
        LMService.componentDescriptors.put("NotificationReplyServiceComp", NotificationReplyService.serviceInfo);
        LMService.componentDescriptors.put("FileUploadServiceComp", UploadUrlFetcher.serviceInfo);
        LMService.componentDescriptors.put("PostUploadStatisticsServiceComp", PostUploadStatsService.SERVICE_INFO);
        LMService.componentDescriptors.put("AudioAlertDownloadServiceComp", AudioAlertDownloadService.SERVICE_INFO);
        LMService.componentDescriptors.put("TileUpdateServiceComp", TileUpdateService.serviceInfo);
    }

    public abstract DallaDex createDallaDex(Context context);

    @Override
    public void onCreate() {
        super.onCreate();

        dallaDex = createDallaDex(this);
        logger = LMLogger.getInstance(this);

        logger.logMessage("LMService", "onCreate", "", 2);

        // On O and later, the JobServiceEngine delivers jobs enqueued by launchComponentService to
        // this same service through onBind. Returning true from either callback keeps the job
        // running or asks for it to be rescheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            jobEngine = new JobServiceEngine(this) {

                @Override
                public boolean onStartJob(JobParameters params) {
                    String componentName = params.getTransientExtras().getString("componentName");
                    createComponentIfNotRunning(componentName);
                    logger.logMessage("LMService", "onStartJob", "onStartJob: " + componentName, 2);
                    return true;
                }

                @Override
                public boolean onStopJob(JobParameters params) {
                    String componentName = params.getTransientExtras().getString("componentName");
                    logger.logMessage("LMService", "onStopJob", componentName, 2);
                    return true;
                }
            };
        }

        wakeLock = DeviceUtils.acquireWakeLock(this, "LMService");

        // Each connectivity change schedules a sync with argument 1 while a trip id is set and 0
        // otherwise, then refreshes the foreground flag.
        connectivityListener = () -> {
            if (ConfigSingleton.getInstance().hasTripId()) {
                DataSyncManager.getInstance(this).scheduleSync(1);
            } else {
                DataSyncManager.getInstance(this).scheduleSync(0);
            }

            updateForegroundState();
        };
        ConfigSingleton.getInstance().listeners.add(connectivityListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.logMessage("LMService", "onDestroy", "", 2);
        serviceStarted.set(false);
        isForeground.set(false);
        if (connectivityListener != null) {
            ConfigSingleton.getInstance().listeners.remove(connectivityListener);
            ConfigSingleton.getInstance().listeners.size();

        }
        DeviceUtils.releaseWakeLock(wakeLock);
    }

    /**
     * Returns the job engine's binder on O and later so JobScheduler can bind. Below O it returns
     * null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        logger.logMessage("LMService", "onBind", intent.toString(), 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (jobEngine != null) {
                return jobEngine.getBinder();
            }
        }

        return null;
    }

    /**
     * A stop extra takes effect only when no component runs, and scheduleStop checks again.
     * Otherwise the componentName extra creates the component, entering the foreground first when
     * notificationData is present.
     */
    @Override
    public final int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        logger.logMessage("LMService", "onStartCommand", "intent=" + intent, 2);

        if (intent != null) {
            if (intent.getBooleanExtra("stop", false)) {
                logger.logMessage("LMService", "onStartCommand", "stop invoked", 2);
                if (runningComponents.isEmpty()) {
                    scheduleStop();
                } else {
                    logger.logError("LMService", "onStartCommand", "not stopping since there are running components", 2, null);
                }
            } else {
                serviceStarted.set(true);


                if (intent.getExtras() != null) {
                    /**
                     * if launchComponentService is invoked without transientExtras
                     * it will populate extras for componentName & notificationData
                     */

                    String componentName = intent.getExtras().getString("componentName");

                    logger.logMessage("LMService", "onStartCommand", componentName, 2);

                    if (componentName != null) {

                        NotificationData notificationData = intent.getParcelableExtra("notificationData");

                        if (notificationData != null) {
                            startForeground(notificationData.notificationId, notificationData.notification);
                            isForeground.set(true);
                        }

                        createComponentIfNotRunning(componentName);
                    }
                }
            }
        }

        super.onStartCommand(intent, flags, startId);

        return START_NOT_STICKY;
    }

    /**
     * Changes the flag only from true: with a trip id it becomes false, and without one it stays
     * true.
     */
    public final void updateForegroundState() {
        isForeground.compareAndSet(true, !ConfigSingleton.getInstance().hasTripId());
    }

    /**
     * Returns at once if componentName is already running. The first component to start also
     * schedules a sync with argument 0.
     */
    public final void createComponentIfNotRunning(String componentName) {

        synchronized (runningComponents) {
            if (runningComponents.containsKey(componentName)) {
                return;
            }

            StreamSpec streamSpec = componentDescriptors.get(componentName);

            ServiceComponent component = streamSpec.orientation.createServiceComponent(dallaDex);

            if (runningComponents.isEmpty()) {
                DataSyncManager.getInstance(this).scheduleSync(0);
            }

            runningComponents.put(component.getName(), component);

            logger.logMessage("LMService", "createServiceComponentIfNotRunning", "starting  " + component.getName(), 2);

            // Registered before start, because stopAndRemoveComponent ignores components not in
            // the map.
            component.start(new ServiceCallbackAdapter(this, component));
        }
    }


    /**
     * Launches only when the descriptor's outputConfig matches dallaDex. A data-upload
     * notification is built only if updateNotification is set, a provider exists and no trip id is
     * set. The launch is posted to the main thread.
     */
    public static void startComponent(DallaDex dallaDex, String componentName, boolean updateNotification) {

        StreamSpec stream = LMService.componentDescriptors.get(componentName);

        if (stream.outputConfig.matches(dallaDex)) {

            NotificationProvider notificationProvider = DallaDex.notificationProvider;

            Notification notification = updateNotification && notificationProvider != null && !ConfigSingleton.getInstance().hasTripId()
                    ? notificationProvider.notificationForDataUpload()
                    : null;

            NotificationData notificationData = notification != null
                    ? new NotificationData(notification, notificationProvider.getId())
                    : null;

            DeviceUtils.mainHandler.post(() -> launchComponentService(dallaDex, componentName, notificationData));
        }
    }

    private void onComponentFinished(ServiceComponent component) {
        logger.logMessage("LMService", "onFinish", component.getName(), 2);
        stopAndRemoveComponent(dallaDex, component);
    }

    /**
     * Starts in the foreground only with notificationData while the service is not yet foreground.
     * On O and later this goes through startForegroundService, which requires startForeground, and
     * onStartCommand makes that call.
     */
    public static void launchComponentService(DallaDex dallaDex, String _simpleName, NotificationData notificationData) {

        Context context = dallaDex.context;

        boolean foreground = notificationData != null && !isForeground.get();

        Intent startIntent = new Intent(context, dallaDex.serviceClass);
        startIntent.putExtra("componentName", _simpleName);

        if (foreground) {
            startIntent.putExtra("notificationData", notificationData);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foreground) {
            context.startForegroundService(startIntent);
        } else {

            // If a plain start throws, on O and later the component is enqueued instead as a job.
            // The job uses the descriptor's streamId as its id, an override deadline of 0, and
            // componentName in its transient extras for onStartJob.
            try {
                context.startService(startIntent);
            } catch (Exception e) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Intent intent = new Intent();
                    intent.putExtra("isJobIntentService", true);
                    Bundle extras = new Bundle();
                    extras.putString("componentName", _simpleName);
                    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                    StreamSpec descriptor = componentDescriptors.get(_simpleName);
                    if (descriptor != null) {

                        ComponentName cmpName = new ComponentName(context, dallaDex.serviceClass);

                        JobInfo jobInfo = new JobInfo.Builder(descriptor.streamId, cmpName)
                                .setOverrideDeadline(0)
                                .setTransientExtras(extras)
                                .build();
                        if (jobScheduler != null) {

                            JobWorkItem jobWorkItem = new JobWorkItem(intent);

                            jobScheduler.enqueue(jobInfo, jobWorkItem);
                        }

                    } else {
                        LMLogger.getInstance(context).logError("LMService", "LMService-startService", "SimpleName:" + _simpleName + " Seems Null!!!", 2, null);
                    }
                }
            }
        }
    }

    /**
     * Acts only if the map still holds this exact instance, so a repeated finish or a stale
     * component with the same name is ignored. The idle check runs with the lock still held.
     */
    public static void stopAndRemoveComponent(DallaDex dallaDex, ServiceComponent component) {

        synchronized (runningComponents) {

            if (runningComponents.get(component.getName()) != component) {
                return;
            }

            LMLogger.getInstance(dallaDex.context).logMessage("LMService", "stopAndRemoveComponent", "stopping " + component.getName(), 2);

            component.stop();

            runningComponents.remove(component.getName());

            stopServiceIfIdle(dallaDex, component);
        }
    }

    /**
     * Cancels the component's job and schedules a sync with argument 2 once nothing runs. If the
     * service was started, it then sends a stop intent, which onStartCommand turns into
     * scheduleStop. It reads runningComponents without its own lock, and stopAndRemoveComponent
     * calls it while holding that lock.
     */
    public static void stopServiceIfIdle(DallaDex dallaDex, ServiceComponent component) {

        Context context = dallaDex.context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.cancel(component.getJobId());
            }
        }

        component.getName();
        runningComponents.size();

        if (runningComponents.isEmpty()) {
            DataSyncManager.getInstance(context).scheduleSync(2);
        }

        if (runningComponents.isEmpty() && serviceStarted.get()) {

            LMLogger.getInstance(context).logMessage("LMService", "stopLMServiceIfThereAreNoActiveServiceComponents", "no active components running, stopping LMService", 2);

            Intent stopIntent = new Intent(context, dallaDex.serviceClass);
            stopIntent.putExtra("stop", true);

            try {
                context.startService(stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels every job this app has scheduled on O and later, then stops the service.
     */
    private void stopOnMainThread() {

        logger.logMessage("LMService", "stop", "stop inside MainThread: ", 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            JobScheduler jobScheduler = getSystemService(JobScheduler.class);

            if (jobScheduler != null) {
                jobScheduler.cancelAll();
            }
        }

        this.stopSelf();
    }

    /**
     * Rechecks under the lock on the main thread, because a component may start between the stop
     * request and this run.
     */
    public final void scheduleStop() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (runningComponents) {
                    if (runningComponents.isEmpty()) {
                        stopOnMainThread();
                    }
                }
            }
        });
    }

    /**
     * Static entry points that reach the private finish and stop handlers.
     */
    public static void notifyComponentFinished(LMService service, ServiceComponent component) {
        service.onComponentFinished(component);
    }

    public static void requestStop(LMService service) {
        service.stopOnMainThread();
    }
}
