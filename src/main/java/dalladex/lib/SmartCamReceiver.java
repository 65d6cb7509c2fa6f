/*
 * Pushes locally stored settings and records to a camera device through apiClient: the constructor
 * queues listener registration and then four pushes (device configuration, driver, driver
 * language, data sync) on the handler. After that, each matching local broadcast is re-posted to
 * the same handler and routed to one push, so pushes run one at a time in post order on the
 * handler's thread. Each push builds its request from PrefsStore values and raw Room cursor
 * queries, then sends it with sendMessage using apiClient.callback. The volatile stopped flag, set
 * by stop(), makes queued actions be dropped before the posted unregistration runs.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for servicing update requests
 *
 * @see SmartCam
 */
public class SmartCamReceiver extends BroadcastReceiver {
    /**
     * Context passed to PrefsStore, AppDatabase and LocalBroadcaster by every push except the
     * device-configuration push, which reads configBuilder.context instead.
     */
    public final Context appContext;
    /**
     * Its context field is the source of preferences and the database for
     * updateDeviceConfiguration.
     */
    public ContextHolder configBuilder;
    public SmartCam apiClient;

    /**
     * Volatile because stop() may set it on a different thread from the one that reads it in
     * handleAction.
     */
    public volatile boolean stopped = false;
    /**
     * All receiver work is serialized on this handler, including registration, every push and
     * unregistration.
     */
    public final Handler handler;

    public SmartCamReceiver(Context appContext, Handler handler, SmartCam apiClient) {
        this.appContext = appContext;
        this.handler = handler;
        this.configBuilder = new ContextHolder(appContext);
        this.apiClient = apiClient;

        // Registration runs as the first queued task rather than inside the constructor, so a
        // broadcast sent before the handler reaches it is not received; the four pushes that
        // follow send the full current state anyway.
        handler.post(() -> registerReceiver(appContext));
        handler.post(this::updateDeviceConfiguration);
        handler.post(this::updateDriver);
        handler.post(this::updateDriverLanguage);
        handler.post(this::syncData);
    }

    /**
     * Registers for fifteen actions; those without a case of their own in handleAction fall
     * through to a full device-configuration push.
     */
    private void registerReceiver(Context context) {
        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_driver_details_changed");
        filter.addAction("action_smartcam_persist_driver_changed");
        filter.addAction("action_low_transfer_config_changed");
        filter.addAction("action_smartcam_automatic_trips_param_changed");
        filter.addAction("action_smartcam_notification_led_changed");
        filter.addAction("action_smartcam_volume_changed");
        filter.addAction("action_smartcam_enable_long_exposure");
        filter.addAction("action_smartcam_irled_config_changed");
        filter.addAction("action_smartcam_access_point_added");
        filter.addAction("action_smartcam_access_point_removed");
        filter.addAction("action_smartcam_data_transfer_mode_changed");
        filter.addAction("action_smartcam_sync_data_changed");
        filter.addAction("action_smartcam_enable_driver_camera_changed");
        filter.addAction("action_driver_language_added");
        filter.addAction("action_driver_language_removed");
        localBroadcaster.registerReceiver(this, filter);
    }

    /**
     * Looks the broadcaster up with appContext rather than the context given at registration.
     */
    private void unregisterReceiver() {
        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(appContext);
        localBroadcaster.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defers the work to the handler so that the queries and the send run in the same queue as
        // the other pushes, never alongside them.
        handler.post(() -> handleAction(context, intent));
    }

    public final void updateDriver() {
        UpdateDriver.Request req = new UpdateDriver.Request();
        // Driver id and name come straight from preferences on every call, with no comparison
        // against what was sent before.
        req.driverId = PrefsStore.getDriverId(appContext);
        req.driverName = PrefsStore.getDriverName(appContext);
        UpdateDriver.Response res = (UpdateDriver.Response) apiClient.sendMessage("updateDriver",
                req, apiClient.callback);
    }

    public final void updateDriverLanguage() {
        // Cameras reporting an older API version get no language message at all, and the database
        // is not queried for them.
        if (apiClient.cameraApiVersion < SmartCamServerAndClient.MINIMUM_API_VERSION_FOR_DRIVER_LANGUAGE_SUPPORT) {
            return;
        }

        UpdateDriverLanguage.Request req = new UpdateDriverLanguage.Request();
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(appContext);
        // Reads every row, including those flagged deleted, which are sent with the flag set and,
        // unlike access points, are never removed here.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM driver_language_code", 0);
        dao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        ArrayList<DriverLanguageCode> languageCodes;
        try {
            // A missing column throws here, and the finally block still closes the cursor and
            // releases the query.
            int fleetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fleet_id");
            int driverIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "driver_id");
            int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language_code");
            int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            int updatedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "driver_language_updated_timestamp");
            languageCodes = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                DriverLanguageCode code = new DriverLanguageCode();
                code.fleetId = cursor.getString(fleetIdIndex);
                code.driverId = cursor.getString(driverIdIndex);
                code.languageCode = cursor.getString(languageCodeIndex);
                // The flag is stored as an integer: 0 gives false and any other value gives true.
                code.deleted = cursor.getInt(deletedIndex) != 0;
                code.driverLanguageUpdatedTimestamp = cursor.getLong(updatedTimestampIndex);
                languageCodes.add(code);
            }
        } finally {
            // Closing the cursor and releasing the query return them to Room; skipping either
            // would leak them on every push.
            cursor.close();
            query.release();
        }
        req.driverLanguageCode = languageCodes;
        UpdateDriverLanguage.Response res = (UpdateDriverLanguage.Response) apiClient.sendMessage("updateDriverLanguage",
                req, apiClient.callback);
    }

    public final void updateDeviceConfiguration() {
        UpdateDeviceConfiguration2.Request req = new UpdateDeviceConfiguration2.Request();
        Context context = configBuilder.context;
        // The contains check lets an unset volume go out as null rather than a default: no stored
        // key gives null, while a stored 7 gives 7.
        req.volume = !PrefsStore.contains(context, "smartcam_volume2") ? null
                : Integer.valueOf(PrefsStore.getInt(context, "smartcam_volume2"));
        req.irLEDConfig = PrefsStore.getStringOrDefault(configBuilder.context, "smartcam_IRLEDConfig2", null);

        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(configBuilder.context);
        // Deleted rows are sent as well, so the camera receives the deletion flag alongside the
        // live entries.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM wifi_access_points", 0);
        dao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        ArrayList<WIFIAccessPoint> accessPoints;
        try {
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int netIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "net_id");
            int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            accessPoints = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                WIFIAccessPoint accessPoint = new WIFIAccessPoint();
                accessPoint.SSID = cursor.getString(ssidIndex);
                accessPoint.password = cursor.getString(passwordIndex);
                accessPoint.timestamp = cursor.getLong(timestampIndex);
                accessPoint.netId = cursor.getInt(netIdIndex);
                accessPoint.setDeleted(cursor.getInt(deletedIndex) != 0);
                accessPoints.add(accessPoint);
            }
        } finally {
            cursor.close();
            query.release();
        }
        req.accessPoints = accessPoints;

        // The getBooleanOrNull reads leave each flag null when its key was never stored, so an
        // unset option is told apart from an explicit false.
        req.disableTransferThroughCompanion = PrefsStore.getBooleanOrNull(configBuilder.context,
                "smartcam_disableTransferThroughCompanion");
        req.enableLongExposure = PrefsStore.getBooleanOrNull(configBuilder.context, "smartcam_enableLongExposure2");
        // Unlike the flags, a missing expiry is sent as 0 rather than null.
        req.expiryDays = PrefsStore.getIntOrDefault(configBuilder.context, "data_expiry_days", 0);

        // Stored JSON that fails to parse is sent as null
        String ledJson = PrefsStore.getInstance(configBuilder.context).prefs
                .getString("smartcam_notificationLEDConfiguration", null);
        EmptyJsonModel ledConfiguration;
        if (ledJson != null) {
            try {
                // The stored string is parsed with the shared Jackson mapper; an absent key and
                // unparseable text both lead to null.
                ledConfiguration = DeviceUtils.jsonMapper.readValue(ledJson, EmptyJsonModel.class);
            } catch (IOException e) {
                ledConfiguration = null;
            }
        } else {
            ledConfiguration = null;
        }
        req.notificationLEDConfiguration = ledConfiguration;

        String tripParamsJson = PrefsStore.getInstance(configBuilder.context).prefs
                .getString("smartcam_autoTripStartParameters", null);
        TripStartParametersBuilder tripStartParameters;
        if (tripParamsJson != null) {
            try {
                // The trip-start parameters follow the same pattern: no stored JSON or a parse
                // failure gives a null field.
                tripStartParameters = DeviceUtils.jsonMapper.readValue(tripParamsJson, TripStartParametersBuilder.class);
            } catch (IOException e) {
                tripStartParameters = null;
            }
        } else {
            tripStartParameters = null;
        }
        req.autoTripStartParameters = tripStartParameters;

        req.persistDriver = PrefsStore.getBooleanOrNull(configBuilder.context, "smartcam_persistDriver2");
        req.lowTransferSpeeds = PrefsStore.getBooleanOrNull(configBuilder.context, "low_transfer_speeds");
        req.enableDriverCamera = PrefsStore.getBooleanOrNull(configBuilder.context, "smartcam_enableDriverCamera");

        // Deleted SSIDs are collected before the send so that the local purge afterwards covers
        // exactly what the camera was told; rows A (deleted) and B (live) give [A].
        List<String> deletedSSIDs = null;
        if (req.accessPoints != null) {
            deletedSSIDs = new ArrayList<>();
            for (WIFIAccessPoint accessPoint : req.accessPoints) {
                if (accessPoint.isDeleted()) {
                    deletedSSIDs.add(accessPoint.getSSID());
                }
            }
        }
        UpdateDeviceConfiguration2.Response res = (UpdateDeviceConfiguration2.Response) apiClient.sendMessage("updateDeviceConfiguration2",
                req, apiClient.callback);
        // Requires a non-null response whose value is true; on any other outcome the deleted rows
        // are kept and sent again on the next push.
        if (res != null && res.value && deletedSSIDs != null) {
            // Access points marked deleted are removed once the device has accepted the configuration
            DallaDexDao_Impl deleteDao = (DallaDexDao_Impl) AppDatabase.getDao(appContext);
            deleteDao.database.assertNotSuspendingTransaction();
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("delete from wifi_access_points where ssid IN (");
            // The placeholder count follows the list size: two SSIDs give "delete from
            // wifi_access_points where ssid IN (?,?) AND deleted = 1".
            StringUtil.appendPlaceholders(builder, deletedSSIDs.size());
            // The deleted = 1 condition keeps a live row that shares an SSID with a deleted one.
            String sql = builder.append(") AND deleted = 1").toString();
            SupportSQLiteStatement statement = deleteDao.database.compileStatement(sql);
            // SQLite bind positions start at 1, matching the first placeholder.
            int argIndex = 1;
            for (String ssid : deletedSSIDs) {
                if (ssid == null) {
                    // A null SSID is bound as NULL, and ssid IN (NULL) never matches, so such a
                    // row is not removed.
                    statement.bindNull(argIndex);
                } else {
                    statement.bindString(argIndex, ssid);
                }
                argIndex++;
            }
            // The delete commits only if setTransactionSuccessful is reached; an exception skips
            // it, and endTransaction then rolls back.
            deleteDao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                deleteDao.database.setTransactionSuccessful();
            } finally {
                deleteDao.database.endTransaction();
                try {
                    // The statement is closed only after the transaction has ended.
                    statement.close();
                } catch (IOException e) {
                    // A failure to close the statement does not affect the committed delete.
                }
            }
        }
    }

    public final void syncData() {
        SyncData2.Request req = new SyncData2.Request();
        // Driver, fleet and sync type are always sent; the type defaults to
        // "sync_events_and_files" when unset.
        req.enabled = PrefsStore.getBooleanPref(appContext, "smartcam_syncData");
        req.driverId = PrefsStore.getStringOrDefault(appContext, "smartcam_syncData_driverId", null);
        req.fleetId = PrefsStore.getStringOrDefault(appContext, "smartcam_syncData_fleetId", null);
        req.syncType = PrefsStore.getStringOrDefault(appContext, "smartcam_syncData_type",
                "sync_events_and_files");
        // The event and file lists are built only when sync is on; when it is off, the request is
        // still sent but without them.
        if (req.enabled) {
            // The camera's server address is the device_id filter. If it is null, the bound NULL
            // makes device_id = NULL match nothing, so both lists come back empty.
            String deviceId = apiClient.serverAddress;
            DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(appContext);
            // Only events already attached to a trip are listed.
            RoomSQLiteQuery eventQuery = RoomSQLiteQuery.acquire("SELECT event_id FROM events WHERE trip_id IS NOT NULL AND device_id = ?",
                    1);
            if (deviceId == null) {
                eventQuery.bindNull(1);
            } else {
                eventQuery.bindString(1, deviceId);
            }
            dao.database.assertNotSuspendingTransaction();
            Cursor eventCursor = DBUtil.query(dao.database, eventQuery, false, null);
            ArrayList<String> syncedEventIds;
            try {
                syncedEventIds = new ArrayList<>(eventCursor.getCount());
                while (eventCursor.moveToNext()) {
                    // Index 0 is used because the query selects a single column.
                    syncedEventIds.add(eventCursor.getString(0));
                }
            } finally {
                eventCursor.close();
                eventQuery.release();
            }
            req.syncedEventList = syncedEventIds;

            String fileDeviceId = apiClient.serverAddress;
            DallaDexDao_Impl fileDao = (DallaDexDao_Impl) AppDatabase.getDao(appContext);
            // Aliasing id as file_id is what lets getColumnIndexOrThrow find it below.
            RoomSQLiteQuery fileQuery = RoomSQLiteQuery.acquire("SELECT id as file_id, upload_status_timestamp  FROM lm_file_info WHERE device_id = ?",
                    1);
            if (fileDeviceId == null) {
                fileQuery.bindNull(1);
            } else {
                fileQuery.bindString(1, fileDeviceId);
            }
            fileDao.database.assertNotSuspendingTransaction();
            Cursor fileCursor = DBUtil.query(fileDao.database, fileQuery, false, null);
            ArrayList<ClientFile> clientFiles;
            try {
                int fileIdIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "file_id");
                int uploadStatusTimestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload_status_timestamp");
                clientFiles = new ArrayList<>(fileCursor.getCount());
                while (fileCursor.moveToNext()) {
                    ClientFile file = new ClientFile();
                    // isNull is checked first so that a NULL column stays null in ClientFile
                    // instead of being read as a number.
                    if (fileCursor.isNull(fileIdIndex)) {
                        file.fileId = null;
                    } else {
                        file.fileId = fileCursor.getLong(fileIdIndex);
                    }
                    if (fileCursor.isNull(uploadStatusTimestampIndex)) {
                        file.uploadStatusTimestamp = null;
                    } else {
                        file.uploadStatusTimestamp = fileCursor.getLong(uploadStatusTimestampIndex);
                    }
                    clientFiles.add(file);
                }
            } finally {
                fileCursor.close();
                fileQuery.release();
            }
            req.clientFiles = clientFiles;
        }
        SyncData2.Response res = (SyncData2.Response) apiClient.sendMessage("syncData2",
                req, apiClient.callback);
    }

    private void handleAction(Context context, Intent intent) {
        // The null check must come before the switch, since switching on a null String throws; the
        // stopped check drops actions still queued when stop() was called.
        if (stopped || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case "action_driver_details_changed":
                updateDriver();
                break;
            case "action_driver_language_added":
            case "action_driver_language_removed":
                updateDriverLanguage();
                break;
            case "action_smartcam_sync_data_changed":
                syncData();
                break;
            // Every other registered action, such as "action_smartcam_volume_changed", triggers a
            // full device-configuration push rather than one for a single field.
            default:
                updateDeviceConfiguration();
        }
    }

    public void stop() {
        // The flag takes effect at once, but unregistration is queued behind the tasks already
        // posted. Broadcasts arriving in between are still posted and then dropped by
        // handleAction.
        stopped = true;
        handler.post(this::unregisterReceiver);
    }

    /**
     * Calls the private method directly on the caller's thread, bypassing the handler queue.
     */
    public static void registerReceiverFor(SmartCamReceiver receiver, Context context) {
        receiver.registerReceiver(context);
    }

    /**
     * Unregisters immediately on the calling thread, without setting stopped.
     */
    public static void unregisterReceiverFor(SmartCamReceiver receiver) {
        receiver.unregisterReceiver();
    }

    /**
     * Runs the action synchronously on the caller's thread; it still respects the stopped flag and
     * the null-action check.
     */
    public static void handleActionFor(SmartCamReceiver receiver, Context context, Intent intent) {
        receiver.handleAction(context, intent);
    }
}
