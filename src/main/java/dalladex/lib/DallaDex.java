/*
 * Sets up a single process-wide DallaDex instance and, through closeUnfinishedStates, repairs
 * state left over by an earlier run of the process. The constructor guards creation with a static
 * lock and flag, wires up logging, handler monitoring, the crash handler and the DVR receiver, and
 * keeps the context that getContext returns. closeUnfinishedStates works directly on the Room DAO
 * implementations. It finishes this device's open trips and queues them for upload, compresses
 * pending route files and empties the uncompressed route folder, then recovers DVR requests and
 * records a one-time media codec probe. The static fields hold callbacks shared across the whole
 * process.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class DallaDex {
    /**
     * Stored as given rather than swapped for the application context; getContext and every
     * database, file and preference call in closeUnfinishedStates use it.
     */
    public final Context context;
    /**
     * Service class supplied at construction; any subclass of LMService is accepted.
     */
    public final Class<? extends LMService> serviceClass;
    /**
     * May be null; cancelPendingTask checks it before use.
     */
    public PendingTaskManager pendingTask;
    /** Told when the RideCam monitor changes, or ends (null). */
    public MonitorListener monitorListener;

    /**
     * Single-method interface, so a lambda or method reference can implement it.
     */
    public interface MonitorListener {
        void onMonitorChanged(@Nullable RideMonitor monitor);
    }
    /**
     * Static, like notificationProvider below, so one value is shared by the whole process rather
     * than held per instance.
     */
    public static EventCallback serviceHandler;
    public static NotificationProvider notificationProvider;
    /**
     * Anonymous subclass that overrides nothing, so it has only NetworkUtils2.NetworkMarker's
     * default behaviour; being static, it is created when the class loads.
     */
    public static NetworkUtils2.NetworkMarker listener = new NetworkUtils2.NetworkMarker() {
    };

    /**
     * Guards the one-instance check in the constructor; it is static, so it covers every caller in
     * the process.
     */
    public static final Object lock = new Object();
    /**
     * Set to true by the first construction and not reset in this class, so any later construction
     * throws.
     */
    public static boolean initialized;

    /**
     * Only the first call succeeds. The flag is set before any other step, so if a later step
     * throws, the flag stays true and every further call still fails. All steps run under the
     * lock, so two threads can't both pass the check.
     */
    public DallaDex(@NonNull Context context, Class<? extends LMService> serviceClass, @Nullable String config) {
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
            } else {
                throw new RuntimeException("Internal error can only initialize DallaDex instance once");
            }

            // Reading the field loads LogHandler before the first log line is written
            HandlerThread loggerThread = LogHandler.loggerThread;

            // Uses the constructor argument, because this.context has not been assigned yet at
            // this point.
            LMLogger.getInstance(context).logDebug("DallaDex",
                    "DallaDex", "Initializing DallaDex " + new DeviceInfo2(context));

            this.context = context;
            this.serviceClass = serviceClass;
            HandlerMonitor.startMonitoring(context, MainHandler.getHandler());
            CrashHandler.install(context, null);
            // Runs last, after both final fields are set, so the receiver is handed an instance
            // whose context and service class are already filled in.
            DvrReceiver.register(this);
        }
    }

    /**
     * Triggers upload
     */
    public void cancelPendingTask() {
        // With no pending task assigned, the call does nothing.
        if (pendingTask != null) {
            pendingTask.triggerFileUpload();
        }
    }

    @SneakyThrows
    public void closeUnfinishedStates() {
        TripDao tripDAO = AppDatabase.getTripDAO(context);
        String deviceId = DeviceUtils.getImei(context);
        // The cast exposes the implementation's database and its prepared finish statement; it
        // throws ClassCastException if the DAO is any other implementation.
        TripDaoImpl tripDAOImpl = (TripDaoImpl) tripDAO;
        // Pooled query with one argument; it must be released after use, which the finally block
        // below does.
        RoomSQLiteQuery tripQuery = RoomSQLiteQuery.acquire("select trip_id from trip where finished = 0 and device_id = ?",
                1);
        // A null device ID binds NULL, and in SQL device_id = NULL is never true, so in that case
        // no trips are found and none are finished.
        if (deviceId == null) {
            tripQuery.bindNull(1);
        } else {
            tripQuery.bindString(1, deviceId);
        }
        tripDAOImpl.database.assertNotSuspendingTransaction();
        Cursor tripCursor = DBUtil.query(tripDAOImpl.database, tripQuery, false, null);
        List<String> unfinishedTripIds;
        try {
            // getCount presizes the list. Closing the cursor and releasing the query in finally
            // frees both even when a read throws.
            unfinishedTripIds = new ArrayList<>(tripCursor.getCount());
            while (tripCursor.moveToNext()) {
                unfinishedTripIds.add(tripCursor.getString(0));
            }
        } finally {
            tripCursor.close();
            tripQuery.release();
        }
        // All trip IDs are collected and the cursor closed before any update starts, so no cursor
        // stays open while the writes run.
        for (String tripId : unfinishedTripIds) {
            tripDAOImpl.database.assertNotSuspendingTransaction();
            // The shared statement is acquired for each trip and released in the finally below, so
            // it returns for reuse even when the update fails.
            SupportSQLiteStatement statement = tripDAOImpl.finishTripWithEventCountStatement.acquire();
            if (tripId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, tripId);
            }
            // The same trip ID fills both parameters of the finish statement; a null ID binds NULL
            // to both.
            if (tripId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, tripId);
            }
            // Each trip is updated in its own transaction, so a failure leaves earlier trips
            // committed; markForUpload runs only after that trip's update committed.
            tripDAOImpl.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                tripDAOImpl.database.setTransactionSuccessful();
            } finally {
                tripDAOImpl.database.endTransaction();
                tripDAOImpl.finishTripWithEventCountStatement.release(statement);
            }
            tripDAO.markForUpload(tripId);
        }

        // Same cast pattern as for trips: a FileDao of any other implementation throws
        // ClassCastException.
        FileDaoImpl fileDao = (FileDaoImpl) AppDatabase.getFileDao(context);
        // Selects route files (category pathInfo) that are still linked to a trip and are neither
        // marked ready nor dropped. The query takes no arguments.
        RoomSQLiteQuery routeFileQuery = RoomSQLiteQuery.acquire("select * from lm_file_info where trip_id is not null and  category = 'pathInfo' and dropped = 0 and ready = 0",
                0);
        fileDao.database.assertNotSuspendingTransaction();
        Cursor fileCursor = DBUtil.query(fileDao.database, routeFileQuery, false, null);
        List<LMFileInfo> unfinishedRouteFiles;
        try {
            // Column positions are looked up by name once, before the loop, because select * gives
            // no fixed column order. getColumnIndexOrThrow throws IllegalArgumentException if a
            // named column is absent.
            int idIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "file_name");
            int s3FileNameIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "s3_file_name");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "file_path");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "device_id");
            int uploadIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload");
            int readyIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "ready");
            int uploadedIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "uploaded");
            int droppedIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "dropped");
            int deletedIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "deleted");
            int allowOnlyDirectUploadIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "allow_only_direct_upload");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "timestamp");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "content_type");
            int categoryIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "category");
            int regionIdIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "region_id");
            int tripIdIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "trip_id");
            int mediaCategoryIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "media_category");
            int targetEventIndexIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "target_event_index");
            int targetEventKeyIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "target_event_key");
            int sourceTypeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "source_type");
            int fileIndexIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "file_index");
            int uploadStatusIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload_status");
            int uploadStatusReasonIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload_status_reason");
            int uploadStatusMessageIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload_status_message");
            int uploadStatusTimestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "upload_status_timestamp");
            int lastUpdatedUploadStatusTimestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor,
                    "last_updated_upload_status_timestamp");
            int uploadedTimestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "uploaded_timestamp");
            int firstUploadAttemptTimestampIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "first_upload_attempt_timestamp");
            int attemptCountIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "attempt_count");
            int uploadFromSmartCamAttemptCountIndex = CursorUtil.getColumnIndexOrThrow(fileCursor,
                    "upload_from_smartcam_attempt_count");
            int networkTypeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "network_type");
            int signalStrengthIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "signal_strength");
            int networkSubTypeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "network_sub_type");
            int metadataIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "metadata");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "file_size");
            int timeTakenForUploadIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "time_taken_for_upload");
            int totalDataUploadedSizeIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "total_data_uploaded_size");
            int totalTimeTakenForUploadIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "total_time_taken_for_upload");
            int networkUsageTagIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "network_usage_tag");
            int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(fileCursor, "notification_id");
            unfinishedRouteFiles = new ArrayList<>(fileCursor.getCount());
            while (fileCursor.moveToNext()) {
                LMFileInfo info = new LMFileInfo();
                info.id = fileCursor.getLong(idIndex);
                info.fileName = fileCursor.getString(fileNameIndex);
                info.s3FileName = fileCursor.getString(s3FileNameIndex);
                info.filePath = fileCursor.getString(filePathIndex);
                info.deviceId = fileCursor.getString(deviceIdIndex);
                // Boolean columns are stored as integers and any nonzero value reads as true, so 1
                // gives true and 0 gives false.
                info.upload = fileCursor.getInt(uploadIndex) != 0;
                info.ready = fileCursor.getInt(readyIndex) != 0;
                info.uploaded = fileCursor.getInt(uploadedIndex) != 0;
                info.dropped = fileCursor.getInt(droppedIndex) != 0;
                info.deleted = fileCursor.getInt(deletedIndex) != 0;
                info.allowOnlyDirectUpload = fileCursor.getInt(allowOnlyDirectUploadIndex) != 0;
                info.timestamp = fileCursor.getLong(timestampIndex);
                info.contentType = fileCursor.getString(contentTypeIndex);
                info.category = fileCursor.getString(categoryIndex);
                info.regionId = fileCursor.getInt(regionIdIndex);
                info.tripId = fileCursor.getString(tripIdIndex);
                info.mediaCategory = fileCursor.getInt(mediaCategoryIndex);
                // Nullable columns are tested with isNull first, so a NULL stays null in the boxed
                // field instead of reading back as 0.
                if (fileCursor.isNull(targetEventIndexIndex)) {
                    info.targetEventIndex = null;
                } else {
                    info.targetEventIndex = fileCursor.getInt(targetEventIndexIndex);
                }
                info.targetEventKey = fileCursor.getString(targetEventKeyIndex);
                info.sourceType = fileCursor.getString(sourceTypeIndex);
                info.fileIndex = fileCursor.getInt(fileIndexIndex);
                info.uploadStatus = fileCursor.getString(uploadStatusIndex);
                info.uploadStatusReason = fileCursor.getString(uploadStatusReasonIndex);
                info.uploadStatusMessage = fileCursor.getString(uploadStatusMessageIndex);
                if (fileCursor.isNull(uploadStatusTimestampIndex)) {
                    info.uploadStatusTimestamp = null;
                } else {
                    info.uploadStatusTimestamp = fileCursor.getLong(uploadStatusTimestampIndex);
                }
                if (fileCursor.isNull(lastUpdatedUploadStatusTimestampIndex)) {
                    info.lastUpdatedUploadStatusTimestamp = null;
                } else {
                    info.lastUpdatedUploadStatusTimestamp = fileCursor.getLong(lastUpdatedUploadStatusTimestampIndex);
                }
                if (fileCursor.isNull(uploadedTimestampIndex)) {
                    info.uploadedTimestamp = null;
                } else {
                    info.uploadedTimestamp = fileCursor.getLong(uploadedTimestampIndex);
                }
                if (fileCursor.isNull(firstUploadAttemptTimestampIndex)) {
                    info.firstUploadAttemptTimestamp = null;
                } else {
                    info.firstUploadAttemptTimestamp = fileCursor.getLong(firstUploadAttemptTimestampIndex);
                }
                if (fileCursor.isNull(attemptCountIndex)) {
                    info.attemptCount = null;
                } else {
                    info.attemptCount = fileCursor.getInt(attemptCountIndex);
                }
                info.uploadFromSmartCamAttemptCount = fileCursor.getInt(uploadFromSmartCamAttemptCountIndex);
                info.networkType = fileCursor.getString(networkTypeIndex);
                if (fileCursor.isNull(signalStrengthIndex)) {
                    info.signalStrength = null;
                } else {
                    info.signalStrength = fileCursor.getInt(signalStrengthIndex);
                }
                info.networkSubType = fileCursor.getString(networkSubTypeIndex);
                info.metadata = fileCursor.getString(metadataIndex);
                info.fileSize = fileCursor.getLong(fileSizeIndex);
                info.timeTakenForUpload = fileCursor.getLong(timeTakenForUploadIndex);
                info.totalDataUploadedSize = fileCursor.getLong(totalDataUploadedSizeIndex);
                info.totalTimeTakenForUpload = fileCursor.getLong(totalTimeTakenForUploadIndex);
                info.networkUsageTag = fileCursor.getInt(networkUsageTagIndex);
                info.notificationId = fileCursor.getString(notificationIdIndex);
                unfinishedRouteFiles.add(info);
            }
        } finally {
            fileCursor.close();
            routeFileQuery.release();
        }
        // More than one match is logged as an error, but every match is still processed by the
        // loop below.
        if (unfinishedRouteFiles.size() > 1) {
            LMLogger.getInstance(context)
                    .logError("LastProcessUnFinishedStatesHandler", "closeUnfinishedRouteFiles",
                            "Found more than 1 unfinished route file!!!!!", 2, null);
        }
        for (LMFileInfo info : unfinishedRouteFiles) {
            LMLogger.getInstance(context)
                    .logError("LastProcessUnFinishedStatesHandler", "closeUnfinishedRouteFiles",
                            "Found unfinished route files " + info.fileName, 2, null);
            // Each file is found by name inside the uncompressed route directory and passed with
            // the file DAO to compressAndTagRouteFile.
            RouteFileWriterUtil.compressAndTagRouteFile(context,
                    new File(RouteFileWriterUtil.getUncompressedRouteDir(context) + File.separator + info.fileName),
                    AppDatabase.getFileDao(context), null);
        }
        // listFiles returns null when the directory doesn't exist or can't be read, and the null
        // check treats that like an empty folder. Any file still present after the compression
        // step is logged, then deleted.
        File[] files = new File(RouteFileWriterUtil.getUncompressedRouteDir(context)).listFiles();
        if (files != null && files.length > 0) {
            LMLogger.getInstance(context)
                    .logError("LastProcessUnFinishedStatesHandler", "closeUnfinishedRouteFiles",
                            "FATAL! uncompressed route files exist after running closeUnfinishedRouteFiles", 2, null);
            for (File file : files) {
                file.delete();
            }
        }

        // Reached only if every earlier step finished without throwing.
        DvrRequestRecovery.recoverStuckDvrRequests(this.context);
        // The _set key makes the probe run only once. After the first pass both keys are stored,
        // and later calls skip this block until the preferences are cleared.
        if (!PrefsStore.getBooleanPref(this.context, "media_codec_capable_set")) {
            boolean canDecode;
            // Any exception from the probe counts as not capable, so a failing probe still stores
            // false and sets the flag, and the probe is not tried again.
            try {
                canDecode = DeviceUtils.canHaveMultipleCodecs(this.context);
            } catch (Exception e) {
                e.printStackTrace();
                canDecode = false;
            }
            PrefsStore.putBoolean(this.context, "media_codec_capable", canDecode);
            PrefsStore.putBoolean(this.context, "media_codec_capable_set", true);
        }
    }

    public Context getContext() {
        return context;
    }
}
