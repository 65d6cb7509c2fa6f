/*
 * Gathers the SmartCam-specific API on top of LMCamera. Static setters persist camera settings in
 * PrefsStore and announce each change with a local broadcast, and database helpers store and
 * remove driver languages and saved Wi-Fi access points. Setters write first and broadcast second,
 * so a receiver that re-reads preferences sees the new value. The database helpers block on their
 * calling thread. The public wrappers instead check arguments on the caller's thread and post a
 * task to MainHandler's handler, and list results come back through DeviceUtils.mainHandler. The
 * abstract instance methods take request objects and, mostly, optional callbacks.
 */
package dalladex.lib;

import callbacks.TaskRunnable;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@Keep
public interface SmartCamera extends LMCamera {

    /**
     * This is the log tag passed to every LMLogger call in this interface.
     */
    String TAG = "SmartCamera";

    /**
     * @see LMConstants.SMARTCAM_IRLEDConfig config values.
     */
    static void setIrLedConfiguration(Context context, @Nullable @LMConstants.SMARTCAM_IRLEDConfig String config) {
        // The context is checked before logging, so a null context fails here rather than inside
        // LMLogger or PrefsStore. A null config removes the key instead of storing null, and the
        // broadcast is sent in either case.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).logMessage(TAG, "setIRLEDConfiguration", "config=" + config, 2);
        if (config == null) {
            PrefsStore.remove(context, "smartcam_IRLEDConfig2");
        } else {
            PrefsStore.putString(context, "smartcam_IRLEDConfig2", config);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_irled_config_changed"));
    }

    /**
     * @param volume null clears the stored volume. Otherwise, it is clamped to 0 - 15 inclusive.
     */
    static void setVolume(Context context, @Nullable Integer volume) {
        // The value is logged as passed in, before clamping, so a log line may show a number that
        // was never stored.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).
                logMessage(TAG, "setVolume", "Volume=" + volume, 2);
        if (volume == null) {
            PrefsStore.remove(context, "smartcam_volume2");
        } else {
            // Clamp examples: 20 stores 15, -4 stores 0, and 9 stores 9. Reassigning the parameter
            // unboxes the Integer and boxes it again.
            volume = Math.max(0, Math.min(15, volume));
            PrefsStore.putInt(context, "smartcam_volume2", volume);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_volume_changed"));
    }

    /**
     * @param enableLongExposure null clears the stored setting.
     */
    static void setLongExposureEnabled(Context context, @Nullable Boolean enableLongExposure) {
        // This follows the same remove-or-store pattern as setVolume, with no range to enforce.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).
                logMessage(TAG, "setLongExposure", "enable=" + enableLongExposure, 2);
        if (enableLongExposure == null) {
            PrefsStore.remove(context, "smartcam_enableLongExposure2");
        } else {
            PrefsStore.putBoolean(context, "smartcam_enableLongExposure2", enableLongExposure);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_enable_long_exposure"));
    }

    static void setNotificationLedConfiguration(Context context, @Nullable EmptyJsonModel config) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        // Unlike the setters above, a null config does not go through PrefsStore.remove; null is
        // passed straight to the editor's putString. A non-null config is converted to a JSON tree
        // and stored as its string form. Nothing is logged.
        String value = config != null ? DeviceUtils.jsonMapper.valueToTree(config).toString() : null;
        // The editor write is committed before the broadcast is sent.
        PrefsStore.getInstance(context).editor.putString("smartcam_notificationLEDConfiguration", value).commit();
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_notification_led_changed"));
    }

    static void setAutoTripStartParameters(Context context, @Nullable TripStartParametersBuilder config) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        // A null config is handled the same way as in setNotificationLedConfiguration, but the
        // value is stored under its own key and announced with its own action.
        String value = config != null ? DeviceUtils.jsonMapper.valueToTree(config).toString() : null;
        PrefsStore.getInstance(context).editor.putString("smartcam_autoTripStartParameters", value).commit();
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_automatic_trips_param_changed"));
    }

    /**
     * @param enableDriverCamera null clears the stored setting. Otherwise, the value to store.
     */
    static void setDriverCameraEnabled(Context context, @Nullable Boolean enableDriverCamera) {
        // This is a remove-or-store boolean setter. The logged method name is enableDriverCamera,
        // not this method's name, so search the logs for that.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).
                logMessage(TAG, "enableDriverCamera", "enableDriverCamera=" + enableDriverCamera, 2);
        if (enableDriverCamera == null) {
            PrefsStore.remove(context, "smartcam_enableDriverCamera");
        } else {
            PrefsStore.putBoolean(context, "smartcam_enableDriverCamera", enableDriverCamera);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_enable_driver_camera_changed"));
    }

    /**
     * @param persistDriver null clears the stored setting. Otherwise, the value to store.
     */
    static void setDriverPersisted(Context context, @Nullable Boolean persistDriver) {
        // Same pattern: a null argument removes the key, and a Boolean is stored as given.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).
                logMessage(TAG, "persistDriver", "persistDriver=" + persistDriver, 2);
        if (persistDriver == null) {
            PrefsStore.remove(context, "smartcam_persistDriver2");
        } else {
            PrefsStore.putBoolean(context, "smartcam_persistDriver2", persistDriver);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_persist_driver_changed"));
    }

    /**
     * @param disableDataTransferThroughCompanion null clears the stored setting. Otherwise, the value to store.
     */
    static void setDataTransferThroughCompanionDisabled(Context context, @Nullable Boolean disableDataTransferThroughCompanion) {
        // The log message is the bare value joined to an empty string, so a null argument logs as
        // the text null instead of throwing.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        LMLogger.getInstance(context).
                logMessage(TAG, "setDisableDataTransferThroughCompanion", disableDataTransferThroughCompanion + "", 2);
        if (disableDataTransferThroughCompanion == null) {
            PrefsStore.remove(context, "smartcam_disableTransferThroughCompanion");
        } else {
            PrefsStore.putBoolean(context, "smartcam_disableTransferThroughCompanion", disableDataTransferThroughCompanion);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_data_transfer_mode_changed"));
    }

    void refreshAssetConfig(RefreshConfigSmartCamCallback callback);


    /**
     * Any of the three APN arguments and the callback may be null, so a caller can pass only the
     * parts it needs.
     */
    void modifyAPN(@Nullable List<APNConfig> addNew, @Nullable List<APNConfig> delete, @Nullable APNConfig setDefault, @Nullable RequestToSmartCamCallback callback);

    long captureImage(CaptureImageRequest cameraReq, @Nullable RequestToSmartCamCallback callback);

    long captureEventVideo(CaptureEventVideoRequest cameraReq, @Nullable RequestToSmartCamCallback callback);

    long generateEventVideo(CaptureEventVideoRequest captureParameters, @Nullable RequestToSmartCamCallback callback);


    void getSIMDetails(Consumer<SIMDetails> callback);

    /**
     * Unlike the setters above, all four keys are always written, even when fleetId or driverId is
     * null. Because enable is a primitive, this setting cannot be cleared. The preferences are
     * written before the log call and the broadcast.
     */
    static void setSyncData(Context context, boolean enable, String syncType, @Nullable String fleetId, @Nullable String driverId) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        PrefsStore.putBoolean(context, "smartcam_syncData", enable);
        PrefsStore.putString(context, "smartcam_syncData_type", syncType);
        PrefsStore.putString(context, "smartcam_syncData_fleetId", fleetId);
        PrefsStore.putString(context, "smartcam_syncData_driverId", driverId);
        LMLogger.getInstance(context).
                logMessage(TAG, "syncData", "params=" +
                        ", enable: " + enable + ", " + "syncType: " + syncType + ", fleetId: " + fleetId + ", driverId: " + driverId, 2);
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_sync_data_changed"));
    }

    static void connectToWifi(Context context, String ssid, String pw) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        // Both strings are checked on the caller's thread, so an empty SSID or password throws
        // here before any task is posted.
        DeviceUtils.requireNonEmpty(ssid, "SSID cannot be null or empty");
        DeviceUtils.requireNonEmpty(pw, "password cannot be null or empty");
        DispatchTask task = new DispatchTask(ssid, pw, context, 8, null);
        // Every post in this file holds the MainHandler class lock; keep new posts under the
        // same lock.
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
    }

    /**********************************************Driver And Driver Language Station***********************************/

    static void setDriverIdentity(@NonNull Context context, @NonNull String fleetId, @NonNull String driverId) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        DeviceUtils.checkNotNull(fleetId, "fleetId cannot be null");
        DeviceUtils.checkNotNull(driverId, "driverId cannot be null");
        // The final copies pass both the caller's context and its application context to
        // TaskRunnable; TaskRunnable decides which one to use.
        final Context c = context;
        final String f = fleetId;
        final String d = driverId;
        final Context c2 = context.getApplicationContext();
        TaskRunnable task = new TaskRunnable(c, f, d, c2, 4);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
    }

    static void addDriverLanguage(@NonNull Context context, @NonNull String fleetId, @NonNull String driverId, @NonNull String driverLanguage) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        DeviceUtils.checkNotNull(fleetId, "fleetId cannot be null");
        DeviceUtils.checkNotNull(driverId, "driverId cannot be null");
        DeviceUtils.checkNotNull(driverLanguage, "driverLanguage cannot be null");
        // This is logged at level 3, one above the settings setters, and before the task is
        // posted, so the entry exists whatever the task does later.
        LMLogger.getInstance(context).logMessage(TAG, "addDriverLanguage", "driverLanguage = " + driverLanguage +
                ", fleetId = " + fleetId + ", driverId = " + driverId, 3);
        final String f = fleetId;
        final String d = driverId;
        final String dL = driverLanguage;
        final Context c2 = context.getApplicationContext();
        // Unlike setDriverIdentity, only the application context reaches the task.
        TaskRunnable task = new TaskRunnable(f, d, dL, c2, 3);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
    }

    /**
     * Inserts synchronously on the calling thread, inside a transaction; note that context is the
     * last parameter here. If insert throws, endTransaction runs without setTransactionSuccessful,
     * so the insert is rolled back and the exception skips the broadcast.
     */
    static void storeDriverLanguage(String fleetId, String driverId, String driverLanguage, Context context) {
        DriverLanguageCode d = new DriverLanguageCode(fleetId, driverId, driverLanguage);
        // The cast exposes the DAO's database and insert adapter. If getDao returned any other
        // DallaDexDao implementation, this would throw ClassCastException.
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
        // Room checks here that this blocking work is not being run inside a suspending
        // transaction.
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.driverLanguageInsertAdapter.insert(d);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_driver_language_added"));
    }

    /**
     * This takes two contexts: context is used only for the logger, while the DAO lookup and the
     * broadcast use context2.
     */
    static void removeDriverLanguage(Context context, String fleetId, String driverId, Context context2) {
        LMLogger.getInstance(context).logMessage(TAG, "removeDriverLanguage", "fleetId = " + fleetId +
                ", driverId = " + driverId, 3);
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context2);
        // The wall-clock time is read once, before the statement is acquired, and bound as
        // parameter 1.
        long timestamp = DeviceUtils.getWallClockMillis();
        dao.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = dao.deleteDriverLanguageStatement.acquire();
        statement.bindLong(1, timestamp);
        // A null is bound as SQL NULL rather than skipped, so fleetId and driverId keep positions
        // 2 and 3.
        if (fleetId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fleetId);
        }
        if (driverId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, driverId);
        }
        dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
            // The statement is released in finally, after the transaction ends, so the shared
            // prepared statement goes back to the DAO even when the update throws.
            dao.deleteDriverLanguageStatement.release(statement);
        }
        LocalBroadcaster.getInstance(context2).sendBroadcast(
                new Intent("action_driver_language_removed"));
    }

    /**
     * The query runs synchronously on the calling thread and only delivery is posted to
     * DeviceUtils.mainHandler. The callback therefore always runs there, later, even though the
     * list is already loaded.
     */
    static void fetchDriverLanguages(Context context, Consumer<List<DriverLanguageCode>> callback) {
        DallaDexDao dao = AppDatabase.getDao(context);
        List<DriverLanguageCode> driverLanguageCodes = dao.getActiveLanguageCodes();
        DeviceUtils.mainHandler.post(() -> deliverResult(callback, driverLanguageCodes));
    }

    /**
     * This plain forwarder is used by the posted lambda; because fetchDriverLanguages does not
     * check the callback, a null callback throws on the main handler rather than at the caller.
     */
    static void deliverResult(Consumer<List<DriverLanguageCode>> callback, List<DriverLanguageCode> userDetails) {
        callback.accept(userDetails);
    }

    /**
     * Both arguments are checked on the caller's thread. A DispatchRunnable4 holding the
     * application context and the callback is then posted, and nothing is loaded until
     * MainHandler's handler runs it.
     */
    static void getDriverLanguages(@NonNull Context context, @NonNull Consumer<List<DriverLanguageCode>> callback) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        DeviceUtils.checkNotNull(callback, "Consumer cannot be null");
        final Consumer<List<DriverLanguageCode>> cb = callback;
        final Context c2 = context.getApplicationContext();
        DispatchRunnable4 dispatchRunnable4 = new DispatchRunnable4(c2, cb, 6);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(dispatchRunnable4);
        }
    }

    /**********************************************Access Point Station***********************************/

    /**
     * Stores a Wi-Fi access point and notifies listeners.
     */
    static void addAccessPoint(String ssid, String password, Context context) {
        // The timestamp is taken when the record is built, before logging and insertion. Unlike
        // connectToWifi, ssid and password are not validated here.
        WIFIAccessPoint accessPoint = new WIFIAccessPoint(ssid, password, DeviceUtils.getWallClockMillis());
        LMLogger.getInstance(context).logMessage(TAG, "addAccessPoint", accessPoint.toString(), 2);
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            // The insert runs inside the transaction; if it fails, the insert is rolled back and
            // the broadcast is skipped.
            dao.accessPointInsertAdapter.insert(accessPoint);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_access_point_added"));
    }

    /**
     * forget access point
     */
    static void removeAccessPoint(Context context, String ssid) {
        // The single parameter is bound as SQL NULL for a null ssid, and the statement is released
        // in finally, as in removeDriverLanguage.
        LMLogger.getInstance(context).logMessage(TAG, "removeAccessPoint", ssid, 2);
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
        dao.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = dao.removeAccessPointStatement.acquire();
        if (ssid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, ssid);
        }
        dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
            dao.removeAccessPointStatement.release(statement);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("action_smartcam_access_point_removed"));
    }

    /**
     * Forgets the access point on the monitor handler's thread.
     */
    static void forgetAccessPoint(Context context, String ssid) {
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        DeviceUtils.requireNonEmpty(ssid, "SSID cannot be null or empty");
        // The caller's context is passed as given, not its application context as getAccessPoints
        // does.
        DispatchRunnable4 dispatchRunnable4 = new DispatchRunnable4(context, ssid, 7);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(dispatchRunnable4);
        }
    }

    /**
     * Loads all saved access points on the monitor handler's thread and delivers them on the main thread.
     */
    static void getAccessPoints(Context context, Consumer<List<WIFIAccessPoint>> callback) {
        // Delivery takes two hops. AccessPointLoader runs the query on MainHandler's handler, then
        // posts the list to DeviceUtils.mainHandler, where the callback runs.
        DeviceUtils.checkNotNull(context, "Context cannot be null");
        DeviceUtils.checkNotNull(callback, "Consumer cannot be null");
        final Consumer<List<WIFIAccessPoint>> cb = callback;
        final Context c2 = context.getApplicationContext();
        AccessPointLoader accessPointLoader = new AccessPointLoader(c2, cb);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(accessPointLoader);
        }
    }

    /**
     * A failure reported by a SmartCam link (its FailureCallback) is handled by the camera that
     * owns the link.
     */
    static void saveAndLoadFile(SmartCamera camera, SmartCam smartCam, int status, String message) {
        ((SmartCameraImpl) camera).connectToGateway(smartCam);
    }

}
