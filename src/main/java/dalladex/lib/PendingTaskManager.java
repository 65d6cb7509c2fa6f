/*
 * A service component whose execute posts a DispatchRunnable4 of kind 12 to the main handler;
 * runPendingWork, reached through the static invokeRunPendingWork, does one round of upkeep. That
 * round registers push and the external broadcast receiver, sends and deletes saved crash logs,
 * and, when stored credentials exist, triggers event videos, uploads and config fetches if a
 * network is reachable, or schedules a network-change job if not. It then logs pending counts and
 * a network snapshot, and asks DataSyncManager for a sync pass when uploads are blocked.
 * uploadJobScheduled links this round to halt.
 */
package dalladex.lib;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.io.File;

public class PendingTaskManager extends ServiceComponent.Base {

    /**
     * Set when runPendingWork schedules the network job and cleared when it cancels one; halt
     * skips scheduling while it is true.
     */
    public volatile boolean uploadJobScheduled = false;

    public PendingTaskManager(DallaDex config) {
        super(config);
        // The alarm is set up at construction, before the component is marked started.
        AlarmReceiver.scheduleAlarm(context);
        markStarted();
    }

    private void runPendingWork(Consumer<Boolean> callback) {

        String pushyToken = PushyUtil.fetchPushyToken(context);
        // Push registration runs only for a non-empty stored token.
        if (!DeviceUtils.isNullOrEmpty(pushyToken)) {
            PushyUtil.registerPushy(context);
        }

        Context appContext = context;
        // The class lock and static flag register the receiver only once while the flag stays
        // true, even with several instances.
        synchronized (LMExternalBroadcastReceiver.class) {
            if (!LMExternalBroadcastReceiver.registered) {
                IntentFilter filter = new IntentFilter("dalladex.lib.send_message");
                // From Android 13 a runtime receiver must say whether other apps may reach it; this
                // one takes messages sent from outside the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.getApplicationContext().registerReceiver(new LMExternalBroadcastReceiver(), filter,
                            Context.RECEIVER_EXPORTED);
                } else {
                    appContext.getApplicationContext().registerReceiver(new LMExternalBroadcastReceiver(), filter);
                }
                LMExternalBroadcastReceiver.registered = true;
            }
        }

        //Send stored crash details, then delete them
        Context service = context;
        synchronized (CrashHandler.lock) {
            File crashDir = new File(DeviceUtils.getErrorLogDir(service));
            if (crashDir.exists()) {
                File[] files = crashDir.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory.
                if (files != null) {
                    for (File file : files) {
                        if (file.getAbsolutePath().contains("dalladexCrashDetail")) {
                            try {
                                // The file is deleted in finally whether or not reporting throws,
                                // so a log that fails to send is not retried next round.
                                CrashHandler.reportSavedLog(service, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

        DriverMonitor.disableRideCamConnections(context);
        PrefsStore.getInstance(context);

        // The whole upload section needs both stored credentials; without them only the callback
        // runs.
        if (PrefsStore.getHawkUsername(context) != null &&
                PrefsStore.getHawkPassword(context) != null) {

            DallaDexDao dao = AppDatabase.getDao(context);
            FileDao dao2 = AppDatabase.getFileDao(context);
            // Computed once and reused for the log lines below.
            boolean canGenerateEventVideos = canGenerateEventVideos(context);
            Object lock = DallaDex.lock;
            NetworkUtils2.NetworkMarker networkMarker = DallaDex.listener;
            boolean isNetworkAvailable = NetworkUtils2.isInternetAvailable(context);
            boolean isNetworkAvailableForUpload = NetworkUtils2.isConnectionAllowed(context);
            if (canGenerateEventVideos) {
                triggerEventVideoGeneration();
            }
            if (isNetworkAvailable) {

                // halt checks reachability again, then starts DataUploadServiceComp or schedules
                // the offline job.
                halt();

                Context services = context;
                String fleetKey = PrefsStore.getStringOrDefault(services, "fleet_id", "");
                String assetKey = PrefsStore.getStringOrDefault(services, "asset_id", "");
                String configKey = ConfigurationKeys.buildConfigKey(fleetKey, assetKey);
                long currentTime = DeviceUtils.getWallClockMillis();
                FailedHTTPRequest failedHTTPRequest = AppDatabase.getDao(services).getFailedRequest(configKey);
                // A config fetch starts when there is no failed fetch whose retry time is still
                // ahead and at least 86400000 ms (24 hours) have passed since the stored key date.
                // Example: no failed row and a key date 25 hours old starts ConfigFetchService.
                boolean noPriorErrors = failedHTTPRequest == null || failedHTTPRequest.nextAttemptTimestamp <= currentTime;
                if (noPriorErrors && (currentTime - PrefsStore.getKeyDate(services, fleetKey, assetKey)) >= 86400000L) {
                    ConfigFetchService.start(services);
                }
                triggerPostUploadStatistics();
                triggerNotificationReply();
                // File upload also needs the connection to be allowed for upload, not just
                // reachable.
                if (isNetworkAvailableForUpload) {
                    triggerFileUpload();
                }

                synchronized (this) {
                    // Components start only while this manager is still marked started.
                    if (started) {
                        LMService.startComponent(config, "TileUpdateServiceComp", false);
                        LMService.startComponent(config, "AudioAlertDownloadServiceComp", false);
                    }
                }
            }

            // When both checks pass, the flag is cleared and job 123123 is cancelled; otherwise
            // the flag is set and a job with delay 0 is scheduled.
            if (isNetworkAvailable && isNetworkAvailableForUpload) {
                uploadJobScheduled = false;
                int defaultType = NetworkChangeJobService.DEFAULT_TYPE;
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(123123);
                }
            } else {
                uploadJobScheduled = true;
                int defaultType = NetworkChangeJobService.DEFAULT_TYPE;
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("delay", 0);
                NetworkChangeJobService.scheduleJob(this.context, bundle);
            }

            DeviceUtils.getWallClockMillis();
            dao2.countPendingFiles();

            DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) dao;
            // Counts files that are ready, marked for upload, not yet uploaded and not dropped;
            // the count is only logged.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(file_name) FROM lm_file_info WHERE ready = 1 AND upload = 1 AND uploaded = 0 AND dropped = 0",
                    0);
            daoImpl.__db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
            int countToUpload;
            try {
                // An empty cursor counts as 0; finally closes the cursor and returns the query to
                // the pool.
                countToUpload = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
                query.release();
            }

            int countPendingVideos = dao.countPendingVideos();

            LMLogger.getInstance(this.context).
                    logMessage("PendingTaskManager", null, "Checking for pending work, can generate event videos:"
                            + canGenerateEventVideos + " is network available:" + isNetworkAvailable + " is network available for file upload:" + isNetworkAvailableForUpload,
                            1);

            StringBuilder builder = new StringBuilder();
            builder.append("Pending work info:").
                    append(" can generate event videos:").append(canGenerateEventVideos).append("\n")
                    .append(" is network available:").append(isNetworkAvailable).append("\n")
                    .append(" is network available for file upload:").append(isNetworkAvailableForUpload).append("\n")
                    .append(" files ready to upload:").append(countToUpload).append("\n")
                    .append(" number of pending event videos to generate:").append(countPendingVideos).append("\n");

            int requestedConnectionMode =
                    PrefsStore.getIntOrDefault(context, "connection_mode", 2);
            NetworkInfo networkInfo = null;
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager, roaming is logged as false.
            boolean isRoaming = telephonyManager != null && telephonyManager.isNetworkRoaming();
            // Both stay -100 when there is no active network.
            int netType = -100, netSubType = -100;
            if (networkInfo != null) {
                netType = networkInfo.getType();
                netSubType = networkInfo.getSubtype();
            }

            builder.append("requestedConnectionMode:").append(requestedConnectionMode).append("\n")
                    .append("isRoaming:").append(isRoaming).append("\n")
                    .append("netType:").append(netType).append("\n")
                    .append("netSubType:").append(netSubType).append("\n");
            LMLogger.getInstance(this.context).
                    logMessage("PendingTaskManager"
                            , "startBackgroundProcess",
                            builder.toString(), 2);

            // When uploads are blocked but files wait, 0 and then 2 are queued in that order: 0
            // reports uploading and clears any armed recheck, and 2 arms a new one.
            if (!isNetworkAvailable || !isNetworkAvailableForUpload) {
                if (DeviceUtils.countPendingUploads(context) != 0) {
                    DataSyncManager.getInstance(context).scheduleSync(0);
                    DataSyncManager.getInstance(context).scheduleSync(2);
                }
            }
        }

        // The callback gets true on every path that reaches here, with or without credentials.
        if (callback != null) {
            callback.accept(true);
        }
    }

    @Override
    public void execute(@Nullable final Consumer<Boolean> callback) {
        // The work is deferred to the main handler; callback may be null.
        DispatchRunnable4 r = new DispatchRunnable4(this, callback, 12);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(r);
        }
    }

    @Override
    public void halt() {

        // Offline, a job of type -111 is scheduled unless one is already marked; online,
        // DataUploadServiceComp starts if this component is started. The inner lock on this is
        // reentrant and already held.
        synchronized (this) {
            Object lock = DallaDex.lock;
            NetworkUtils2.NetworkMarker networkMarker = DallaDex.listener;
            if (!NetworkUtils2.isInternetAvailable(context)) {
                if (!uploadJobScheduled) {
                    int defaultType = NetworkChangeJobService.DEFAULT_TYPE;
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putInt("delay", 0);
                    bundle.putInt("type", -111);
                    NetworkChangeJobService.scheduleJob(this.context, bundle);
                }
            } else {
                synchronized (this) {
                    if (started) {
                        LMService.startComponent(config, "DataUploadServiceComp", true);
                    }
                }
            }
        }
    }

    public static boolean canGenerateEventVideos(Context context) {
        // Videos may be generated whenever no trip is active; during a trip only if
        // DISABLE_VIDEO_GEN_DURING_TRIP is false and media_codec_capable is true.
        return !ConfigSingleton.getInstance().hasTripId() ||
                (!PrefsStore.getBooleanPref(context, "DISABLE_VIDEO_GEN_DURING_TRIP") && PrefsStore.getBooleanPref(context, "media_codec_capable"));
    }

    public static void invokeRunPendingWork(PendingTaskManager act, Consumer<Boolean> callback) {
        // Static entry that gives other classes a way to reach the private runPendingWork.
        act.runPendingWork(callback);
    }
}
