/*
 * Reads trips, trip events, trip details and GPS routes from the app's Room database and from
 * files on disk, and returns the results through Consumer callbacks instead of return values. The
 * public get methods post private load methods onto one background HandlerThread owned by the
 * shared instance, so those loads run one at a time in the order they were posted; getTripRoute
 * instead posts a DispatchTask to AsyncHandlers. Each load binds a RoomSQLiteQuery against the
 * concrete generated DAO, maps cursor rows into model objects, and closes the cursor and releases
 * the query in a finally block. Trip lists and trip details are posted back to
 * DeviceUtils.mainHandler, while event lists go to the callback on the background thread itself.
 * The static violation name set feeds both the violation event list query and the violation count
 * in trip details.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Normally obtained through getInstance; constructing it directly starts another HandlerThread.
 * The fields are public and mutable, so replacing the handler or a DAO changes where later loads
 * run and what they read.
 */
class TripStorageManager {
    /**
     * Used only by parseTripEvents, which turns a JSON array of event objects into TripEvent
     * instances.
     */
    public ObjectMapper objectMapper;
    /**
     * The application context when created through getInstance; loadTripsForDriver reads the fleet
     * and driver ids from PrefsStore with it, and the event loads use it to look up their DAO.
     */
    public Context context;
    /**
     * Bound to the looper of the thread started in the constructor. Every get method except
     * getTripRoute posts its load here, so those loads never overlap and run in posting order.
     */
    public Handler handler;
    /**
     * Must be a TripDaoImpl: loadTripsForDriver and loadTripDetails cast it to reach its database
     * for hand-built queries, and any other implementation fails with ClassCastException.
     */
    public TripDao tripDao;
    /**
     * Used for the violation count and the trip attribute lookups in loadTripDetails and
     * loadLocation, where it is cast to DallaDexDao_Impl; the event list loads fetch their DAO
     * from AppDatabase instead.
     */
    public DallaDexDao eventDao;

    /**
     * Null until the first getInstance call, then set once under the class lock and kept for the
     * life of the process.
     */
    public static TripStorageManager instance;

    /** Names of events that count as violations, queried verbatim. */
    public static final HashSet<String> violationEventNames = new HashSet<>();
    static {
        // The eleven distinct names become the IN (...) list of both violation queries: 11
        // placeholders plus one for trip_id, so 12 bind arguments. A name added here widens the
        // violation list and the violation count without any change to the SQL.
        violationEventNames.add("Traffic-STOP-Sign-Violated");
        violationEventNames.add("Traffic-Speed-Violated") ;
        violationEventNames.add("MaxSpeedExceeded");
        violationEventNames.add("Lane-Drift-Found");
        violationEventNames.add("Lane-Departure-Found");
        violationEventNames.add("Tail-Gating-Detected");
        violationEventNames.add("Cornering");
        violationEventNames.add("Harsh-Braking") ;
        violationEventNames.add("Harsh-Acceleration");
        violationEventNames.add("Anomaly");
        violationEventNames.add("Custom-Triggered");
    }

    /**
     * Creates the background thread and looks up the DAOs eagerly, so later get calls only post
     * work.
     */
    public TripStorageManager(Context context) {
        this.context = context;
        objectMapper = new ObjectMapper();
        HandlerThread handlerThread = NamedThreadFactory.getInstance().newHandlerThread("TripStorageManager");
        // start() has to come before getLooper(): HandlerThread.getLooper returns null for a
        // thread that has not been started, and the Handler below needs a real looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Both DAO lookups receive the context passed in, which is the application context when
        // the call comes through getInstance.
        tripDao = AppDatabase.getTripDAO(context);
        eventDao = AppDatabase.getDao(context);
        AppDatabase.getFileDao(context);
    }

    /**
     * Synchronizing on the class prevents two instances from being created by racing callers. Only
     * the first caller's context is used; later context arguments are ignored. The application
     * context is stored rather than the caller's, so the long-lived singleton does not hold on to
     * an Activity or another short-lived context.
     */
    public static synchronized TripStorageManager getInstance(Context context) {
        if (null == instance) {
            instance = new TripStorageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both arguments are checked on the calling thread before anything is posted, so bad input is
     * reported to the caller and not inside the task. The work runs on the AsyncHandlers handler,
     * not on this manager's handler, so it does not wait behind queued trip or event loads.
     */
    public void getTripRoute(Context context, String tripId, Consumer<JSONArray> onResult) {
        DeviceUtils.checkNotNull(context, "context cannot be null");
        DeviceUtils.requireNonEmpty(tripId, "tripId is null or empty");
        DispatchTask task = new DispatchTask(onResult, tripId, context, 2);
        // The post happens while holding the AsyncHandlers class monitor, the same lock any other
        // code synchronizing on AsyncHandlers.class takes.
        synchronized (AsyncHandlers.class) {
            AsyncHandlers.getAsyncHandler().post(task);
        }
    }

    /**
     * Builds a trip's route by decoding every ready "pathInfo" file of the trip into one
     * JSONArray, oldest file first, and hands that array to onResult on whatever thread calls this
     * method. It does blocking database and file reads. A file that cannot be opened or decoded is
     * logged and skipped, so the route can have gaps but the callback still runs; with no matching
     * rows onResult receives an empty array.
     */
    public static void collectPathInfoFiles(Consumer<JSONArray> onResult, String tripId, Context context) {
        ArrayList<LMFileInfo> fileInfos;
        // One decoder instance and one route array serve all files: the same array is passed to
        // every decode call and is what onResult finally receives.
        GpsDecoder gpsDecoder = new GpsDecoder();
        JSONArray route = new JSONArray();
        // Being static, this method has no access to eventDao, so it fetches the DAO from
        // AppDatabase and casts it to DallaDexDao_Impl to reach its database.
        DallaDexDao dao = AppDatabase.getDao(context);
        String category = "pathInfo";
        DallaDexDao_Impl impl = (DallaDexDao_Impl) dao;
        Objects.requireNonNull(impl);
        // Only rows with ready = 1 are read, ordered by timestamp ascending, so files are decoded
        // oldest first and rows not marked ready are left out entirely.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM lm_file_info WHERE trip_id = ? AND category = ? AND ready = 1 ORDER BY timestamp ASC", 2);
        // A null tripId binds SQL NULL, and trip_id = NULL matches no row, so the result is an
        // empty route and not an error.
        if (tripId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tripId);
        }
        // The category is fixed to "pathInfo", so files of other categories for the same trip are
        // never decoded here.
        acquire.bindString(2, category);
        // Room's check that this query is not issued from inside a suspending transaction on the
        // current thread.
        impl.database.assertNotSuspendingTransaction();
        // maybeCopy is false and no cancellation signal is passed, so the cursor is read as
        // returned and the query cannot be cancelled.
        Cursor query = DBUtil.query(impl.database, acquire, false, null);
        try {
            // Each column position is looked up by name once, before the row loop.
            // getColumnIndexOrThrow throws IllegalArgumentException when lm_file_info lacks a
            // column, so a schema change breaks this mapping immediately instead of silently
            // misreading fields.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "file_name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "s3_file_name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "device_id");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "upload");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "ready");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "uploaded");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "dropped");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "deleted");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "allow_only_direct_upload");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "content_type");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "category");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "region_id");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "trip_id");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "media_category");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "target_event_index");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "target_event_key");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "source_type");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "file_index");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "upload_status");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "upload_status_reason");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "upload_status_message");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "upload_status_timestamp");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "last_updated_upload_status_timestamp");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "uploaded_timestamp");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "first_upload_attempt_timestamp");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "attempt_count");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "upload_from_smartcam_attempt_count");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "network_type");
            int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "signal_strength");
            int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "network_sub_type");
            int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "metadata");
            int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "time_taken_for_upload");
            int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "total_data_uploaded_size");
            int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "total_time_taken_for_upload");
            int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "network_usage_tag");
            int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "notification_id");
            // Presized to the row count; rows are appended in cursor order, which keeps the
            // ascending timestamp order from the query.
            fileInfos = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                LMFileInfo fileInfo = new LMFileInfo();
                fileInfo.id = query.getLong(columnIndexOrThrow);
                fileInfo.fileName = query.getString(columnIndexOrThrow2);
                fileInfo.s3FileName = query.getString(columnIndexOrThrow3);
                fileInfo.filePath = query.getString(columnIndexOrThrow4);
                fileInfo.deviceId = query.getString(columnIndexOrThrow5);
                // Boolean columns are stored as integers, and any non-zero value maps to true.
                fileInfo.upload = query.getInt(columnIndexOrThrow6) != 0;
                fileInfo.ready = query.getInt(columnIndexOrThrow7) != 0;
                fileInfo.uploaded = query.getInt(columnIndexOrThrow8) != 0;
                fileInfo.dropped = query.getInt(columnIndexOrThrow9) != 0;
                fileInfo.deleted = query.getInt(columnIndexOrThrow10) != 0;
                fileInfo.allowOnlyDirectUpload = query.getInt(columnIndexOrThrow11) != 0;
                fileInfo.timestamp = query.getLong(columnIndexOrThrow12);
                fileInfo.contentType = query.getString(columnIndexOrThrow13);
                fileInfo.category = query.getString(columnIndexOrThrow14);
                fileInfo.regionId = query.getInt(columnIndexOrThrow15);
                fileInfo.tripId = query.getString(columnIndexOrThrow16);
                fileInfo.mediaCategory = query.getInt(columnIndexOrThrow17);
                // Nullable columns are tested with isNull so they become a null boxed value
                // instead of 0; the remaining numeric columns are read without that test.
                if (query.isNull(columnIndexOrThrow18)) {
                    fileInfo.targetEventIndex = null;
                } else {
                    fileInfo.targetEventIndex = query.getInt(columnIndexOrThrow18);
                }
                fileInfo.targetEventKey = query.getString(columnIndexOrThrow19);
                fileInfo.sourceType = query.getString(columnIndexOrThrow20);
                fileInfo.fileIndex = query.getInt(columnIndexOrThrow21);
                fileInfo.uploadStatus = query.getString(columnIndexOrThrow22);
                fileInfo.uploadStatusReason = query.getString(columnIndexOrThrow23);
                fileInfo.uploadStatusMessage = query.getString(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    fileInfo.uploadStatusTimestamp = null;
                } else {
                    fileInfo.uploadStatusTimestamp = query.getLong(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    fileInfo.lastUpdatedUploadStatusTimestamp = null;
                } else {
                    fileInfo.lastUpdatedUploadStatusTimestamp = query.getLong(columnIndexOrThrow26);
                }
                if (query.isNull(columnIndexOrThrow27)) {
                    fileInfo.uploadedTimestamp = null;
                } else {
                    fileInfo.uploadedTimestamp = query.getLong(columnIndexOrThrow27);
                }
                if (query.isNull(columnIndexOrThrow28)) {
                    fileInfo.firstUploadAttemptTimestamp = null;
                } else {
                    fileInfo.firstUploadAttemptTimestamp = query.getLong(columnIndexOrThrow28);
                }
                if (query.isNull(columnIndexOrThrow29)) {
                    fileInfo.attemptCount = null;
                } else {
                    fileInfo.attemptCount = query.getInt(columnIndexOrThrow29);
                }
                fileInfo.uploadFromSmartCamAttemptCount = query.getInt(columnIndexOrThrow30);
                fileInfo.networkType = query.getString(columnIndexOrThrow31);
                if (query.isNull(columnIndexOrThrow32)) {
                    fileInfo.signalStrength = null;
                } else {
                    fileInfo.signalStrength = query.getInt(columnIndexOrThrow32);
                }
                fileInfo.networkSubType = query.getString(columnIndexOrThrow33);
                fileInfo.metadata = query.getString(columnIndexOrThrow34);
                fileInfo.fileSize = query.getLong(columnIndexOrThrow35);
                fileInfo.timeTakenForUpload = query.getLong(columnIndexOrThrow36);
                fileInfo.totalDataUploadedSize = query.getLong(columnIndexOrThrow37);
                fileInfo.totalTimeTakenForUpload = query.getLong(columnIndexOrThrow38);
                fileInfo.networkUsageTag = query.getInt(columnIndexOrThrow39);
                fileInfo.notificationId = query.getString(columnIndexOrThrow40);
                fileInfos.add(fileInfo);
            }
        } finally {
            // The cursor is closed before the query is released, because release hands the
            // RoomSQLiteQuery back to Room's shared pool for reuse. Both calls run even when
            // mapping a row throws.
            query.close();
            acquire.release();
        }
        // Of the mapped fields, only filePath is used from here on; rows whose path is null are
        // passed over without an error.
        for (LMFileInfo fileInfo : fileInfos) {
            String filePath = fileInfo.filePath;
            if (filePath != null) {
                FileInputStream fileInputStream = null;
                try {
                    File file = new File(filePath);
                    // Files ending in "_v4.bin" use record format 4, all others format 3
                    byte version = file.getName().endsWith("_v4.bin") ? (byte) 4 : (byte) 3;
                    fileInputStream = new FileInputStream(file);
                    gpsDecoder.decodeGpsRecords(route, fileInputStream, (int) file.length(), version);
                } catch (IOException | DataFormatException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released whether decoding
                    // succeeds, throws a caught exception, or throws something that is not caught
                    // here.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
            }
        }
        // Called once, after all files, on the current thread. An unchecked exception thrown by a
        // decode call is not caught above, so it would propagate out of this method and this call
        // would never be made.
        onResult.accept(route);
    }

    /**
     * Loads the trips of the driver and fleet stored in PrefsStore and posts the list to the main
     * handler. The SQL keeps a trip only when it has a trip_metadata row (inner join on
     * trip_metadata.id) and at least event_count rows in events carry its trip_id. For example, a
     * trip with event_count 3 and only two stored events is left out, and it appears once three
     * are stored.
     */
    private void loadTripsForDriver(Consumer<List<Trip>> onResult) {
        TripDao tripDao = this.tripDao;
        String fleetId = PrefsStore.getFleetId(this.context);
        String driverId = PrefsStore.getDriverId(this.context);
        TripDaoImpl impl = (TripDaoImpl) tripDao;
        Objects.requireNonNull(impl);
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select trip.* from trip inner join trip_metadata    on trip.trip_id = trip_metadata.id where trip.fleet_id= ?    and trip.driver_id = ?    and trip.event_count <= (select Count(events.event_id) from events where events.trip_id = trip.trip_id)", 2);
        // A missing fleet or driver id binds NULL; because fleet_id = NULL is never true in SQL,
        // the result is then an empty list and not an error.
        if (fleetId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, fleetId);
        }
        if (driverId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, driverId);
        }
        impl.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(impl.database, acquire, false, null);
        ArrayList<Trip> trips;
        try {
            // Column positions come from trip.*; a missing column makes getColumnIndexOrThrow
            // throw before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "trip_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "request_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "update_index");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "device_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "client_device_id");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "asset_id");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "fleet_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "camera_type");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "ridecam_plus_plan");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "driver_id");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "driver_name");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "trip_distance");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "trip_start_time");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "trip_stop_time");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "dvr");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "event_count");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "edvr");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "time_lapse");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "finished");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_offset");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_id");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "version_name");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "version_id");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "source_count");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "recorder_frame_rate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "duty_type");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "metadata");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "did_start_trip_automatically");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "notification_token");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "ignition_id");
            int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "division");
            int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "ignition_trip_index");
            int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "collage_mode");
            int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "recorder_frame_rate_secondary");
            int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "dvr_resolution_id_primary");
            int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "dvr_resolution_id_secondary");
            int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "first_location_longitude");
            int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "first_location_latitude");
            int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "first_location_speed");
            int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(query, "first_location_bearing");
            int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(query, "first_location_altitude");
            int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(query, "first_location_accuracy");
            int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(query, "first_location_hasSpeed");
            int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(query, "first_location_timestamp");
            int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(query, "last_location_longitude");
            int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(query, "last_location_latitude");
            int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(query, "last_location_speed");
            int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(query, "last_location_bearing");
            int columnIndexOrThrow50 = CursorUtil.getColumnIndexOrThrow(query, "last_location_altitude");
            int columnIndexOrThrow51 = CursorUtil.getColumnIndexOrThrow(query, "last_location_accuracy");
            int columnIndexOrThrow52 = CursorUtil.getColumnIndexOrThrow(query, "last_location_hasSpeed");
            int columnIndexOrThrow53 = CursorUtil.getColumnIndexOrThrow(query, "last_location_timestamp");
            // Rows are kept in cursor order. The query has no ORDER BY, so that order is whatever
            // SQLite returns.
            trips = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The flattened first_location_* and last_location_* columns are rebuilt into two
                // LMLocation objects per row, and both are attached to the Trip.
                LMLocation firstLocation = new LMLocation();
                firstLocation.longitude = query.getDouble(columnIndexOrThrow38);
                firstLocation.latitude = query.getDouble(columnIndexOrThrow39);
                firstLocation.speed = query.getFloat(columnIndexOrThrow40);
                firstLocation.bearing = query.getFloat(columnIndexOrThrow41);
                firstLocation.altitude = query.getDouble(columnIndexOrThrow42);
                firstLocation.accuracy = query.getFloat(columnIndexOrThrow43);
                firstLocation.hasSpeed = query.getInt(columnIndexOrThrow44) != 0;
                firstLocation.timestamp = query.getLong(columnIndexOrThrow45);
                LMLocation lastLocation = new LMLocation();
                lastLocation.longitude = query.getDouble(columnIndexOrThrow46);
                lastLocation.latitude = query.getDouble(columnIndexOrThrow47);
                lastLocation.speed = query.getFloat(columnIndexOrThrow48);
                lastLocation.bearing = query.getFloat(columnIndexOrThrow49);
                lastLocation.altitude = query.getDouble(columnIndexOrThrow50);
                lastLocation.accuracy = query.getFloat(columnIndexOrThrow51);
                lastLocation.hasSpeed = query.getInt(columnIndexOrThrow52) != 0;
                lastLocation.timestamp = query.getLong(columnIndexOrThrow53);
                Trip trip = new Trip();
                trip.tripId = query.getString(columnIndexOrThrow);
                trip.requestId = query.getString(columnIndexOrThrow2);
                trip.updateIndex = query.getInt(columnIndexOrThrow3);
                trip.deviceId = query.getString(columnIndexOrThrow4);
                trip.clientDeviceId = query.getString(columnIndexOrThrow5);
                trip.assetId = query.getString(columnIndexOrThrow6);
                trip.fleetId = query.getString(columnIndexOrThrow7);
                trip.cameraType = query.getString(columnIndexOrThrow8);
                trip.ridecamPlusPlan = query.getString(columnIndexOrThrow9);
                trip.driverId = query.getString(columnIndexOrThrow10);
                trip.driverName = query.getString(columnIndexOrThrow11);
                trip.tripDistance = query.getFloat(columnIndexOrThrow12);
                trip.tripStartTime = query.getLong(columnIndexOrThrow13);
                // trip_stop_time can be NULL; the Trip then keeps null and not 0.
                if (query.isNull(columnIndexOrThrow14)) {
                    trip.tripStopTime = null;
                } else {
                    trip.tripStopTime = query.getLong(columnIndexOrThrow14);
                }
                trip.dvr = query.getInt(columnIndexOrThrow15) != 0;
                trip.eventCount = query.getInt(columnIndexOrThrow16);
                trip.edvr = query.getInt(columnIndexOrThrow17) != 0;
                trip.timeLapse = query.getInt(columnIndexOrThrow18) != 0;
                trip.finished = query.getInt(columnIndexOrThrow19) != 0;
                trip.timeZoneOffset = query.getInt(columnIndexOrThrow20);
                trip.timeZoneID = query.getString(columnIndexOrThrow21);
                trip.versionName = query.getString(columnIndexOrThrow22);
                // The version_id column fills versionCode.
                trip.versionCode = query.getInt(columnIndexOrThrow23);
                trip.sourceCount = query.getInt(columnIndexOrThrow24);
                trip.recorderFrameRate = query.getInt(columnIndexOrThrow25);
                trip.dutyType = query.getString(columnIndexOrThrow26);
                trip.packages = query.getString(columnIndexOrThrow27);
                trip.metadata = query.getString(columnIndexOrThrow28);
                trip.didStartTripAutomatically = query.getInt(columnIndexOrThrow29) != 0;
                trip.notificationToken = query.getString(columnIndexOrThrow30);
                trip.ignitionId = query.getString(columnIndexOrThrow31);
                trip.division = query.getString(columnIndexOrThrow32);
                trip.ignitionTripIndex = query.getInt(columnIndexOrThrow33);
                trip.collageMode = query.getInt(columnIndexOrThrow34);
                trip.recorderFrameRateSecondary = query.getInt(columnIndexOrThrow35);
                trip.dvrResolutionIdPrimary = query.getInt(columnIndexOrThrow36);
                trip.dvrResolutionIdSecondary = query.getInt(columnIndexOrThrow37);
                trip.firstLocation = firstLocation;
                trip.lastLocation = lastLocation;
                trips.add(trip);
            }
        } finally {
            query.close();
            acquire.release();
        }
        // The list and onResult are wrapped in a ConsumerRunnable and posted to
        // DeviceUtils.mainHandler, so delivery happens on the main handler's thread and not on
        // this manager's background thread.
        ConsumerRunnable createTripsCallback = new ConsumerRunnable(onResult, trips,0);
        DeviceUtils.mainHandler.post(createTripsCallback);
    }

    /**
     * Entry points for TripStorageTask, which runs them on this manager's handler thread.
     */
    public static void loadEventsForTripAsync(TripStorageManager manager, String tripId, Consumer onResult) {
        // Calls the private load directly and synchronously, so onResult runs on the thread that
        // calls this method, just as loadEventsForTrip does it.
        manager.loadEventsForTrip(tripId, onResult);
    }

    /**
     * Unlike the event loaders, loadTripDetails posts its result to the main handler, so onResult
     * runs on the main thread even though the database work runs on whichever thread calls this.
     */
    public static void loadTripDetailsAsync(TripStorageManager manager, String tripId, Consumer onResult) {
        manager.loadTripDetails(tripId, onResult);
    }

    /**
     * Yields the violation-only event list; onResult runs on the calling thread, as in
     * loadViolationEventValues.
     */
    public static void loadViolationEventValuesAsync(TripStorageManager manager, String tripId, Consumer onResult) {
        manager.loadViolationEventValues(tripId, onResult);
    }

    /**
     * Invokes consumer with list on the current thread. Both parameters are raw types, so nothing
     * checks that the element type matches what the consumer expects.
     */
    public static void deliverList(Consumer consumer,List list) {
        consumer.accept(list);
    }

    /**
     * Loads the values of every public event of the trip whose name is one of the violation event
     * names, in event order. Used by [getViolationEventsForTrip].
     *
     * @param onComplete invoked on the calling thread with the parsed events, or `null`
     */
    private void loadViolationEventValues(String tripId, Consumer<List<Callback.TripEvent> > onComplete) {
        // A fresh DAO lookup is made instead of using eventDao, and the result has to be a
        // DallaDexDao_Impl for the cast below to succeed.
        DallaDexDao dao = AppDatabase.getDao(context);
        // Copying the set into a list fixes one iteration order for both the placeholder count and
        // the binding loop. HashSet order itself is unspecified, which does not matter for an IN
        // list.
        List eventNames = Arrays.asList(violationEventNames.toArray(new String[0]));
        DallaDexDao_Impl impl = (DallaDexDao_Impl) dao;
        Objects.requireNonNull(impl);
        StringBuilder newStringBuilder = StringUtil.newStringBuilder();
        newStringBuilder.append("SELECT value FROM events WHERE trip_id = ");
        newStringBuilder.append("?");
        newStringBuilder.append(" AND name IN (");
        int size = eventNames.size();
        // appendPlaceholders writes size comma-separated question marks. With the 11 names the SQL
        // ends in an IN list of 11 marks, and the query takes 12 arguments: trip_id at index 1 and
        // the names at 2 through 12.
        StringUtil.appendPlaceholders(newStringBuilder, size);
        newStringBuilder.append(") AND is_public = 1 ORDER BY event_index ASC");
        // The argument count has to match the placeholders written above; binding an index past
        // this count fails.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 1);
        if (tripId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tripId);
        }
        // Bind indexes are 1-based and index 1 already holds trip_id, so the names start at 2.
        int i = 2;
        Iterator it = eventNames.iterator();
        while (it.hasNext()) {
            String eventName = (String) it.next();
            if (eventName == null) {
                acquire.bindNull(i);
            } else {
                acquire.bindString(i, eventName);
            }
            i += 1;
        }
        impl.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(impl.database, acquire, false, null);
        String[] values;
        try {
            // The array is sized from getCount, and the single selected column, value, is read at
            // position 0.
            values = new String[query.getCount()];
            int index = 0;
            while (query.moveToNext()) {
                values[index] = query.getString(0);
                index += 1;
            }
        } finally {
            query.close();
            acquire.release();
        }
        // Parsing and delivery happen on the current thread. When this is reached through
        // getViolationEventsForTrip, that is this manager's handler thread, so callers that update
        // views have to switch threads themselves.
        onComplete.accept(parseTripEvents(values));
    }

    /**
     * Returns immediately. The query runs on this manager's handler thread and onResult is invoked
     * on that same thread, with null when the trip has no public event whose value parses as a
     * JSON object.
     */
    public void getEventsForTrip(@NonNull String tripId, Consumer<List<Callback.TripEvent> > onResult) {
            this.handler.post(() -> loadEventsForTrip(tripId, onResult));
    }

    /**
     * Reads the value column of every public event of the trip, lowest event_index first, and
     * passes the parsed list to onResult synchronously. Unlike loadViolationEventValues there is
     * no name filter, so violation and non-violation events both appear.
     */
    private void loadEventsForTrip(String tripId, Consumer<List<Callback.TripEvent> > onResult) {
        DallaDexDao dao = AppDatabase.getDao(this.context);
        DallaDexDao_Impl impl = (DallaDexDao_Impl) dao;
        Objects.requireNonNull(impl);
        // A null tripId binds NULL, which matches no row; the resulting empty array then parses to
        // null.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT value FROM events WHERE trip_id = ? AND is_public = 1 ORDER BY event_index ASC", 1);
        if (tripId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tripId);
        }
        impl.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(impl.database, acquire, false, null);
        String[] values;
        try {
            // The array length equals the row count, and values are stored in cursor order, so the
            // parsed events keep their event_index order.
            values = new String[query.getCount()];
            int i = 0;
            while (query.moveToNext()) {
                values[i] = query.getString(0);
                i += 1;
            }
        } finally {
            query.close();
            acquire.release();
        }
        onResult.accept(parseTripEvents(values));
    }

    /**
     * Returns the details of the trip with the given id, computed asynchronously. The supplied
     * [onResult] callback is invoked on the main thread with the resulting [TripDetails], or
     * `null` if no finished trip with that id can be found.
     *
     * @param tripId the trip identifier
     */
    public void getTripDetails(@NonNull String tripId, Consumer<TripDetails> onResult) {
        // The load posted here posts its result again to the main handler, so the work crosses
        // from the caller to the background thread and then to the main thread before onResult
        // runs.
        this.handler.post(() -> loadTripDetails(tripId, onResult));
    }

    /**
     * Produces the [TripDetails] for [tripId] by combining trip metadata, the number of violation
     * events and the first/last locations. If the trip is not found, the supplied callback is
     * invoked with `null`.
     *
     * @param tripId the trip identifier
     * @param onResult the callback receiving the details (or `null`), invoked on the main thread
     */
    private void loadTripDetails(String tripId, Consumer<TripDetails> onResult) {
        Trip trip;
        TripDaoImpl impl = (TripDaoImpl) this.tripDao;
        Objects.requireNonNull(impl);
        // Only finished trips match, so a trip that is still in progress gives the null result
        // even though its row exists.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from trip where trip_id = ? AND finished = 1", 1);
        if (tripId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tripId);
        }
        impl.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(impl.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "trip_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "request_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "update_index");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "device_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "client_device_id");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "asset_id");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "fleet_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "camera_type");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "ridecam_plus_plan");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "driver_id");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "driver_name");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "trip_distance");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "trip_start_time");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "trip_stop_time");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "dvr");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "event_count");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "edvr");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "time_lapse");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "finished");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_offset");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_id");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "version_name");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "version_id");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "source_count");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "recorder_frame_rate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "duty_type");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "metadata");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "did_start_trip_automatically");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "notification_token");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "ignition_id");
            int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "division");
            int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "ignition_trip_index");
            int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "collage_mode");
            int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "recorder_frame_rate_secondary");
            int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "dvr_resolution_id_primary");
            int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "dvr_resolution_id_secondary");
            int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "first_location_longitude");
            int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "first_location_latitude");
            int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "first_location_speed");
            int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(query, "first_location_bearing");
            int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(query, "first_location_altitude");
            int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(query, "first_location_accuracy");
            int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(query, "first_location_hasSpeed");
            int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(query, "first_location_timestamp");
            int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(query, "last_location_longitude");
            int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(query, "last_location_latitude");
            int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(query, "last_location_speed");
            int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(query, "last_location_bearing");
            int columnIndexOrThrow50 = CursorUtil.getColumnIndexOrThrow(query, "last_location_altitude");
            int columnIndexOrThrow51 = CursorUtil.getColumnIndexOrThrow(query, "last_location_accuracy");
            int columnIndexOrThrow52 = CursorUtil.getColumnIndexOrThrow(query, "last_location_hasSpeed");
            int columnIndexOrThrow53 = CursorUtil.getColumnIndexOrThrow(query, "last_location_timestamp");
            // moveToFirst takes only the first matching row; any further rows with the same
            // trip_id would be ignored.
            if (query.moveToFirst()) {
                LMLocation firstLocation = new LMLocation();
                firstLocation.longitude = query.getDouble(columnIndexOrThrow38);
                firstLocation.latitude = query.getDouble(columnIndexOrThrow39);
                firstLocation.speed = query.getFloat(columnIndexOrThrow40);
                firstLocation.bearing = query.getFloat(columnIndexOrThrow41);
                firstLocation.altitude = query.getDouble(columnIndexOrThrow42);
                firstLocation.accuracy = query.getFloat(columnIndexOrThrow43);
                firstLocation.hasSpeed = query.getInt(columnIndexOrThrow44) != 0;
                firstLocation.timestamp = query.getLong(columnIndexOrThrow45);
                LMLocation lastLocation = new LMLocation();
                lastLocation.longitude = query.getDouble(columnIndexOrThrow46);
                lastLocation.latitude = query.getDouble(columnIndexOrThrow47);
                lastLocation.speed = query.getFloat(columnIndexOrThrow48);
                lastLocation.bearing = query.getFloat(columnIndexOrThrow49);
                lastLocation.altitude = query.getDouble(columnIndexOrThrow50);
                lastLocation.accuracy = query.getFloat(columnIndexOrThrow51);
                lastLocation.hasSpeed = query.getInt(columnIndexOrThrow52) != 0;
                lastLocation.timestamp = query.getLong(columnIndexOrThrow53);
                Trip loadedTrip = new Trip();
                loadedTrip.tripId = query.getString(columnIndexOrThrow);
                loadedTrip.requestId = query.getString(columnIndexOrThrow2);
                loadedTrip.updateIndex = query.getInt(columnIndexOrThrow3);
                loadedTrip.deviceId = query.getString(columnIndexOrThrow4);
                loadedTrip.clientDeviceId = query.getString(columnIndexOrThrow5);
                loadedTrip.assetId = query.getString(columnIndexOrThrow6);
                loadedTrip.fleetId = query.getString(columnIndexOrThrow7);
                loadedTrip.cameraType = query.getString(columnIndexOrThrow8);
                loadedTrip.ridecamPlusPlan = query.getString(columnIndexOrThrow9);
                loadedTrip.driverId = query.getString(columnIndexOrThrow10);
                loadedTrip.driverName = query.getString(columnIndexOrThrow11);
                loadedTrip.tripDistance = query.getFloat(columnIndexOrThrow12);
                loadedTrip.tripStartTime = query.getLong(columnIndexOrThrow13);
                if (query.isNull(columnIndexOrThrow14)) {
                    loadedTrip.tripStopTime = null;
                } else {
                    loadedTrip.tripStopTime = query.getLong(columnIndexOrThrow14);
                }
                loadedTrip.dvr = query.getInt(columnIndexOrThrow15) != 0;
                loadedTrip.eventCount = query.getInt(columnIndexOrThrow16);
                loadedTrip.edvr = query.getInt(columnIndexOrThrow17) != 0;
                loadedTrip.timeLapse = query.getInt(columnIndexOrThrow18) != 0;
                loadedTrip.finished = query.getInt(columnIndexOrThrow19) != 0;
                loadedTrip.timeZoneOffset = query.getInt(columnIndexOrThrow20);
                loadedTrip.timeZoneID = query.getString(columnIndexOrThrow21);
                loadedTrip.versionName = query.getString(columnIndexOrThrow22);
                loadedTrip.versionCode = query.getInt(columnIndexOrThrow23);
                loadedTrip.sourceCount = query.getInt(columnIndexOrThrow24);
                loadedTrip.recorderFrameRate = query.getInt(columnIndexOrThrow25);
                loadedTrip.dutyType = query.getString(columnIndexOrThrow26);
                loadedTrip.packages = query.getString(columnIndexOrThrow27);
                loadedTrip.metadata = query.getString(columnIndexOrThrow28);
                loadedTrip.didStartTripAutomatically = query.getInt(columnIndexOrThrow29) != 0;
                loadedTrip.notificationToken = query.getString(columnIndexOrThrow30);
                loadedTrip.ignitionId = query.getString(columnIndexOrThrow31);
                loadedTrip.division = query.getString(columnIndexOrThrow32);
                loadedTrip.ignitionTripIndex = query.getInt(columnIndexOrThrow33);
                loadedTrip.collageMode = query.getInt(columnIndexOrThrow34);
                loadedTrip.recorderFrameRateSecondary = query.getInt(columnIndexOrThrow35);
                loadedTrip.dvrResolutionIdPrimary = query.getInt(columnIndexOrThrow36);
                loadedTrip.dvrResolutionIdSecondary = query.getInt(columnIndexOrThrow37);
                loadedTrip.firstLocation = firstLocation;
                loadedTrip.lastLocation = lastLocation;
                trip = loadedTrip;
            } else {
                trip = null;
            }
        } finally {
            query.close();
            acquire.release();
        }
        // The not-found result is also posted to the main handler, so onResult runs on the main
        // thread in both outcomes.
        if (trip == null) {
            DeviceUtils.mainHandler.post(() -> deliverNull(onResult));
        } else {
            TripDetails details = new TripDetails();
            details.fleetId = trip.fleetId;
            details.assetId = trip.assetId;
            details.tripId = trip.tripId;
            details.driverId = trip.driverId;
            // Stored distance is in kilometres; details report miles
            details.tripDistance = trip.tripDistance * 0.6213f;
            details.tripStartTime = DateUtils.formatIso(trip.tripStartTime);
            Long tripStopTime = trip.tripStopTime;
            // A trip without a stop time reports an empty string here instead of an ISO-formatted
            // value.
            String stopTimeText;
            if (tripStopTime != null) {
                stopTimeText = DateUtils.formatIso(tripStopTime.longValue());
            } else {
                stopTimeText = "";
            }
            details.tripStopTime = stopTimeText;
            DallaDexDao dao = this.eventDao;
            List eventNames = Arrays.asList(violationEventNames.toArray(new String[0]));
            DallaDexDao_Impl impl2 = (DallaDexDao_Impl) dao;
            Objects.requireNonNull(impl2);
            StringBuilder newStringBuilder = StringUtil.newStringBuilder();
            // Uses the same name list and placeholder layout as loadViolationEventValues: 11
            // placeholders and 12 bind arguments. This count has no is_public condition, so it
            // includes non-public violation events that getViolationEventsForTrip leaves out, and
            // it can be larger than that list.
            newStringBuilder.append("SELECT COUNT(*) FROM events WHERE trip_id = ");
            newStringBuilder.append("?");
            newStringBuilder.append(" AND name IN (");
            int size = eventNames.size();
            StringUtil.appendPlaceholders(newStringBuilder, size);
            newStringBuilder.append(")");
            RoomSQLiteQuery acquire2 = RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 1);
            String countTripId = tripId;
            if (countTripId == null) {
                acquire2.bindNull(1);
            } else {
                acquire2.bindString(1, countTripId);
            }
            int i = 2;
            Iterator it = eventNames.iterator();
            while (it.hasNext()) {
                String eventName = (String) it.next();
                if (eventName == null) {
                    acquire2.bindNull(i);
                } else {
                    acquire2.bindString(i, eventName);
                }
                i += 1;
            }
            impl2.database.assertNotSuspendingTransaction();
            Cursor query2 = DBUtil.query(impl2.database, acquire2, false, null);
            int violationCount;
            try {
                // COUNT(*) returns a single row; the 0 fallback covers only a cursor with no row.
                violationCount = query2.moveToFirst() ? query2.getInt(0) : 0;
            } finally {
                query2.close();
                acquire2.release();
            }
            details.violationEventCount = violationCount;
            LMLocation startLocation = new LMLocation();
            // loadLocation sets only speed, latitude, longitude, altitude, accuracy and bearing,
            // so hasSpeed and timestamp keep whatever reset() leaves in them.
            startLocation.reset();
            // The locations come from trip attributes read through the events DAO, not from the
            // first_location_* and last_location_* columns mapped above.
            loadLocation(tripId, "firstLocation", startLocation);
            LMLocation stopLocation = new LMLocation();
            stopLocation.reset();
            loadLocation(tripId, "lastLocation", stopLocation);
            details.tripStartLocation = startLocation;
            details.tripStopLocation = stopLocation;
            // details is fully built before the post, and nothing touches it afterwards on this
            // thread, so the main thread sees it complete.
            DeviceUtils.mainHandler.post(() -> deliverDetails(onResult,details));
        }
    }

    /**
     * Runs onResult on the thread that executes it, which for loadTripDetails is the main
     * handler's thread.
     */
    public static void deliverDetails(Consumer onResult,TripDetails details) {
        onResult.accept(details);
    }

    /**
     * Delivers the not-found result; loadTripDetails posts it to the main handler.
     */
    public static void deliverNull(Consumer onResult) {
        onResult.accept(null);
    }

    /**
     * Fills [out] from the trip's stored "<name>.speed", "<name>.latitude", "<name>.longitude",
     * "<name>.altitude", "<name>.accuracy" and "<name>.bearing" attributes; missing values become 0.
     *
     * @param tripId the trip identifier
     * @param name the attribute prefix ("firstLocation" or "lastLocation")
     * @param out the output location populated in place
     */
    public final void loadLocation(String tripId, String name, LMLocation out) {
        // Keys are built as the name plus a suffix, so "firstLocation" reads "firstLocation.speed"
        // and so on. Each attribute is a separate DAO call: six per location and twelve per trip
        // details. A stored value that is not a number makes parseSafeFloat throw
        // NumberFormatException, which aborts loadTripDetails before anything is posted to
        // onResult.
        out.speed = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".speed"));
        out.latitude = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".latitude"));
        out.longitude = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".longitude"));
        out.altitude = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".altitude"));
        out.accuracy = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".accuracy"));
        out.bearing = parseSafeFloat(this.eventDao.getTripAttribute(tripId, name + ".bearing"));
    }
    public final float parseSafeFloat(String value) {
        // Maps null to 0.0f and sends any other string to Float.parseFloat: "12.5" gives 12.5f,
        // and a non-numeric string throws NumberFormatException, which is not caught here.
        return value == null ? 0.0f : Float.parseFloat(value);
    }

    /**
     * Parses each raw JSON value string into a [TripEvent], dropping any that are not valid JSON.
     *
     * @param rawValues the raw stringified JSON event values
     * @return the parsed events, or `null` if none are valid JSON or mapping them fails
     */
    public final List<Callback.TripEvent> parseTripEvents(String[] rawValues) {
        JSONArray jsonArray = new JSONArray();

        for (String raw : rawValues) {
            try {
                // Each string has to be a JSON object; a JSON array or plain text throws
                // JSONException and is skipped. So for two strings where only the first is an
                // object, the array ends up with one element.
                JSONObject event = new JSONObject(raw);
                jsonArray.put(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty rawValues array also ends up here, so a trip with no events yields null and not
        // an empty list.
        if (jsonArray.length() == 0) {
            return null;
        }

        try {
            // The valid objects are serialized back into one array string and mapped in a single
            // readValue call, so one event that fails to map fails the whole batch. Jackson's
            // mapping errors are IOException subclasses and are caught below. Arrays.asList
            // returns a fixed-size list, so calling add or remove on it throws
            // UnsupportedOperationException.
            return Arrays.asList(objectMapper.readValue(jsonArray.toString(), Callback.TripEvent[].class));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the violation-only query to the handler thread. onResult runs there as well, not on
     * the main thread, and receives null if no violation event value parses.
     */
    public void getViolationEventsForTrip(@NonNull String tripId, Consumer<List<Callback.TripEvent> > onResult) {
        this.handler.post(() -> loadViolationEventValues(tripId, onResult));
    }

    public void getTrips(Consumer<List<Trip>> onResult) {
        // The fleet and driver ids are read from PrefsStore when the posted task runs, not when
        // this is called. The resulting list is delivered on the main handler.
        this.handler.post(() -> loadTripsForDriver(onResult));
    }
}
