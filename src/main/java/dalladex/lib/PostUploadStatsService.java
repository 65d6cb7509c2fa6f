/*
 * Reads per-file upload status changes from the local database and reports them to the server, one
 * trip at a time, as a PATCH request on that trip. shouldStart allows a run only when stats are
 * pending and the internet is reachable. start then spawns a worker thread that takes a class-wide
 * lock and runs uploadPendingStats, which walks the pending trips and hands each one to
 * postTripStats. postTripStats reads batches of changed file rows, groups them into event and
 * route-file JSON, and passes the payload to postStatsRequest, whose handler either marks the rows
 * as reported or counts a failure. The failure counter is shared across every trip in a run, and
 * once it exceeds two all loops stop and the finish callback fires.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadStatsService implements ServiceComponent {

    /**
     * getJobId returns this spec's stream id, 10004, so the scheduler identifies this component by
     * that number.
     */
    public static final StreamSpec SERVICE_INFO = new StreamSpec(10004, PostUploadStatsService.class, ServiceKind.VARIANT_13, ServiceKind.VARIANT_14);
    private static final String TAG = "PostUploadStats";

    /**
     * Set only by start; stop interrupts it, so stop depends on start having run first.
     */
    public Thread uploadThread;
    public final Context context;
    public DallaDexDao requestDao;
    public TripDao tripDao;
    public FileDao uploadStatsDao;
    /**
     * Assigned in start and invoked from the finally block in runUploadsLocked, once for each run.
     */
    public Finish finishCallback;
    /**
     * Counts failed stats requests for this instance across all trips of a run; the shown code
     * only increments it, so three failures end the run through hasTooManyFailures.
     */
    public int failureCount;
    /**
     * Static, so at most one instance in the process runs an upload pass at a time; a second
     * worker blocks in runUploadsLocked until the first finishes.
     */
    public static final Object lock = new Object();

    /**
     * Takes all three DAOs from the same context up front, so the worker thread needs nothing more
     * from the caller.
     */
    public PostUploadStatsService(DallaDex dallaDex) {
        this.context = dallaDex.getContext();
        requestDao = AppDatabase.getDao(context);
        tripDao = AppDatabase.getTripDAO(context);
        uploadStatsDao = AppDatabase.getFileDao(context);
    }

    /**
     * Cheap pre-check run before a component is created: true only when some trip has pending
     * upload stats and the device has internet access.
     */
    public static boolean shouldStart(DallaDex dallaDex) {
        Context context = dallaDex.context;
        FileDao uploadStatsDao = AppDatabase.getFileDao(context);
        // The current wall-clock time is handed to the DAO, which alone decides which trips count
        // as pending at that moment.
        boolean hasStats = uploadStatsDao.hasTripsToUploadStats(DeviceUtils.getWallClockMillis());
        LMLogger.getInstance(context).logMessage(TAG, "start", "Pending uploadStats for trips:" + hasStats, 2);
        // Because of the short-circuit &&, the network check runs only when stats are pending; the
        // log line above records the pending flag either way.
        return hasStats && NetworkUtils2.isInternetAvailable(context);
    }

    @Override
    public int getJobId() {
        return SERVICE_INFO.streamId;
    }

    @Override
    public void start(Finish onFinishCallback) {
        finishCallback = onFinishCallback;
        // The whole upload pass runs on a new thread, so the blocking HTTP calls and database
        // reads stay off the caller's thread.
        uploadThread = NamedThreadFactory.getInstance().newThread(this::runUploadsLocked);
        // Appending the wall-clock millis gives each run's thread a distinct name.
        uploadThread.setName("PostUploadStats: " + DeviceUtils.getWallClockMillis());
        uploadThread.start();
    }

    /**
     * Holds the static lock for the entire pass, so passes from different instances never
     * interleave their reads and status updates.
     */
    public final void runUploadsLocked() {
        synchronized (lock) {
            try {
                uploadPendingStats();
            } finally {
                // Runs even if uploadPendingStats throws, so the owner is always told that the run
                // has ended.
                finishCallback.onFinish();
            }
        }
    }

    /**
     * Repeats until the DAO reports no trips with pending stats or the failure limit is hit, so
     * work added during a pass is picked up by the next fetch.
     */
    public final void uploadPendingStats() {
        List<UploadStatsData> statsList = uploadStatsDao.getTripsToUploadStats();
        LMLogger.getInstance(context);
        statsList.size();
        while (!statsList.isEmpty() && !hasTooManyFailures()) {
            for (UploadStatsData uploadStatsData : statsList) {
                // Checked before each trip, so after the third failure no further trip in the
                // current list is attempted.
                if (hasTooManyFailures()) {
                    break;
                }
                postTripStats(uploadStatsData);
            }
            // Re-fetches instead of assuming the list is done: a trip stays pending while any of
            // its rows are unreported, so it can appear again.
            statsList = uploadStatsDao.getTripsToUploadStats();
            LMLogger.getInstance(context);
            statsList.size();
        }

    }


    /**
     * The threshold is strict: with failureCount 2 this returns false; the third failure makes it
     * 3 and stops every loop.
     */
    public final boolean hasTooManyFailures() {
        return failureCount > 2;
    }

    /**
     * Keeps posting batches for one trip until no changed rows remain or the failure limit is
     * reached. Each batch is built into a single JSON body and sent through postStatsRequest.
     */
    public final void postTripStats(UploadStatsData statsData) {
        LMLogger.getInstance(context).logMessage(TAG, "postAllPendingUploadStatisticsForTrip", "Posting file upload statistics for trip:" + statsData.tripId, 2);
        // The only exits are the return below; every other path either sends the batch or marks
        // its rows with an error suffix through updateUploadStatusTimestamp and then re-queries.
        while (true) {

            // Files of the trip whose upload status changed since it was last reported
            String tripId = statsData.tripId;
            FileDaoImpl fileInfoDaoImpl = (FileDaoImpl) uploadStatsDao;
            // Selects up to 500 of the trip's files that are flagged for upload, have a target
            // index and key, and whose status timestamp differs from the last reported one (or was
            // never reported). Non-pathInfo files are joined to their event and pathInfo files to
            // their route file. A row qualifies when neither joined row has an uploaded flag, or
            // when either one is uploaded.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select lm_file_info.* from (select * from lm_file_info where trip_id = ?) as lm_file_info  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) where lm_file_info.upload = 1    and lm_file_info.target_event_index is not null    and lm_file_info.target_event_key is not null    and (lm_file_info.last_updated_upload_status_timestamp is null        or lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp)   and ((events.uploaded is null and route_file_info.uploaded is null)        or (events.uploaded = 1 or route_file_info.uploaded = 1)) limit 500",
                    1);
            // Binding NULL makes "trip_id = ?" match no row under SQL comparison rules, so a null
            // trip id yields an empty list and an immediate return.
            if (tripId == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, tripId);
            }
            // Room check that this blocking read is not made from inside a suspending transaction.
            fileInfoDaoImpl.database.assertNotSuspendingTransaction();
            // The query runs directly on the DAO implementation's database, with no copying of the
            // cursor and no cancellation signal.
            Cursor cursor = DBUtil.query(fileInfoDaoImpl.database, query, false, null);
            List<LMFileInfo> fileInfoList;
            try {
                // Column positions are resolved by name once per batch; a missing column throws
                // before any row is read.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
                int s3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name");
                int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
                int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                int uploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload");
                int readyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ready");
                int uploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded");
                int droppedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropped");
                int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                int allowOnlyDirectUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "allow_only_direct_upload");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_type");
                int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                int regionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "region_id");
                int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                int mediaCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_category");
                int targetEventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_event_index");
                int targetEventKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_event_key");
                int sourceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source_type");
                int fileIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_index");
                int uploadStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_status");
                int uploadStatusReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_reason");
                int uploadStatusMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_message");
                int uploadStatusTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_timestamp");
                int lastUpdatedUploadStatusTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "last_updated_upload_status_timestamp");
                int uploadedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded_timestamp");
                int firstUploadAttemptTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "first_upload_attempt_timestamp");
                int attemptCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
                int uploadFromSmartCamAttemptCountIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "upload_from_smartcam_attempt_count");
                int networkTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
                int signalStrengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signal_strength");
                int networkSubTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_sub_type");
                int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
                int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                int timeTakenForUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_taken_for_upload");
                int totalDataUploadedSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_data_uploaded_size");
                int totalTimeTakenForUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_time_taken_for_upload");
                int networkUsageTagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_usage_tag");
                int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
                fileInfoList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    LMFileInfo info = new LMFileInfo();
                    info.id = cursor.getLong(idIndex);
                    info.fileName = cursor.getString(fileNameIndex);
                    info.s3FileName = cursor.getString(s3FileNameIndex);
                    info.filePath = cursor.getString(filePathIndex);
                    info.deviceId = cursor.getString(deviceIdIndex);
                    info.upload = cursor.getInt(uploadIndex) != 0;
                    info.ready = cursor.getInt(readyIndex) != 0;
                    info.uploaded = cursor.getInt(uploadedIndex) != 0;
                    info.dropped = cursor.getInt(droppedIndex) != 0;
                    info.deleted = cursor.getInt(deletedIndex) != 0;
                    info.allowOnlyDirectUpload = cursor.getInt(allowOnlyDirectUploadIndex) != 0;
                    info.timestamp = cursor.getLong(timestampIndex);
                    info.contentType = cursor.getString(contentTypeIndex);
                    info.category = cursor.getString(categoryIndex);
                    info.regionId = cursor.getInt(regionIdIndex);
                    info.tripId = cursor.getString(tripIdIndex);
                    info.mediaCategory = cursor.getInt(mediaCategoryIndex);
                    // Nullable columns are tested with isNull first, so an absent value stays null
                    // on the entity instead of becoming a number.
                    if (cursor.isNull(targetEventIndexIndex)) {
                        info.targetEventIndex = null;
                    } else {
                        info.targetEventIndex = cursor.getInt(targetEventIndexIndex);
                    }
                    info.targetEventKey = cursor.getString(targetEventKeyIndex);
                    info.sourceType = cursor.getString(sourceTypeIndex);
                    info.fileIndex = cursor.getInt(fileIndexIndex);
                    info.uploadStatus = cursor.getString(uploadStatusIndex);
                    info.uploadStatusReason = cursor.getString(uploadStatusReasonIndex);
                    info.uploadStatusMessage = cursor.getString(uploadStatusMessageIndex);
                    if (cursor.isNull(uploadStatusTimestampIndex)) {
                        info.uploadStatusTimestamp = null;
                    } else {
                        info.uploadStatusTimestamp = cursor.getLong(uploadStatusTimestampIndex);
                    }
                    if (cursor.isNull(lastUpdatedUploadStatusTimestampIndex)) {
                        info.lastUpdatedUploadStatusTimestamp = null;
                    } else {
                        info.lastUpdatedUploadStatusTimestamp = cursor.getLong(lastUpdatedUploadStatusTimestampIndex);
                    }
                    if (cursor.isNull(uploadedTimestampIndex)) {
                        info.uploadedTimestamp = null;
                    } else {
                        info.uploadedTimestamp = cursor.getLong(uploadedTimestampIndex);
                    }
                    if (cursor.isNull(firstUploadAttemptTimestampIndex)) {
                        info.firstUploadAttemptTimestamp = null;
                    } else {
                        info.firstUploadAttemptTimestamp = cursor.getLong(firstUploadAttemptTimestampIndex);
                    }
                    if (cursor.isNull(attemptCountIndex)) {
                        info.attemptCount = null;
                    } else {
                        info.attemptCount = cursor.getInt(attemptCountIndex);
                    }
                    info.uploadFromSmartCamAttemptCount = cursor.getInt(uploadFromSmartCamAttemptCountIndex);
                    info.networkType = cursor.getString(networkTypeIndex);
                    if (cursor.isNull(signalStrengthIndex)) {
                        info.signalStrength = null;
                    } else {
                        info.signalStrength = cursor.getInt(signalStrengthIndex);
                    }
                    info.networkSubType = cursor.getString(networkSubTypeIndex);
                    info.metadata = cursor.getString(metadataIndex);
                    info.fileSize = cursor.getLong(fileSizeIndex);
                    info.timeTakenForUpload = cursor.getLong(timeTakenForUploadIndex);
                    info.totalDataUploadedSize = cursor.getLong(totalDataUploadedSizeIndex);
                    info.totalTimeTakenForUpload = cursor.getLong(totalTimeTakenForUploadIndex);
                    info.networkUsageTag = cursor.getInt(networkUsageTagIndex);
                    info.notificationId = cursor.getString(notificationIdIndex);
                    fileInfoList.add(info);
                }
            } finally {
                // The cursor is closed and the query released back to Room's pool even if mapping
                // throws; a fresh query is acquired on each pass.
                cursor.close();
                query.release();
            }

            // The normal end: no changed rows remain. Failures raised by an earlier batch also
            // stop the loop here, before more JSON is built.
            if (fileInfoList.isEmpty() || hasTooManyFailures()) {
                return;
            }
            fileInfoList.size();
            JSONArray eventStats = new JSONArray();
            JSONArray routeFileStats = new JSONArray();
            for (LMFileInfo fileInfo : fileInfoList) {
                // Rows with a null or zero target index, or a null key, are left out of the
                // payload; if every row is left out, both arrays stay empty and the whole batch
                // takes the Unknown Error path below.
                if (fileInfo.targetEventIndex == null ||
                        fileInfo.targetEventKey == null ||
                        fileInfo.targetEventIndex == 0) {
                    continue;
                }

                // Route files go into their own array keyed by routeFileIndex and are not grouped
                // under events.
                if (Objects.equals(fileInfo.category, "pathInfo")) {
                    assert (fileInfo.targetEventIndex != null);
                    assert (fileInfo.targetEventKey != null);
                    try {
                        JSONObject routeFileStatus = new JSONObject();
                        routeFileStatus.put("routeFileIndex", fileInfo.targetEventIndex.intValue());
                        routeFileStatus.put("status", fileInfo.uploadStatus);
                        if (fileInfo.uploadStatusReason != null) {
                            routeFileStatus.put("reason", fileInfo.uploadStatusReason);
                        }
                        if (fileInfo.uploadStatusMessage != null) {
                            routeFileStatus.put("message", fileInfo.uploadStatusMessage);
                        }
                        if (fileInfo.attemptCount != null) {
                            routeFileStatus.put("attemptCount", fileInfo.attemptCount);
                        }
                        if (fileInfo.networkType != null) {
                            routeFileStatus.put("networkType", fileInfo.networkType);
                        }
                        if (fileInfo.networkSubType != null) {
                            routeFileStatus.put("networkSubType", fileInfo.networkSubType);
                        }
                        if (fileInfo.signalStrength != null) {
                            routeFileStatus.put("signalStrength", fileInfo.signalStrength);
                        }
                        if (fileInfo.firstUploadAttemptTimestamp != null) {
                            // Taking the max with the file's own timestamp means a reported time
                            // is never earlier than the file record itself.
                            routeFileStatus.put("firstUploadAttemptTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp, fileInfo.firstUploadAttemptTimestamp)));
                        }
                        // The update time is the larger of timestamp plus attempt count and the
                        // status timestamp. For example, timestamp 1000, attemptCount 3 and status
                        // timestamp 900 gives 1003; a status timestamp of 5000 gives 5000; with no
                        // status timestamp and no attempts it is just 1000.
                        routeFileStatus.put("statusUpdateTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp + (fileInfo.attemptCount != null ? fileInfo.attemptCount : 0), fileInfo.uploadStatusTimestamp != null ? fileInfo.uploadStatusTimestamp : fileInfo.timestamp)));
                        if (fileInfo.uploadedTimestamp != null) {
                            routeFileStatus.put("uploadTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp, fileInfo.uploadedTimestamp)));
                        }
                        routeFileStatus.put("fileSize", fileInfo.fileSize);
                        routeFileStatus.put("timeTakenForUpload", fileInfo.timeTakenForUpload);
                        routeFileStatus.put("totalTimeTakenForUpload", fileInfo.totalTimeTakenForUpload);
                        routeFileStatus.put("totalUploadedDataSize", fileInfo.totalDataUploadedSize);
                        routeFileStats.put(routeFileStatus);
                    } catch (JSONException e) {
                        // A JSON failure drops only this file from the payload; the remaining
                        // files are still processed.
                        e.printStackTrace();
                    }
                    continue;
                }
                assert (fileInfo.targetEventIndex != null);
                assert (fileInfo.targetEventKey != null);

                try {
                    // Stats of all files of one event are grouped under a single entry
                    int eventIndex = fileInfo.targetEventIndex;
                    JSONObject eventUploadStats = null;
                    for (int i = 0; i < eventStats.length(); i++) {
                        JSONObject checkEventStat = eventStats.getJSONObject(i);
                        // Both sides are boxed Integers, because put stored the int index, so
                        // equals compares the values.
                        if (!Objects.equals(checkEventStat.get("eventIndex"), eventIndex)) {
                            continue;
                        }
                        eventUploadStats = eventStats.getJSONObject(i);
                        break;
                    }
                    if (eventUploadStats == null) {
                        eventUploadStats = new JSONObject().put("eventIndex", eventIndex);
                        eventStats.put(eventUploadStats);
                    }

                    JSONObject uploadStats = new JSONObject();
                    uploadStats.put("status", fileInfo.uploadStatus);
                    if (fileInfo.uploadStatusReason != null) {
                        uploadStats.put("reason", fileInfo.uploadStatusReason);
                    }
                    if (fileInfo.uploadStatusMessage != null) {
                        uploadStats.put("message", fileInfo.uploadStatusMessage);
                    }
                    uploadStats.put("statusUpdateTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp + (fileInfo.attemptCount != null ? fileInfo.attemptCount : 0), fileInfo.uploadStatusTimestamp != null ? fileInfo.uploadStatusTimestamp : fileInfo.timestamp)));
                    if (fileInfo.attemptCount != null) {
                        uploadStats.put("attemptCount", fileInfo.attemptCount);
                    }
                    if (fileInfo.networkType != null) {
                        uploadStats.put("networkType", fileInfo.networkType);
                    }
                    if (fileInfo.networkSubType != null) {
                        uploadStats.put("networkSubType", fileInfo.networkSubType);
                    }
                    if (fileInfo.signalStrength != null) {
                        uploadStats.put("signalStrength", fileInfo.signalStrength);
                    }
                    if (fileInfo.firstUploadAttemptTimestamp != null) {
                        uploadStats.put("firstUploadAttemptTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp, fileInfo.firstUploadAttemptTimestamp)));
                    }
                    if (fileInfo.uploadedTimestamp != null) {
                        uploadStats.put("uploadTimestamp", DateUtils.formatIso(Math.max(fileInfo.timestamp, fileInfo.uploadedTimestamp)));
                    }
                    uploadStats.put("fileSize", fileInfo.fileSize);
                    uploadStats.put("timeTakenForUpload", fileInfo.timeTakenForUpload);
                    uploadStats.put("totalTimeTakenForUpload", fileInfo.totalTimeTakenForUpload);
                    uploadStats.put("totalUploadedDataSize", fileInfo.totalDataUploadedSize);

                    // The mediaFiles key collects any number of files per event into an array,
                    // with each entry carrying its source, mediaFileIndex and nested stats.
                    if (fileInfo.targetEventKey.equals("mediaFiles")) {
                        String key = fileInfo.targetEventKey;
                        if (!eventUploadStats.has(key)) {
                            eventUploadStats.put(key, new JSONArray());
                        }
                        JSONArray videoArray = eventUploadStats.getJSONArray(key);
                        JSONObject videoUploadData = new JSONObject();
                        videoUploadData.put("source", fileInfo.sourceType);
                        videoUploadData.put("mediaFileIndex", fileInfo.fileIndex);
                        videoUploadData.put("uploadStats", uploadStats);
                        videoArray.put(videoUploadData);
                    } else {
                        // Any other key holds one file per event, stored under the key plus
                        // "UploadStatus"; a second file with the same key replaces the first. For
                        // example, the key "video" becomes "videoUploadStatus".
                        String eventKey = fileInfo.targetEventKey + "UploadStatus";
                        eventUploadStats.put(eventKey, uploadStats);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Rows were read but none produced JSON, so they are marked with ":Unknown Error"
            // rather than sent, and the next pass re-queries.
            if (eventStats.length() == 0 && routeFileStats.length() == 0) {
                LMLogger.getInstance(context).logError(TAG, "postUploadStatisticsForTripFiles",
                        "Unknown error while posting file upload statistics!, discarding all these files:"
                                + uploadStatsDao.getFileNames(fileInfoList), 2, null);
                uploadStatsDao.updateUploadStatusTimestamp(fileInfoList, ":Unknown Error");
                continue;
            }


            try {
                // The body is {"events":[...], "routeFilesStatus":[...], "sdk":{...}}, with either
                // array left out when it is empty.
                JSONObject uploadStats = new JSONObject();
                if (eventStats.length() > 0) {
                    uploadStats.put("events", eventStats);
                }
                if (routeFileStats.length() > 0) {
                    uploadStats.put("routeFilesStatus", routeFileStats);
                }
                Trip trip = tripDao.getTrip(statsData.tripId);
                // Without a trip there is no URI to PATCH, so the batch is marked ":trip not
                // found" and the loop moves to the next query.
                if (trip == null) {
                    LMLogger.getInstance(context).logError(TAG, "postUploadStatistics",
                            "error: trip not found while posting file upload statistics!, discarding all these files:"
                                    + uploadStatsDao.getFileNames(fileInfoList), 2, null);
                    uploadStatsDao.updateUploadStatusTimestamp(fileInfoList, ":trip not found");
                    continue;
                } else {
                    // The version code and name come from the trip record, not from the running
                    // app.
                    JSONObject sdkInfo = new JSONObject();
                    sdkInfo.put("versionCode", trip.versionCode);
                    sdkInfo.put("versionName", trip.versionName);
                    uploadStats.put("sdk", sdkInfo);
                }

                // Runs synchronously; when it returns, its handler has either updated these rows
                // or incremented failureCount, and the while loop re-queries.
                postStatsRequest(trip, uploadStats, statsData, fileInfoList);

            } catch (JSONException e) {
                // A JSON error while assembling the body marks the whole batch with the exception
                // message as its suffix, so the batch is not retried as-is.
                e.printStackTrace();
                LMLogger.getInstance(context).logError(TAG, "postUploadStatisticsForTripFiles",
                        "error:" + e.getMessage() + " while posting file upload statistics !," + " " +
                                " discarding all these files:" + uploadStatsDao.getFileNames(fileInfoList), 2, null);
                uploadStatsDao.updateUploadStatusTimestamp(fileInfoList, ":" + e.getMessage());

            }
        }
    }

    /**
     * Key for the failed-request record of one trip; for example, trip "abc" gives
     * "uploadStatistics_abc". Only the trip id affects the result.
     */
    public static String statsKey(PostUploadStatsService service, String tripId) {
        return "uploadStatistics_" + tripId;
    }

    /**
     * Sends the stats as a PATCH to the trip's URI on the calling thread, then hands the response
     * to a handler that updates the DAOs for exactly the files in this batch.
     */
    public final void postStatsRequest(Trip trip, JSONObject uploadStats, UploadStatsData statsData, final List<LMFileInfo> files) {


        Uri uri = RemoteApi.getTripUri(context, trip);
        HttpClient client = new HttpClient(uri, this.context);
        client.method = "PATCH";
        client.body = uploadStats.toString();
        // Passed on to the HTTP client as its traffic tag for these requests.
        client.fallbackTrafficTag = 10005;

        // Which of the two callbacks runs for a given status code is decided inside onResponse.
        RequestResultHandler resultHandler = new PermissionReporter() {
            @Override
            public void onFailure(int statusCode, String line) {
                // This is the only increment of failureCount in the shown code; it feeds
                // hasTooManyFailures, which both loops check.
                failureCount++;
                // The failure is recorded under the trip's key, and the stored record is then read
                // back to see whether it is now flagged to be dropped.
                recordFailedRequest(statsKey(PostUploadStatsService.this, statsData.tripId), statusCode, PostUploadStatsService.this.context);
                FailedHTTPRequest failedRequest = requestDao.getFailedRequest(statsKey(PostUploadStatsService.this, statsData.tripId));
                // When the record says to drop, the rows are marked ":dropped" plus the status
                // code and the record is deleted, so they are not sent again. Otherwise the rows
                // stay unreported and come back on the next query.
                if (failedRequest != null && failedRequest.dropRequest) {
                    LMLogger.getInstance(PostUploadStatsService.this.context).logError("NetworkOperation", "onFailure", "Error code:" + statusCode + " while posting file upload statistics" + " discarding all these files:" + uploadStatsDao.getFileNames(files), 2, null);
                    uploadStatsDao.updateUploadStatusTimestamp(files, ":dropped " + statusCode);
                    requestDao.deleteFailedRequest(statsKey(PostUploadStatsService.this, statsData.tripId));
                }
            }

            @Override
            public void onError(int statusCode, String line) {
                // This path logs the batch as posted, deletes the trip's failed-request record,
                // and marks the rows with an empty suffix, so the query stops returning them.
                LMLogger.getInstance(PostUploadStatsService.this.context).logMessage("NetworkOperation", "onSuccess", "Successfully posted upload statistics for:" + uploadStatsDao.getFileNames(files), 2);
                requestDao.deleteFailedRequest(statsKey(PostUploadStatsService.this, statsData.tripId));
                uploadStatsDao.updateUploadStatusTimestamp(files, "");
            }
        };

        // Blocks until the server answers; the status code and body are forwarded together with
        // the client's context.
        NetworkResponse response = client.send();
        resultHandler.onResponse(client.context, response.statusCode, response.body);

    }

    @Override
    public void stop() {
        // Interrupts the worker created by start; start must have been called first, because
        // uploadThread is null until then.
        uploadThread.interrupt();
    }

    @Override
    public String getName() {
        // Fixed display name for this component, independent of the thread name set in start.
        return "PostUploadStatisticsServiceComp";
    }
}
