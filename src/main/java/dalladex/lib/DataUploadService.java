/*
 * Uploads trips, their events and route files, and standalone "independent" events from the local
 * Room database to the web API, and reports progress through EventReporter callbacks. start
 * launches a background thread, and processPendingTrips loops on it: each pass selects up to ten
 * due trips and sends each one as an ongoing-trip creation, a continuous update or a finished-trip
 * upload, and when no trip is due it posts the due independent events instead. The loop ends when
 * nothing is left, when network use is not allowed, or when the shared failCount passes 3, which
 * incrementFailCount raises. onTripSaved and onContinuousUpdateSuccess record a successful upload
 * by marking events and route files, clearing failed-request rows and moving the trip's next
 * update time, which changes what the next pass selects. hasPendingWork runs the same selection as
 * counts to decide whether a run has anything to do.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUploadService implements ServiceComponent {
    private static final String TAG = "DataUploadService";
    /**
     * Static descriptor for this component; getJobId returns its streamId, so the job id and this
     * spec always agree.
     */
    public static final StreamSpec serviceInfo = new StreamSpec(10000, DataUploadService.class, ServiceKind.VARIANT_15, ServiceKind.VARIANT_16);
    public final Context context;
    public final DallaDex serviceHost;
    public final DataUploadDao dataUploadDao;
    public final TripDao tripDao;
    public final RouteFileDao routeFileDao;
    public final DallaDexDao eventDao;
    public final FileDao fileDao;
    /**
     * Failure counter shared by the processing loop and uploadTrips; both stop once it is above 3,
     * so the fourth increment ends the run. It is never reset in this class, so it lasts for the
     * life of the instance.
     */
    public int failCount;
    /**
     * Set by start and called exactly once by runAndFinish, even when processing throws;
     * runAndFinish must not run before start or this is still null.
     */
    public ServiceComponent.Finish finishCallback;
    /**
     * Worker thread created by start; stop interrupts it, so stop assumes start has already run.
     */
    public Thread processingThread;

    /**
     * Gets every DAO from the host's context when the component is built, so all database work
     * later in the class uses these shared instances. The casts to the generated Impl classes
     * elsewhere depend on these DAOs being the Room-generated implementations.
     */
    public DataUploadService(DallaDex serviceHost) {
        this.serviceHost = serviceHost;
        this.context = serviceHost.getContext();
        this.dataUploadDao = AppDatabase.getInstance(context).dataUploadServiceDao();
        this.eventDao = AppDatabase.getDao(context);
        this.routeFileDao = AppDatabase.getInstance(context).routeFileDAO();
        this.tripDao = AppDatabase.getTripDAO(context);
        this.fileDao = AppDatabase.getFileDao(context);
    }

    /**
     * Records a successful continuous update for a trip. Events are linked to the trip id and
     * route files marked uploaded so the pending-trip query stops counting them. The next update
     * time moves 900000 ms (15 minutes) ahead unless the request only carried stats-skip data, and
     * a new run is always scheduled 15 minutes later. Example: wall clock 1,000,000 gives
     * next_update_time_stamp 1,900,000.
     */
    public static void onContinuousUpdateSuccess(DataUploadService service, TripAndMetadata tripAndMetadata,
                                                 Event[] uploadableEvents, List<RouteFileInfo> uploadableRouteFiles,
                                                 boolean skipTripStatsUpdate) {
        service.linkEventsToRequest(tripAndMetadata.trip.tripId, uploadableEvents);
        service.markRouteFilesUploaded(uploadableRouteFiles);
        EventReporter.postCallback(new Callback.TripUpdatedEvent(tripAndMetadata.trip.tripId));
        if (!skipTripStatsUpdate) {
            // Skipped when skipTripStatsUpdate is true, so the earlier future update time stays in
            // place and the due check in the query keeps its original deadline.
            service.updateNextUpdateTime(tripAndMetadata.trip.tripId, DeviceUtils.getWallClockMillis() + 900000L);
        }
        scheduleNextRun(service.serviceHost, 900000L);
    }

    // Returns the fail count before it was incremented
    public static int incrementFailCount(DataUploadService service) {
        // Post-increment: with failCount at 3 it returns 3 and leaves 4, and the next failCount>3
        // check in processPendingTrips or uploadTrips then stops the run.
        return service.failCount++;
    }

    /**
     * Decides whether a run is worth starting by counting due trips and due independent events
     * with two separate queries. A trip is due when should_upload is 1, upload_state is 0 or 1,
     * and either state 0 with the trip finished or continuous updates on, or state 1 with the trip
     * finished, or continuous updates on and either next_update_time_stamp has passed with any
     * unsent route file or unsent event of priority 50 or more, or any unsent event of priority
     * 100 or more exists. A matching failed request must be absent or have a retry time not after
     * now.
     */
    public static boolean hasPendingWork(DallaDex serviceHost) {
        Context context = serviceHost.context;
        DataUploadDao dataUploadDao = AppDatabase.getInstance(context).dataUploadServiceDao();
        // Picks which of the two SQL texts is used; both select the same trips but join the
        // failed_http_request rows differently.
        boolean looseRequestMatch = DeviceUtils.isPreOreo();
        long now = DeviceUtils.getWallClockMillis();
        DataUploadDaoImpl dataUploadDaoImpl = (DataUploadDaoImpl) dataUploadDao;
        RoomSQLiteQuery pendingTripsQuery;
        // Pre-Oreo form: the join matches any failed request id ending in the trip id via LIKE,
        // and the WHERE clause then keeps a row only if that id has the exact form for the trip's
        // state: the bare trip id when finished, "onGoing_" plus id in state 0, "continuous_" plus
        // id in state 1, and its retry time has come.
        if (looseRequestMatch) {
            pendingTripsQuery = RoomSQLiteQuery.acquire("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on (failed_http_request.request_id like '%' || trip.trip_id)where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= ?))limit 1",
                    2);
        } else {
            // Same selection, but the exact request-id form is matched in the join itself, so the
            // WHERE clause only needs "no failed request, or its retry time has come". Both
            // placeholders are the current time.
            pendingTripsQuery = RoomSQLiteQuery.acquire("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)limit 1",
                    2);
        }
        // Parameter 1 is the next-update deadline and parameter 2 the failed-request retry
        // deadline; both use the same instant so a trip is judged against one clock reading.
        pendingTripsQuery.bindLong(1, now);
        pendingTripsQuery.bindLong(2, now);
        dataUploadDaoImpl.__db.assertNotSuspendingTransaction();
        Cursor pendingTripsCursor = DBUtil.query(dataUploadDaoImpl.__db, pendingTripsQuery, false, null);
        final int pendingTripsCount;
        try {
            // A count query returns one row; the 0 fallback covers an empty cursor. Because of
            // "limit 1" on a single aggregate row, the value is the full count rather than being
            // capped at one.
            pendingTripsCount = pendingTripsCursor.moveToFirst() ? pendingTripsCursor.getInt(0) : 0;
        } finally {
            pendingTripsCursor.close();
            // Closing the cursor and releasing the pooled RoomSQLiteQuery happen in finally so a
            // read failure does not leak either.
            pendingTripsQuery.release();
        }

        DallaDexDao eventDao = AppDatabase.getDao(context);
        long eventsNow = DeviceUtils.getWallClockMillis();
        // Despite the name, this is 24 hours before now, not a calendar midnight.
        long midnightTimestamp = DeviceUtils.getWallClockMillis() - TimeUnit.DAYS.toMillis(1);
        DallaDexDao_Impl eventDaoImpl = (DallaDexDao_Impl) eventDao;
        // Independent events are due when no failed request row with the fixed id
        // "independent_event_request_id" exists or its retry time is strictly before now, and the
        // event is of type "independent" with priority above 0 or is older than 24 hours. Example:
        // a priority-0 event stamped 30 hours ago counts; one stamped 2 hours ago does not.
        RoomSQLiteQuery eventsQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = 'independent_event_request_id' WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND  events.type = 'independent' AND (events.priority > 0 OR events.timestamp < ?)",
                2);
        eventsQuery.bindLong(1, eventsNow);
        eventsQuery.bindLong(2, midnightTimestamp);
        eventDaoImpl.db.assertNotSuspendingTransaction();
        Cursor eventsCursor = DBUtil.query(eventDaoImpl.db, eventsQuery, false, null);
        int remainingIndependentEvents;
        try {
            remainingIndependentEvents = eventsCursor.moveToFirst() ? eventsCursor.getInt(0) : 0;
        } finally {
            eventsCursor.close();
            eventsQuery.release();
        }

        // Both counts only feed these flags; the exact numbers do not matter beyond being above
        // zero.
        boolean hasPendingIndependentEvents = remainingIndependentEvents > 0;
        boolean hasPendingTrips = pendingTripsCount > 0;

        LMLogger.getInstance(context).logMessage(TAG, null, "Checking for pending trips to upload  hasPendingTrips:"+hasPendingTrips, 1);
        LMLogger.getInstance(context).logMessage(TAG, "hasPendingWork", "Pending info trips:" + hasPendingTrips + " independentEvents:" + hasPendingIndependentEvents, 2);

        // Returns false without consulting the network when there is nothing to send.
        if (!(hasPendingTrips || hasPendingIndependentEvents)) return false;

        Object lock = DallaDex.lock;
        NetworkUtils2.NetworkMarker listener = DallaDex.listener;
        // With work pending, the answer depends only on whether network use is currently allowed.
        return NetworkUtils2.isConnectionAllowed(context);
    }

    @Override
    public int getJobId() {
        return serviceInfo.streamId;
    }

    @Override
    public String getName() {
        return "DataUploadServiceComp";
    }

    /**
     * Posts a new DispatchRunnable3 on the main handler after the given delay in milliseconds;
     * each call schedules another run, so repeated calls stack up separate runs rather than
     * replacing one.
     */
    public static void scheduleNextRun(DallaDex serviceHost, long delay) {
        DispatchRunnable3 dataUploadHandler = new DispatchRunnable3(serviceHost, 2);
        // Access to the shared main handler is serialized on MainHandler.class.
        synchronized (MainHandler.class) {
            MainHandler.getHandler().postDelayed(dataUploadHandler, delay);
        }
    }

    /**
     * Halts the host's pendingTask rather than this instance's worker thread.
     */
    public static void stopComponent(DallaDex serviceHost) {
        serviceHost.pendingTask.halt();
    }

    /**
     * Stores the finish callback before the thread starts so it is set by the time work completes.
     * The thread is renamed with the wall-clock time at start, which makes it possible to tell
     * runs apart in the thread names printed by the log messages.
     */
    @Override
    public void start(ServiceComponent.Finish finish) {
        finishCallback = finish;
        processingThread = NamedThreadFactory.getInstance().newNamedThread(new DispatchRunnable5(this, 17), "DataUploadServiceComp");
        processingThread.setName("DataUploadThread: " + DeviceUtils.getWallClockMillis());
        processingThread.start();
    }

    /**
     * Only interrupts the worker thread; the loop in processPendingTrips tests failCount and
     * connectivity, so how quickly work stops depends on the calls it is in when interrupted.
     */
    @Override
    public void stop() {
        LMLogger.getInstance(context).logMessage(TAG, "stopProcessing", "stopping the processing", 2);
        processingThread.interrupt();
    }

    /**
     * The finally block makes sure finishCallback.onFinish runs whether processPendingTrips
     * returns normally, returns early or throws.
     */
    public final void runAndFinish() {
        try {
            processPendingTrips();
        } finally {
            finishCallback.onFinish();
        }
    }

    /**
     * Main upload loop. Each pass re-checks the failure count and connectivity, queries due trips
     * again, uploads them, and when no trip is due sends the due independent events as one batch;
     * it ends when neither kind of work is left. Re-querying every pass picks up the database
     * changes made by success and failure handling, so a trip that was just handled is selected
     * again only if it is still due.
     */
    public final void processPendingTrips() {
        List<TripAndMetadata> pendingTrips = null;
        Event[] independentEvents = null;
        // Called once before the loop, ahead of any trip query.
        TripUploadManager.startOldDataTx(context);

        LMLogger.getInstance(context).logMessage(TAG, "checkAndStartProcessing", "start sending data", 2);

        // Exits only through the return below or the break when no independent events remain; a
        // pass that uploads anything always leads to another query.
        while (true) {
            Object lock = DallaDex.lock;
            NetworkUtils2.NetworkMarker listener = DallaDex.listener;
            boolean canDataTx = NetworkUtils2.isConnectionAllowed(context);

            // The early return skips the closing log line at the end of the method.
            if(failCount>3 || !canDataTx){
                LMLogger.getInstance(context).logMessage(DataUploadService.TAG, "checkAndStartProcessing", "Closing "+DataUploadService.TAG+" , failCount: "+failCount+", canDataTx: "+canDataTx, 2);
                return;
            }

            long now = DeviceUtils.getWallClockMillis();
            // From Oreo on, the pending-trip query runs inline with the same criteria as
            // hasPendingWork's non-pre-Oreo form, but returns full rows capped at 10; older
            // versions use the DAO's getPendingTrips.
            if (!DeviceUtils.isPreOreo()) {
                DataUploadDaoImpl dataUploadDaoImpl = (DataUploadDaoImpl) dataUploadDao;
                // Selects trip.* and trip_metadata.* together, so the column indexes looked up
                // below come from one joined row; "timestamp" and "id" are read as trip_metadata
                // columns.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select      trip.*, trip_metadata.* from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)limit 10",
                        2);
                query.bindLong(1, now);
                query.bindLong(2, now);
                dataUploadDaoImpl.__db.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(dataUploadDaoImpl.__db, query, false, null);
                List<TripAndMetadata> trips;
                try {
                    int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                    int requestIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_id");
                    int updateIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_index");
                    int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                    int clientDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "client_device_id");
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "asset_id");
                    int fleetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fleet_id");
                    int cameraTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "camera_type");
                    int ridecamPlusPlanIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ridecam_plus_plan");
                    int driverIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "driver_id");
                    int driverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "driver_name");
                    int tripDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_distance");
                    int tripStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_start_time");
                    int tripStopTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_stop_time");
                    int dvrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dvr");
                    int eventCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_count");
                    int edvrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edvr");
                    int timeLapseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_lapse");
                    int finishedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "finished");
                    int timeZoneOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
                    int timeZoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
                    int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version_name");
                    int versionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version_id");
                    int sourceCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source_count");
                    int recorderFrameRateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recorder_frame_rate");
                    int dutyTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duty_type");
                    int packagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packages");
                    int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
                    int didStartTripAutomaticallyIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "did_start_trip_automatically");
                    int notificationTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_token");
                    int ignitionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ignition_id");
                    int divisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "division");
                    int ignitionTripIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ignition_trip_index");
                    int collageModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "collage_mode");
                    int recorderFrameRateSecondaryIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "recorder_frame_rate_secondary");
                    int dvrResolutionIdPrimaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dvr_resolution_id_primary");
                    int dvrResolutionIdSecondaryIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "dvr_resolution_id_secondary");
                    int firstLongitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_longitude");
                    int firstLatitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_latitude");
                    int firstSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_speed");
                    int firstBearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_bearing");
                    int firstAltitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_altitude");
                    int firstAccuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_accuracy");
                    int firstHasSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_hasSpeed");
                    int firstTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_location_timestamp");
                    int lastLongitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_longitude");
                    int lastLatitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_latitude");
                    int lastSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_speed");
                    int lastBearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_bearing");
                    int lastAltitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_altitude");
                    int lastAccuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_accuracy");
                    int lastHasSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_hasSpeed");
                    int lastTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_location_timestamp");
                    int metadataIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int uploadedDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded_device_id");
                    int shouldUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "should_upload");
                    int shouldUploadPostUploadStatsIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "should_upload_post_upload_stats");
                    int shouldDoContinuousUpdateIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "should_do_continuous_update");
                    int eventsAttributesDeletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "events_attributes_deleted");
                    int metadataTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_state");
                    int nextUpdateTimeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next_update_time_stamp");
                    int isUploadStatsDoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_upload_stats_done");
                    // getColumnIndexOrThrow fails fast if the schema lacks any expected column,
                    // before any row is read.
                    trips = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Trip trip;
                        // The Trip is built only if at least one trip column is non-null; an
                        // all-null row yields a null trip inside the pair.
                        if (cursor.isNull(tripIdIndex) && cursor.isNull(requestIdIndex)
                                && cursor.isNull(updateIndexIndex) && cursor.isNull(deviceIdIndex)
                                && cursor.isNull(clientDeviceIdIndex) && cursor.isNull(assetIdIndex)
                                && cursor.isNull(fleetIdIndex) && cursor.isNull(cameraTypeIndex)
                                && cursor.isNull(ridecamPlusPlanIndex) && cursor.isNull(driverIdIndex)
                                && cursor.isNull(driverNameIndex) && cursor.isNull(tripDistanceIndex)
                                && cursor.isNull(tripStartTimeIndex) && cursor.isNull(tripStopTimeIndex)
                                && cursor.isNull(dvrIndex) && cursor.isNull(eventCountIndex)
                                && cursor.isNull(edvrIndex) && cursor.isNull(timeLapseIndex)
                                && cursor.isNull(finishedIndex) && cursor.isNull(timeZoneOffsetIndex)
                                && cursor.isNull(timeZoneIdIndex) && cursor.isNull(versionNameIndex)
                                && cursor.isNull(versionIdIndex) && cursor.isNull(sourceCountIndex)
                                && cursor.isNull(recorderFrameRateIndex) && cursor.isNull(dutyTypeIndex)
                                && cursor.isNull(packagesIndex) && cursor.isNull(metadataIndex)
                                && cursor.isNull(didStartTripAutomaticallyIndex) && cursor.isNull(notificationTokenIndex)
                                && cursor.isNull(ignitionIdIndex) && cursor.isNull(divisionIndex)
                                && cursor.isNull(ignitionTripIndexIndex) && cursor.isNull(collageModeIndex)
                                && cursor.isNull(recorderFrameRateSecondaryIndex) && cursor.isNull(dvrResolutionIdPrimaryIndex)
                                && cursor.isNull(dvrResolutionIdSecondaryIndex) && cursor.isNull(firstLongitudeIndex)
                                && cursor.isNull(firstLatitudeIndex) && cursor.isNull(firstSpeedIndex)
                                && cursor.isNull(firstBearingIndex) && cursor.isNull(firstAltitudeIndex)
                                && cursor.isNull(firstAccuracyIndex) && cursor.isNull(firstHasSpeedIndex)
                                && cursor.isNull(firstTimestampIndex) && cursor.isNull(lastLongitudeIndex)
                                && cursor.isNull(lastLatitudeIndex) && cursor.isNull(lastSpeedIndex)
                                && cursor.isNull(lastBearingIndex) && cursor.isNull(lastAltitudeIndex)
                                && cursor.isNull(lastAccuracyIndex) && cursor.isNull(lastHasSpeedIndex)
                                && cursor.isNull(lastTimestampIndex)) {
                            trip = null;
                        } else {
                            LMLocation firstLocation = new LMLocation();
                            firstLocation.longitude = cursor.getDouble(firstLongitudeIndex);
                            firstLocation.latitude = cursor.getDouble(firstLatitudeIndex);
                            firstLocation.speed = cursor.getFloat(firstSpeedIndex);
                            firstLocation.bearing = cursor.getFloat(firstBearingIndex);
                            firstLocation.altitude = cursor.getDouble(firstAltitudeIndex);
                            firstLocation.accuracy = cursor.getFloat(firstAccuracyIndex);
                            firstLocation.hasSpeed = cursor.getInt(firstHasSpeedIndex) != 0;
                            firstLocation.timestamp = cursor.getLong(firstTimestampIndex);
                            LMLocation lastLocation = new LMLocation();
                            lastLocation.longitude = cursor.getDouble(lastLongitudeIndex);
                            lastLocation.latitude = cursor.getDouble(lastLatitudeIndex);
                            lastLocation.speed = cursor.getFloat(lastSpeedIndex);
                            lastLocation.bearing = cursor.getFloat(lastBearingIndex);
                            lastLocation.altitude = cursor.getDouble(lastAltitudeIndex);
                            lastLocation.accuracy = cursor.getFloat(lastAccuracyIndex);
                            lastLocation.hasSpeed = cursor.getInt(lastHasSpeedIndex) != 0;
                            lastLocation.timestamp = cursor.getLong(lastTimestampIndex);
                            trip = new Trip();
                            trip.tripId = cursor.getString(tripIdIndex);
                            trip.requestId = cursor.getString(requestIdIndex);
                            trip.updateIndex = cursor.getInt(updateIndexIndex);
                            trip.deviceId = cursor.getString(deviceIdIndex);
                            trip.clientDeviceId = cursor.getString(clientDeviceIdIndex);
                            trip.assetId = cursor.getString(assetIdIndex);
                            trip.fleetId = cursor.getString(fleetIdIndex);
                            trip.cameraType = cursor.getString(cameraTypeIndex);
                            trip.ridecamPlusPlan = cursor.getString(ridecamPlusPlanIndex);
                            trip.driverId = cursor.getString(driverIdIndex);
                            trip.driverName = cursor.getString(driverNameIndex);
                            trip.tripDistance = cursor.getFloat(tripDistanceIndex);
                            trip.tripStartTime = cursor.getLong(tripStartTimeIndex);
                            // tripStopTime stays null for an unfinished trip; later code falls
                            // back to tripStartTime in that case.
                            if (cursor.isNull(tripStopTimeIndex)) {
                                trip.tripStopTime = null;
                            } else {
                                trip.tripStopTime = cursor.getLong(tripStopTimeIndex);
                            }
                            trip.dvr = cursor.getInt(dvrIndex) != 0;
                            trip.eventCount = cursor.getInt(eventCountIndex);
                            trip.edvr = cursor.getInt(edvrIndex) != 0;
                            trip.timeLapse = cursor.getInt(timeLapseIndex) != 0;
                            trip.finished = cursor.getInt(finishedIndex) != 0;
                            trip.timeZoneOffset = cursor.getInt(timeZoneOffsetIndex);
                            trip.timeZoneID = cursor.getString(timeZoneIdIndex);
                            trip.versionName = cursor.getString(versionNameIndex);
                            trip.versionCode = cursor.getInt(versionIdIndex);
                            trip.sourceCount = cursor.getInt(sourceCountIndex);
                            trip.recorderFrameRate = cursor.getInt(recorderFrameRateIndex);
                            trip.dutyType = cursor.getString(dutyTypeIndex);
                            trip.packages = cursor.getString(packagesIndex);
                            trip.metadata = cursor.getString(metadataIndex);
                            trip.didStartTripAutomatically = cursor.getInt(didStartTripAutomaticallyIndex) != 0;
                            trip.notificationToken = cursor.getString(notificationTokenIndex);
                            trip.ignitionId = cursor.getString(ignitionIdIndex);
                            trip.division = cursor.getString(divisionIndex);
                            trip.ignitionTripIndex = cursor.getInt(ignitionTripIndexIndex);
                            trip.collageMode = cursor.getInt(collageModeIndex);
                            trip.recorderFrameRateSecondary = cursor.getInt(recorderFrameRateSecondaryIndex);
                            trip.dvrResolutionIdPrimary = cursor.getInt(dvrResolutionIdPrimaryIndex);
                            trip.dvrResolutionIdSecondary = cursor.getInt(dvrResolutionIdSecondaryIndex);
                            trip.firstLocation = firstLocation;
                            trip.lastLocation = lastLocation;
                        }
                        TripMetadata tripMetadata;
                        // Same rule for the metadata half: all metadata columns null gives a null
                        // tripMetadata.
                        if (cursor.isNull(metadataIdIndex) && cursor.isNull(uploadedDeviceIdIndex)
                                && cursor.isNull(shouldUploadIndex) && cursor.isNull(shouldUploadPostUploadStatsIndex)
                                && cursor.isNull(shouldDoContinuousUpdateIndex) && cursor.isNull(eventsAttributesDeletedIndex)
                                && cursor.isNull(metadataTimestampIndex) && cursor.isNull(uploadStateIndex)
                                && cursor.isNull(nextUpdateTimeStampIndex) && cursor.isNull(isUploadStatsDoneIndex)) {
                            tripMetadata = null;
                        } else {
                            String metadataId = cursor.getString(metadataIdIndex);
                            boolean shouldUpload = cursor.getInt(shouldUploadIndex) != 0;
                            boolean shouldDoContinuousUpdate = cursor.getInt(shouldDoContinuousUpdateIndex) != 0;
                            tripMetadata = new TripMetadata(metadataId, shouldUpload, shouldDoContinuousUpdate);
                            tripMetadata.uploadedDeviceId = cursor.getString(uploadedDeviceIdIndex);
                            tripMetadata.shouldUploadPostUploadStats = cursor.getInt(shouldUploadPostUploadStatsIndex) != 0;
                            tripMetadata.events_attributes_deleted = cursor.getInt(eventsAttributesDeletedIndex) != 0;
                            // A NULL metadata timestamp is kept as null rather than read as a
                            // number.
                            if (cursor.isNull(metadataTimestampIndex)) {
                                tripMetadata.timestamp = null;
                            } else {
                                tripMetadata.timestamp = cursor.getLong(metadataTimestampIndex);
                            }
                            tripMetadata.uploadState = cursor.getInt(uploadStateIndex);
                            tripMetadata.nextUpdateTimeStamp = cursor.getLong(nextUpdateTimeStampIndex);
                            tripMetadata.isUploadStatsDone = cursor.getInt(isUploadStatsDoneIndex) != 0;
                        }
                        TripAndMetadata tripAndMetadata = new TripAndMetadata();
                        tripAndMetadata.trip = trip;
                        tripAndMetadata.tripMetadata = tripMetadata;
                        trips.add(tripAndMetadata);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                pendingTrips = trips;
            } else {
                // Pre-Oreo trips come from the DAO method, which receives the same current time.
                pendingTrips = dataUploadDao.getPendingTrips(now);
            }

            // Trips take priority: independent events are sent only in a pass where no trip is
            // due.
            if (!pendingTrips.isEmpty()) {
                uploadTrips(pendingTrips);

            } else {
                // Loads the independent events whose batch request is due at the current time,
                // keyed by the same fixed request id used in hasPendingWork.
                independentEvents = eventDao.getIndependentEvents(
                    "independent_event_request_id",
                    DeviceUtils.getWallClockMillis()
                );

                // Leaving here reaches the final log, so independentEvents is non-null there.
                if (independentEvents.length <= 0) break;

                try {
                    JSONObject metadata = new JSONObject();
                    JSONArray jsonEventsArray = eventsToJson(independentEvents);

                    metadata.put("events", jsonEventsArray);
                    // Passing null makes buildCommonJson use the device's default time zone
                    // instead of trip data.
                    JSONObject common = buildCommonJson(null); // process independent events
                    metadata.put("common", common);

                    // Events and common data go out in one body to "create-independent-events";
                    // IndependentEventCallback receives this exact array to handle the result.
                    HttpRequests.postRequest(
                            context,
                            HttpRequests.getWebApiUrl(context) + "create-independent-events",
                            metadata.toString(),
                            new IndependentEventCallback(this, independentEvents)
                    );
                } catch (JSONException e) {
                    // If the body cannot be built, the failed request row is removed and the
                    // events are deleted, so the same batch is not picked up and rebuilt forever.
                    e.printStackTrace();
                    LMLogger.getInstance(context).logError(TAG, "sendIndependentEvents", "JsonException while sending independent events, msg=" + e.getMessage() + ", stacktrace=" + DeviceUtils.stackTraceToString(e), 2, null);
                    eventDao.deleteFailedRequest("independent_event_request_id");
                    eventDao.deleteEvents(independentEvents);
                }

            }
        }

        // Only reached through the break above; it reports the last trip query's size, which is
        // zero here, and the last independent-event batch length.
        LMLogger.getInstance(context).logMessage(TAG, "checkAndStartProcessing", "Closing "+TAG+" , " +
                "with pending trip count: " + pendingTrips.size() + ", " +
                "# of independent events: " + independentEvents.length, 2);
    }

    /**
     * Handles a trip whose upload succeeded. Events are linked to the trip id and route files
     * marked sent first, then the uploaded device id is stored, the next update time is set to
     * Long.MAX_VALUE so the "next_update_time_stamp <= now" clause of the pending query can never
     * match, and all failed-request rows for the trip are removed. It ends by posting
     * TripSavedEvent and triggering post-upload statistics on the host.
     */
    public final void onTripSaved(final TripAndMetadata tripAndMetadata,
                             final Event[] uploadableEvents, List<RouteFileInfo> uploadableRouteFiles) {
        LMLogger.getInstance(context).logMessage(TAG, "onTripSaved", "Uploaded data for trip:" + tripAndMetadata.trip.tripId+" : ThreadName: "+Thread.currentThread().getName(), 3);
        linkEventsToRequest(tripAndMetadata.trip.tripId, uploadableEvents);
        markRouteFilesUploaded(uploadableRouteFiles);

        // TripCreatedEvent is posted only for state 0, before the trip record itself is updated.
        if (tripAndMetadata.tripMetadata.uploadState == 0) {
            // Report the callback to client as a trip is created on the cloud
            EventReporter.postCallback(new Callback.TripCreatedEvent(tripAndMetadata.trip.tripId));
        }

        // Updates the trip's uploaded device id to the device IMEI inside its own transaction; a
        // null IMEI or trip id is bound as SQL NULL instead of failing.
        String tripId = tripAndMetadata.trip.tripId;
        String imei = DeviceUtils.getImei(context);
        TripDaoImpl tripDaoImpl = (TripDaoImpl) tripDao;
        tripDaoImpl.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = tripDaoImpl.updateUploadedDeviceStatement.acquire();
        if (imei == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, imei);
        }
        if (tripId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, tripId);
        }
        // setTransactionSuccessful marks the commit; endTransaction in finally commits it, or
        // rolls back if the update threw, and the statement goes back to its pool either way.
        tripDaoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            tripDaoImpl.database.setTransactionSuccessful();
        } finally {
            tripDaoImpl.database.endTransaction();
            tripDaoImpl.updateUploadedDeviceStatement.release(statement);
        }
        updateNextUpdateTime(tripAndMetadata.trip.tripId, Long.MAX_VALUE);
        // Done after the device-id and next-time updates so the retry rows disappear only once the
        // trip's new state is stored.
        clearTripRequests(tripAndMetadata); //If there are any failed uploads for this trip clear them
        // Once the trip data is saved on cloud report it as a callback to the client
        EventReporter.postCallback(new Callback.TripSavedEvent(tripAndMetadata.trip.tripId));
        serviceHost.pendingTask.triggerPostUploadStatistics();
    }

    /**
     * Removes the three failed-request ids a trip can have: the bare trip id, "continuous_" plus
     * the id, and "onGoing_" plus the id. These are the same forms the pending-trip query joins
     * on, so afterward no retry delay applies to the trip.
     */
    public final void clearTripRequests(TripAndMetadata tripAndMetadata) {
        String tripId = tripAndMetadata.trip.tripId;
        eventDao.deleteFailedRequest(tripId);
        eventDao.deleteFailedRequest("continuous_" + tripId);
        eventDao.deleteFailedRequest("onGoing_" + tripId);
    }

    /**
     * Writes next_update_time_stamp for one trip in its own transaction. Parameter 1 is the time
     * and parameter 2 the trip id, bound as NULL when missing. Callers pass either now plus 15
     * minutes or Long.MAX_VALUE.
     */
    public final void updateNextUpdateTime(String tripId, long timeStamp) {
        TripDaoImpl tripDaoImpl = (TripDaoImpl) tripDao;
        tripDaoImpl.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = tripDaoImpl.updateNextUpdateTimeStatementStatement.acquire();
        statement.bindLong(1, timeStamp);
        if (tripId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, tripId);
        }
        tripDaoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            tripDaoImpl.database.setTransactionSuccessful();
        } finally {
            tripDaoImpl.database.endTransaction();
            tripDaoImpl.updateNextUpdateTimeStatementStatement.release(statement);
        }
    }

    /**
     * Saves two text files in the app directory, "<tripId>.txt" with the SDK log and
     * "<tripId>_response.txt" with the server error message, registers each as a "diagnosticLogs"
     * file marked for upload, and then records a TripUploadClientError event naming both files and
     * the response code. Example: trip id "T1" gives "T1.txt" and "T1_response.txt".
     */
    public final void saveDiagnosticLogs(Trip trip, String sdkLog, int responseCode, final String serverErrorMessage) {
        String tripLogFilePath = DeviceUtils.getAppDir(context) + File.separator + trip.tripId + ".txt";
        final File tripLogFile = new File(tripLogFilePath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(tripLogFile);
            // An existing file with the same name is overwritten, because FileWriter opens without
            // append.
            writer.write(sdkLog);
            writer.flush();
            LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
            builder.setFileDetails(
                    tripLogFile.getName(),
                    tripLogFile.getAbsolutePath(),
                    "text/plain",
                    "diagnosticLogs"
            );
            // A file record is inserted only after the write and flush succeed; an IOException
            // skips the record for that file but not the second file or the event.
            LMFileInfo lmFile = builder.setMarkedForUpload(true).build();
            fileDao.insertFileInfo(lmFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(writer);
        }

        String tripLogFileServerMessagePath = DeviceUtils.getAppDir(context) + File.separator + trip.tripId + "_response.txt";
        final File tripLogFileServerMessage = new File(tripLogFileServerMessagePath);

        // A null server message is written as the text "no message" so the second file is never
        // empty for that reason.
        String responseMessage = (serverErrorMessage != null) ? serverErrorMessage : "no message";
        writer = null;
        try {
            writer = new FileWriter(tripLogFileServerMessage);
            writer.write(responseMessage);
            writer.flush();
            LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
            builder.setFileDetails(
                    tripLogFileServerMessage.getName(),
                    tripLogFileServerMessage.getAbsolutePath(),
                    "text/plain",
                    "diagnosticLogs"
            );
            LMFileInfo lmFile = builder.setMarkedForUpload(true).build();
            fileDao.insertFileInfo(lmFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(writer);
        }

        // Report the error as an event
        Event.EventBuilder eventBuilder = new Event.EventBuilder(context, "TripUploadClientError");
        // The event is finalized whether or not the files were written, and it carries only the
        // file names, not their contents.
        String tripLogFileName = tripLogFile.getName();
        if (tripLogFileName != null) {
            eventBuilder.put("tripData", tripLogFileName);
        }
        eventBuilder.put("networkResponseCode", responseCode);
        String serverMessageFileName = tripLogFileServerMessage.getName();
        if (serverMessageFileName != null) {
            eventBuilder.put("message", serverMessageFileName);
        }
        EventReporter.finalizeEvent(context, eventBuilder);
    }

    /**
     * UPLOAD TRIP STUFF HERE ******************************************
     */

    @VisibleForTesting
    public void uploadTrips(List<TripAndMetadata> pendingTrips) {
        // process each trip individually independent of the other trips
            for (final TripAndMetadata tripAndMetadata : pendingTrips) {
                Object lock = DallaDex.lock;
                NetworkUtils2.NetworkMarker listener = DallaDex.listener;
                // Each trip is checked on its own before sending, so loss of connectivity or a
                // fourth failure during a batch stops the rest of the list. Finished trips always
                // take the finished upload path whatever their state; unfinished trips go by
                // upload state, where 1 means a continuous update and 0 means creating an ongoing
                // trip; any other state is skipped.
                if (!NetworkUtils2.isConnectionAllowed(context) || failCount>3) {
                    LMLogger.getInstance(context).logMessage(TAG, "uploadTripData", "Closing "+TAG+" , failCount: "+failCount+", canDataTx: "+NetworkUtils2.isConnectionAllowed(context), 2);

                    break;
                }

                final Trip trip = tripAndMetadata.trip;

                if (trip.finished) {
                    uploadFinishedTripToCloud(tripAndMetadata);

                } else if (tripAndMetadata.tripMetadata.uploadState == 1) {
                    // time to send continuous data update
                    callContinuousUpdate(tripAndMetadata);

                } else if (tripAndMetadata.tripMetadata.uploadState == 0) {
                    // Create an OnGoingTrip on the cloud
                    createOnGoingTrip(tripAndMetadata);
                }
            }
    }

    /**
     * Builds one full trip body from the trip's attributes, unsent events and unsent route files,
     * and sends it with a single UploadFailureCallback that holds the exact events and files sent,
     * so they can be marked later. The request chosen depends on upload state: stopTrip for 1,
     * updateTrip for 0.
     */
    private void uploadFinishedTripToCloud(TripAndMetadata tripAndMetadata) {
        try {
            LMLogger.getInstance(context).logMessage(TAG, "uploadFinishedTripToCloud", "Uploading data for finished trip="+tripAndMetadata.trip.tripId + " : ThreadName: " + Thread.currentThread().getName(), 3);

            // All three reads happen before the body is built, so the JSON matches the lists given
            // to the callback.
            TripAttribute[] tripAttributes = eventDao.getTripAttributes(tripAndMetadata.trip.tripId);
            Event[] uploadableEvents  = eventDao.getUploadableTripEvents(tripAndMetadata.trip.tripId);
            List<RouteFileInfo> uploadableRouteFiles = routeFileDao.findNotUploadedByTrip(tripAndMetadata.trip.tripId);
            JSONObject jsonObject =  buildTripJson(
                tripAndMetadata.trip,
                tripAttributes,
                uploadableEvents,
                uploadableRouteFiles
            );
            UploadFailureCallback failureCallback = new UploadFailureCallback(
                this,
                tripAndMetadata,
                uploadableEvents,
                uploadableRouteFiles,
                jsonObject
            );

            int uploadState = tripAndMetadata.tripMetadata.uploadState;
            if (uploadState == 1) {
                RemoteApi.stopTrip(context, jsonObject, failureCallback);
            } else if (uploadState == 0) {
                RemoteApi.updateTrip(context, tripAndMetadata.trip, jsonObject, failureCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LMLogger.getInstance(context).logError(TAG, "uploadFinishedTripToCloud", "Json exception while uploading trip:"+ tripAndMetadata.tripMetadata.tripId+" e="+e.getMessage() + " : ThreadName: " + Thread.currentThread().getName(), 2, null);
            // When the body cannot be built, no request is sent and the trip's upload flags are
            // cleared through clearUploadFlags.
            tripDao.clearUploadFlags(tripAndMetadata.trip.tripId);

        }
    }

    /**
     * Builds the full trip JSON: the optional push-notification device entry, identity and timing
     * fields, maximum event and route-file indexes, sdk data, locations for newer SDK versions,
     * device model, the trip attributes (which may nest), then route files, events, common block
     * and driver name. Later puts replace earlier keys, so the order of these blocks decides which
     * value wins.
     */
    public final JSONObject buildTripJson(Trip trip,
                                    TripAttribute[] attributes,
                                    Event[] uploadableEvents,
                                    List<RouteFileInfo> uploadableRouteFiles) throws JSONException {
        JSONObject metadata = new JSONObject();
        String notificationToken = null;
        // A stored notification token is always used as is; registration is tried only when none
        // is stored and the trip has dvr or edvr consent.
        if(!DeviceUtils.isNullOrEmpty(trip.notificationToken)) {
            notificationToken = trip.notificationToken;
        } else if (trip.dvr || trip.edvr) {
            boolean subscribePushy = false;
            // RIDECAM_PLUS cameras always register; other cameras register only if their
            // fleet/asset config exists and hasDvrPackage is true. A null cameraType would throw
            // here.
            if (!trip.cameraType.equalsIgnoreCase("RIDECAM_PLUS")) {
                LMConfig config = ConfigLoader.loadConfig(context, trip.fleetId, trip.assetId);
                // When no local config exists, a remote fetch is requested and the local config
                // read again right after, so a config the fetch saved by then is used.
                if (config == null) {
                    // try to fetch config from remote
                    RemoteApi.getFleetConfiguration(context, trip.fleetId, trip.assetId, new PreviewSink(this, context, trip.fleetId, trip.assetId), true);
                    config = ConfigLoader.loadConfig(context, trip.fleetId, trip.assetId);
                }

                if (config != null && config.hasDvrPackage()) {
                    subscribePushy = true;
                }
            } else {
                subscribePushy = true;
            }

            if (subscribePushy) {
                notificationToken = PushyUtil.registerPushy(context);
            }
        }
        // The device object is created only when a token exists; the later device block reuses it
        // through optJSONObject so the token fields are kept.
        if(notificationToken != null){
            JSONObject device = metadata.optJSONObject("device");
            if(device == null) {
                device = new JSONObject();
            }
            device.put("notificationToken", notificationToken);
            device.put("notificationService", "Pushy");
            metadata.put("device", device);
        }
        metadata.put("tripId", trip.tripId);
        metadata.put("asset", buildAssetJson(trip));
        metadata.put("fleetId", trip.fleetId);
        metadata.put("driverId", trip.driverId);

        // "ongoing" is the inverse of the finished flag, so the same builder serves ongoing and
        // finished uploads.
        metadata.put("ongoing", !trip.finished);
        metadata.put("ignitionId", trip.ignitionId);
        metadata.put("ignitionTripIndex", trip.ignitionTripIndex);
        metadata.put("division", trip.division);
        metadata.put("timeZoneId", trip.timeZoneID);
        // Example: a stored offset of 300 is sent as -300, and -60 as 60.
        metadata.put("timezoneOffset", -1*trip.timeZoneOffset); // Reversing the direction of offset before sending to cloud.

        metadata.put("startTimeUTC", DateUtils.formatIso(trip.tripStartTime));
        // An unfinished trip has no stop time, so the end time falls back to the start time and
        // both ISO strings are equal.
        Long endTimeUTC = (trip.tripStopTime == null) ? trip.tripStartTime : trip.tripStopTime;
        metadata.put("endTimeUTC", DateUtils.formatIso(endTimeUTC));

        metadata.put("tripDistance", trip.tripDistance);
        // driverAssigned is false only for the literal "_UNASSIGNED" id; a null driverId would
        // throw here.
        metadata.put("driverAssigned", !trip.driverId.equals("_UNASSIGNED"));

        metadata.put("didStartTripAutomatically", trip.didStartTripAutomatically);
        metadata.put("dvrConsent", trip.dvr);
        metadata.put("edvrConsent", trip.edvr);

        DataUploadDaoImpl dataUploadDaoImpl = (DataUploadDaoImpl) dataUploadDao;
        String routeFileTripId = trip.tripId;
        // Highest route_file_info index for the trip, read through a raw query; the 0 fallback
        // covers an empty cursor.
        RoomSQLiteQuery routeFileQuery = RoomSQLiteQuery.acquire("select max(file_index) from route_file_info where trip_id = ?",
                1);
        if (routeFileTripId == null) {
            routeFileQuery.bindNull(1);
        } else {
            routeFileQuery.bindString(1, routeFileTripId);
        }
        dataUploadDaoImpl.__db.assertNotSuspendingTransaction();
        Cursor routeFileCursor = DBUtil.query(dataUploadDaoImpl.__db, routeFileQuery, false, null);
        int maxRouteFileIndex;
        try {
            // MAX over no rows still returns one row, so what is stored for a trip with no files
            // is whatever getInt gives for that NULL column.
            maxRouteFileIndex = routeFileCursor.moveToFirst() ? routeFileCursor.getInt(0) : 0;
        } finally {
            routeFileCursor.close();
            routeFileQuery.release();
        }
        DallaDexDao_Impl eventDaoImpl = (DallaDexDao_Impl) eventDao;
        String eventTripId = trip.tripId;
        RoomSQLiteQuery eventQuery = RoomSQLiteQuery.acquire("SELECT MAX(events.event_index) FROM events WHERE events.trip_id=?",
                1);
        if (eventTripId == null) {
            eventQuery.bindNull(1);
        } else {
            eventQuery.bindString(1, eventTripId);
        }
        eventDaoImpl.db.assertNotSuspendingTransaction();
        Cursor eventCursor = DBUtil.query(eventDaoImpl.db, eventQuery, false, null);
        int maxEventIndex;
        try {
            maxEventIndex = eventCursor.moveToFirst() ? eventCursor.getInt(0) : 0;
        } finally {
            eventCursor.close();
            eventQuery.release();
        }
        metadata.put("maxEventIndex", maxEventIndex);
        metadata.put("maxRouteFileIndex", maxRouteFileIndex);
        JSONObject sdkStats = new JSONObject();
        sdkStats.put("versionCode", trip.versionCode);
        sdkStats.put("versionName", trip.versionName);
        metadata.put("sdk", sdkStats);

        // firstLocation and lastLocation are added only when the stored versionCode is above
        // 53000; older records send neither.
        if (trip.versionCode > 53000) {
            putLocation("firstLocation", metadata, trip.firstLocation);
            putLocation("lastLocation", metadata, trip.lastLocation);
        }

        // Reuses any device object made for the notification token so model is added next to it
        // rather than replacing it.
        JSONObject deviceConfigJSONObject = metadata.optJSONObject("device");
        if(deviceConfigJSONObject == null){
            deviceConfigJSONObject = new JSONObject();
        }
        deviceConfigJSONObject.put("model", DeviceUtils.getDeviceName());

        // With org.json, putting a null value removes the key, so this line leaves
        // deviceSubVariant out of the body.
        deviceConfigJSONObject.put("deviceSubVariant", null);

        metadata.put("device", deviceConfigJSONObject);

        // Attributes are applied after the fixed fields, so an attribute with the same name, such
        // as "tripId", replaces the value set above.
        for (TripAttribute attr : attributes) {
            // Handle/parse nested values
            if (attr.name.contains(".")) {
                // A dotted name walks or creates nested objects. Example: "camera.settings.mode"
                // with value "auto" ends as metadata.camera.settings.mode = "auto", reusing camera
                // or settings if they already exist as objects.
                String[] keys = attr.name.split("\\.");
                JSONObject json = metadata;
                for (int nestedLevel = 0; nestedLevel < keys.length; nestedLevel++) {
                    if (nestedLevel == keys.length - 1) {
                        putTypedValue(json, keys[nestedLevel], attr.value, attr.type);
                    } else {
                        JSONObject inner = null;
                        // getJSONObject throws for a missing key or a non-object value; either
                        // case leaves inner null, and the put below then replaces that key with a
                        // new empty object.
                        try {
                            inner = json.getJSONObject(keys[nestedLevel]);
                        } catch (JSONException exc) {
                            // Having exception is ok
                        }

                        if (inner == null) {
                            json.put(keys[nestedLevel], new JSONObject());
                            json = json.getJSONObject(keys[nestedLevel]);
                        } else {
                            json = inner;
                        }
                    }
                }

            } else {
                putTypedValue(metadata, attr.name, attr.value, attr.type);
            }

        }

        // The string "null" is a fallback that applies only when no attribute set cameraSerialId.
        if(!metadata.has("cameraSerialId")){
            metadata.put("cameraSerialId", "null");
        }
        // Route files, events and common are set after the attributes, so they always win over
        // attributes with these key names.
        JSONArray routeFiles = routeFilesToJson(uploadableRouteFiles);
        metadata.put("routeFiles",routeFiles);

        JSONArray events = eventsToJson(uploadableEvents);
        metadata.put("events", events);

        JSONObject common = buildCommonJson(trip);
        metadata.put("common", common);

        // driverName is added only when present, so the key is absent rather than null for trips
        // without a name.
        String tripDriverName = trip.driverName;
        if (tripDriverName != null) {
            metadata.put("driverName", tripDriverName);
        }
        return metadata;
    }

    /**
     * Builds the asset block shared by the trip body and the common block. packages must be valid
     * JSON array text: an invalid or null value throws JSONException to the caller, which abandons
     * that upload. Invalid metadata text, by contrast, is only printed and the key left out.
     */
    public final JSONObject buildAssetJson(Trip trip) throws JSONException {
        JSONObject asset = new JSONObject();

        asset.put("assetId", trip.assetId);
        asset.put("dutyType", trip.dutyType);
        asset.put("cameraType", trip.cameraType);
        JSONArray packages = new JSONArray(trip.packages); // check if the packages is valid json array
        // RIDECAM_PLUS assets also get a plan, "STANDARD" when none is stored, and the same
        // packages array under both "plusPackages" and "packages".
        if (trip.cameraType.equals("RIDECAM_PLUS")) {
            asset.put("ridecamPlusPlan", DeviceUtils.isNullOrEmpty(trip.ridecamPlusPlan) ? "STANDARD" : trip.ridecamPlusPlan);
            asset.put("plusPackages", packages);
            asset.put("packages", packages);
        } else {
            asset.put("packages", packages);
        }
        if (trip.metadata != null) {
            try {
                JSONObject assetTripMetadata = new JSONObject(trip.metadata); // check if the metadata is valid json
                asset.put("metadata", assetTripMetadata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return asset;
    }

    /**
     * Builds the common block. With a trip it copies the trip's time-zone data, division and
     * asset; with null, used for independent events, it derives the offset and zone id from the
     * device's default time zone at the current wall-clock time.
     */
    public final JSONObject buildCommonJson(@Nullable Trip trip) throws JSONException {
        JSONObject common =  new JSONObject();
        // region_id comes from prefs and defaults to 0 when unset.
        common.put("regionId", PrefsStore.getIntOrDefault(context, "region_id", 0));

        // Trip is null for independent events
        if (trip != null) {
            common.put("timezoneOffset", -1*trip.timeZoneOffset); // Reversing the direction of offset before sending to cloud.
            common.put("timeZoneId", trip.timeZoneID);
            common.put("division", trip.division);
            common.put("asset", buildAssetJson(trip));
        } else {
            // getOffset returns milliseconds and includes daylight saving at that instant.
            int zoneOffset = TimeZone.getDefault().getOffset(DeviceUtils.getWallClockMillis());
            SimpleDateFormat isoFormat = DateUtils.isoFormat;
            // Converts milliseconds to minutes and negates, matching the trip path. Example:
            // UTC+5:30 gives 19800000 ms, then 330 minutes, sent as -330.
            common.put("timezoneOffset", -1*(zoneOffset / (60*1000)));
            common.put("timeZoneId", TimeZone.getDefault().getID());
        }

        return common;
    }

    /**
     * Converts each event with its own getJSONObject; events that return null are dropped, so the
     * array can be shorter than the input while the caller still holds the full list.
     */
    public final JSONArray eventsToJson(Event[] uploadableEvents) {
        JSONArray events = new JSONArray();
        for (Event event : uploadableEvents) {
            JSONObject eventObj = event.getJSONObject();
            if (eventObj != null) {
                events.put(eventObj);
            }
        }
        return events;
    }

    /**
     * Each route file becomes an object with fileType "pathInfo" and its index; the fileName is
     * s3FileName when set, otherwise the local name.
     */
    public final JSONArray routeFilesToJson(List<RouteFileInfo> uploadableRouteFiles) {
        JSONArray files = new JSONArray();
        for (RouteFileInfo file : uploadableRouteFiles) {
            JSONObject fileObj = new JSONObject();
            try {
                if (file.s3FileName != null) {
                    fileObj.put("fileName", file.s3FileName);
                } else {
                    fileObj.put("fileName", file.name);
                }

                fileObj.put("fileType", "pathInfo");
                fileObj.put("routeFileIndex", file.index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even after a JSONException, so a file can appear with only
            // some of its fields.
            files.put(fileObj);
        }
        return files;
    }

    /**
     * Writes the request id onto each event row, each update in its own transaction, with
     * parameter 1 the request id and parameter 2 the event id. The callers in this class pass the
     * trip id. A null array is ignored; an empty one does nothing.
     */
    public final void linkEventsToRequest(String requestId, Event[] uploadableEvents) {
        if (uploadableEvents == null) return;
        for (Event event : uploadableEvents) {
            String eventId = event.eventId;
            DallaDexDao_Impl eventDaoImpl = (DallaDexDao_Impl) eventDao;
            eventDaoImpl.db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = eventDaoImpl.linkEventToRequestStatement.acquire();
            if (requestId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, requestId);
            }
            if (eventId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, eventId);
            }
            // One transaction per event means events already updated stay updated if a later one
            // fails.
            eventDaoImpl.db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                eventDaoImpl.db.setTransactionSuccessful();
            } finally {
                eventDaoImpl.db.endTransaction();
                eventDaoImpl.linkEventToRequestStatement.release(statement);
            }
        }
    }

    /**
     * Marks each route file as uploaded by its (trip id, index) pair, one transaction per file;
     * callers pass the lists that were actually sent, so files added after the body was built stay
     * unsent.
     */
    public final void markRouteFilesUploaded(List<RouteFileInfo> uploadableRouteFiles ) {
        for (RouteFileInfo routeFile : uploadableRouteFiles) {
            String tripId = routeFile.tripId;
            int index = routeFile.index;
            RouteFileDaoImpl routeFileDaoImpl = (RouteFileDaoImpl) routeFileDao;
            routeFileDaoImpl.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = routeFileDaoImpl.updateStatement.acquire();
            if (tripId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, tripId);
            }
            statement.bindLong(2, index);
            routeFileDaoImpl.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                routeFileDaoImpl.database.setTransactionSuccessful();
            } finally {
                routeFileDaoImpl.database.endTransaction();
                routeFileDaoImpl.updateStatement.release(statement);
            }
        }
    }

    /**
     * Stores a string attribute under the JSON type given by its type code. A
     * NumberFormatException from codes 1 or 2 is printed and the key is left unset, while invalid
     * JSON for codes 5 or 6 throws JSONException to the caller.
     */
    public final void putTypedValue(JSONObject json, String key, String value, int type) throws JSONException {
        try {
            switch (type) {
                case 1:
                    // Example: "42" is stored as 42; "4.2" fails as an integer and the key is
                    // skipped.
                    json.put(key, Integer.valueOf(value));
                    break;
                case 2:
                    json.put(key, Double.valueOf(value));
                    break;
                case 3:
                    // Expects list text with brackets: the first and last characters are dropped
                    // and the rest split on ", ". Example: "[a, b]" gives ["a","b"], while "[]"
                    // gives [""], one empty string, because splitting an empty string yields one
                    // element.
                    String strValue = value.substring(1, value.length() - 1);
                    String[] strVals = strValue.split(", ");
                    JSONArray array = new JSONArray();
                    for (String str : strVals) array.put(str);
                    json.put(key, array);
                    break;
                case 4:
                    // Boolean.valueOf gives true only for "true" in any case; every other text,
                    // including "1", becomes false.
                    json.put(key, Boolean.valueOf(value));
                    break;
                case 5:
                    json.put(key, new JSONObject(value));
                    break;
                case 6:
                    json.put(key, new JSONArray(value));
                    break;
                default:
                    json.put(key, value);
                    break;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes latitude, longitude, altitude, bearing, speed, hasSpeed and accuracy under
     * locationName; the stored timestamp is not included. A null location would throw here.
     */
    public final void putLocation(String locationName, JSONObject jsonObject, LMLocation location) throws JSONException {
        JSONObject locationJson = new JSONObject();

        locationJson.put("latitude", location.latitude);
        locationJson.put("longitude", location.longitude);
        locationJson.put("altitude", location.altitude);
        locationJson.put("bearing", location.bearing);
        locationJson.put("speed", location.speed);
        locationJson.put("hasSpeed", location.hasSpeed);
        locationJson.put("accuracy", location.accuracy);
        jsonObject.put(locationName, locationJson);
    }

    /**
     * ON GOING UPLOAD TRIP STUFF HERE ******************************************
     */

    private void createOnGoingTrip(TripAndMetadata tripAndMetadata) {
        // Same data gathering and body as the finished-trip upload, plus statusUpdateTimestamp,
        // always sent through updateTrip with an OnGoingTripCallback that holds the events and
        // route files sent.
        try {
            LMLogger.getInstance(context).logMessage(TAG, "createOnGoingTrip", "Creating an OnGoing trip=" + tripAndMetadata.trip.tripId + " : ThreadName: " + Thread.currentThread().getName(), 2);

            TripAttribute[] tripAttributes = eventDao.getTripAttributes(tripAndMetadata.trip.tripId);
            Event[] uploadableEvents = eventDao.getUploadableTripEvents(tripAndMetadata.trip.tripId);
            List<RouteFileInfo> uploadableRouteFiles = routeFileDao.findNotUploadedByTrip(tripAndMetadata.trip.tripId);
            JSONObject jsonObject = buildTripJson(
                tripAndMetadata.trip,
                tripAttributes,
                uploadableEvents,
                uploadableRouteFiles
            );


            // Uses the stop time if set, otherwise the start time; for an unfinished trip this is
            // usually the start time.
            Long endTimeUTC = (tripAndMetadata.trip.tripStopTime == null) ? tripAndMetadata.trip.tripStartTime : tripAndMetadata.trip.tripStopTime;
            jsonObject.put("statusUpdateTimestamp", DateUtils.formatIso(endTimeUTC));

            RemoteApi.updateTrip(context, tripAndMetadata.trip, jsonObject, new OnGoingTripCallback(this, tripAndMetadata, uploadableEvents, uploadableRouteFiles));
        } catch (JSONException e) {
            e.printStackTrace();
            LMLogger.getInstance(context).logError(TAG, "createOnGoingTrip", "Json exception while creating OnGoing trip=" + tripAndMetadata.trip.tripId+" e="+e.getMessage() + " : ThreadName: "+Thread.currentThread().getName(), 2, null);
            // A failure to build the body turns off continuous updates for the trip through
            // disableContinuousUpdate, and nothing is sent.
            tripDao.disableContinuousUpdate(tripAndMetadata.trip.tripId);
        }
    }

    /**
     * Sends a continuous update for an ongoing trip and handles the response on the current
     * thread. It loads every unsent event for the trip, flags a significant update when any has
     * priority 150 or more, sends a smaller body than the full trip JSON, and passes the status
     * code and body straight to ContinuousUpdateCallback together with the lists that were sent.
     */
    private void callContinuousUpdate(final TripAndMetadata tripAndMetadata) {
        DallaDexDao_Impl eventDaoImpl = (DallaDexDao_Impl) eventDao;
        String tripId = tripAndMetadata.trip.tripId;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE trip_id = ? AND uploaded = 0",
                1);
        if (tripId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, tripId);
        }
        eventDaoImpl.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(eventDaoImpl.db, query, false, null);
        int eventCount;
        Event[] uploadableEvents;
        try {
            int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int isPublicIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_public");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int uploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded");
            // The array is sized from getCount before iterating, so each cursor row fills exactly
            // one slot.
            eventCount = cursor.getCount();
            uploadableEvents = new Event[eventCount];
            int position = 0;
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.eventId = cursor.getString(eventIdIndex);
                event.name = cursor.getString(nameIndex);
                event.value = cursor.getString(valueIndex);
                event.deviceId = cursor.getString(deviceIdIndex);
                event.timestamp = cursor.getLong(timestampIndex);
                event.tripId = cursor.getString(tripIdIndex);
                event.index = cursor.getInt(eventIndexIndex);
                event.type = cursor.getString(typeIndex);
                event.isPublic = cursor.getInt(isPublicIndex) != 0;
                event.priority = cursor.getInt(priorityIndex);
                event.uploaded = cursor.getInt(uploadedIndex) != 0;
                uploadableEvents[position] = event;
                position++;
            }
        } finally {
            cursor.close();
            query.release();
        }
        // Example: event priorities 40, 120 and 160 set the flag because 160 reaches 150;
        // priorities 40 and 120 alone do not.
        boolean shouldSendSignificantEvent = false;
        for (int i = 0; i < eventCount; i++) {
            if (uploadableEvents[i].priority >= 150) {//this is significant event and trip is eligible for the continuous update
                shouldSendSignificantEvent = true;
                break;
            }
        }
        //shouldSendStatsUpdate is true when the next update time (nextUpdateTimeStamp) is not reached yet and there is no significant event.
        final boolean shouldSendStatsUpdate = (tripAndMetadata.tripMetadata.nextUpdateTimeStamp > DeviceUtils.getWallClockMillis()) && (!shouldSendSignificantEvent);

        // Route files are read after the events; files saved between the two reads can be sent
        // with events that were read earlier.
        List<RouteFileInfo> uploadableRouteFiles = routeFileDao.findNotUploadedByTrip(tripAndMetadata.trip.tripId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripAndMetadata.trip.tripId);
            jsonObject.put("fleetId", tripAndMetadata.trip.fleetId);
            jsonObject.put("driverId", tripAndMetadata.trip.driverId);
            JSONArray jsonEventsArray = eventsToJson(uploadableEvents);
            jsonObject.put("events", jsonEventsArray);

            jsonObject.put("ongoing", true);
            JSONArray routeFiles = routeFilesToJson(uploadableRouteFiles);
            jsonObject.put("routeFiles",routeFiles);
            // Example: with next update 60000 ms in the future and no priority-150 event this is
            // true; once the next update time has passed, or a significant event is present, it is
            // false. The same value is given to the callback.
            jsonObject.put("skipTripStatsUpdate", shouldSendStatsUpdate);
            jsonObject.put("significantCriteriaUpdate", shouldSendSignificantEvent);
            jsonObject.put("timezoneOffset", -1*tripAndMetadata.trip.timeZoneOffset);
            jsonObject.put("timeZoneId", tripAndMetadata.trip.timeZoneID);

            if (tripAndMetadata.trip.driverName != null) {
                jsonObject.put("driverName", tripAndMetadata.trip.driverName);
            }

            JSONObject common = buildCommonJson(tripAndMetadata.trip);
            jsonObject.put("common", common);

            // Duration in whole seconds from start to stop, or 0 while the stop time is null.
            // Example: start 1,000,000 and stop 1,605,000 ms give 605.
            Long duration = (tripAndMetadata.trip.tripStopTime == null) ? tripAndMetadata.trip.tripStartTime : tripAndMetadata.trip.tripStopTime;
            duration -= tripAndMetadata.trip.tripStartTime;
            duration /= 1000;
            jsonObject.put("tripDuration",duration);
            jsonObject.put("tripDistance", tripAndMetadata.trip.tripDistance);
            // lastKnownLocation always carries the trip's last location, with no version check as
            // in buildTripJson.
            putLocation("lastKnownLocation", jsonObject, tripAndMetadata.trip.lastLocation);

            Long endTimeUTC = (tripAndMetadata.trip.tripStopTime == null) ? tripAndMetadata.trip.tripStartTime : tripAndMetadata.trip.tripStopTime;
            jsonObject.put("statusUpdateTimestamp", DateUtils.formatIso(endTimeUTC));

            // This body carries its own device object with the OS and the stored deviceId as imei,
            // not the notification fields of the full trip body.
            JSONObject device = new JSONObject();
            device.put("os", "Android");
            device.put("imei", tripAndMetadata.trip.deviceId);
            jsonObject.put("device", device);

            JSONObject sdkStats = new JSONObject();
            sdkStats.put("versionCode", tripAndMetadata.trip.versionCode);
            sdkStats.put("versionName", tripAndMetadata.trip.versionName);
            jsonObject.put("sdk", sdkStats);

        } catch (JSONException e) {
            e.printStackTrace();
            LMLogger.getInstance(context).logError(TAG, "callContinuousUpdate", "Json exception while building continuous update for trip=" + tripAndMetadata.trip.tripId + " e=" + e.getMessage() + " : ThreadName: " + Thread.currentThread().getName(), 2, null);
            tripDao.disableContinuousUpdate(tripAndMetadata.trip.tripId);
            return;
        }

        LMLogger.getInstance(context).logMessage(TAG, "callContinuousUpdate", "Sending continuous update for trip=" + tripAndMetadata.trip.tripId + " : ThreadName: " + Thread.currentThread().getName(), 2);
        // The callback receives shouldSendStatsUpdate as its skip flag, so the next-update time is
        // moved only for non-skip updates.
        RequestResultHandler callback = new ContinuousUpdateCallback(this, tripAndMetadata, uploadableEvents, uploadableRouteFiles, shouldSendStatsUpdate);
        HttpClient request = new HttpClient(HttpRequests.getWebApiUrl(context) + "update-ongoing-trip", false, context);
        request.method = "POST";
        request.body = jsonObject.toString();
        request.fallbackTrafficTag = 10004;
        request.retryDelay = 1000;
        // send runs synchronously, so the whole update, response handling included, finishes
        // before uploadTrips moves on to the next trip.
        NetworkResponse response = request.send();
        callback.onResponse(request.context, response.statusCode, response.body);
    }

}
