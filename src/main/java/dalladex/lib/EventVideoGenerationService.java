/*
 * Generates MP4 files for pending event videos on one background thread, retries failures on a
 * backoff schedule and reports each outcome. start hands the thread its completion callback, run
 * serializes passes across instances and always reports the end of a pass, and generateEventVideos
 * alternates between querying due event_video rows, waiting on WAIT_LOCK when none are ready, and
 * sending each row through a VideoGenerator. A processed row is either marked generated,
 * rescheduled, cancelled and deleted, deleted when it has no file-info entry, or left as it is
 * when the generator returns 3. A pass ends on low storage, on stop(), or when nothing is due and
 * waiting is not allowed. stopRequested and WAIT_LOCK are the state shared with other threads.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventVideoGenerationService implements ServiceComponent, Runnable {

    /**
     * Written by stop() from another thread and by the worker when space runs low. It is volatile
     * so the worker's checks see writes from other threads. It is only ever set to true, so once
     * it is set this instance stays stopped.
     */
    public volatile boolean stopRequested = false;
    /**
     * getJobId returns this descriptor's streamId, so the job id is the first constructor
     * argument.
     */
    public static final StreamSpec SERVICE_DESCRIPTOR =
            new StreamSpec(10001, EventVideoGenerationService.class,
            ServiceKind.VARIANT_7, ServiceKind.VARIANT_8);
    public final DallaDex serviceContext;
    /**
     * Static, so the run bodies of every instance in the process are serialized. A second instance
     * blocks until the first one's whole pass, including its waits, is done.
     */
    public static final Object RUN_LOCK = new Object();
    public final Context context;



    // Delays before the next MP4 generation attempt, in milliseconds.
    public static  final int RETRY_DELAYS_MS[] = new int[] {
            0 * 1000, // No delay
            0 * 1000, // No delay
            1000 * 60 * 5, // 5 mins
            1000 * 60 * 20, // 20 mins
            1000 * 60  * 60 * 5 ,// 5 hrs
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
            1000 * 60 * 60 * 24, // 24 Hr Retries
    };

    /**
     * Static monitor the worker sleeps on when nothing is due. Because it is static, notifyWaiters
     * wakes waiters of every instance, not just this one.
     */
    public static final Object WAIT_LOCK = new Object();
    /**
     * Created in the constructor but started only by start(). A Thread can be started once, so
     * start() must be called at most once per instance.
     */
    public final Thread worker;
    /**
     * Later cast to DallaDexDao_Impl to reach its Room database and prepared statements directly,
     * so the object returned here must be that class.
     */
    public final DallaDexDao eventVideoDao;
    /**
     * Cast to FileDaoImpl in the retry branch to reach its status statement, so it must be that
     * class.
     */
    public final FileDao fileInfoDao;
    public final LMLogger logger;
    /**
     * Directory whose free space is checked before generating.
     */
    public File storageDir;
    /**
     * Completion callback from start(). run calls it in every case, so it must be set before the
     * worker runs.
     */
    public Finish finish;

    /**
     * Only gathers dependencies and creates the worker thread. No work starts until start() is
     * called.
     */
    public EventVideoGenerationService(DallaDex serviceContext) {
        this.serviceContext = serviceContext;
        context = serviceContext.getContext();
        logger = LMLogger.getInstance(context);
        eventVideoDao = AppDatabase.getDao(context);
        fileInfoDao = AppDatabase.getFileDao(context);
        worker = NamedThreadFactory.getInstance()
                .newNamedThread(this, "EventVideoGenerationServiceComp");
        storageDir = DeviceUtils.getAppDirFile(context);
    }

    @Override
    public int getJobId() {
        return SERVICE_DESCRIPTOR.streamId;
    }

    @Override
    public String getName() {
        return "EventVideoGenerationServiceComp";
    }

    @Override
    public void start(Finish finish) {
        // Stored before the thread starts, so run's finally block sees it.
        this.finish = finish;
        worker.start();
    }

    @Override
    public void run() {
        // RUN_LOCK is held for the whole pass. WAIT_LOCK.wait below releases only WAIT_LOCK, so
        // another instance can stay blocked here for up to a full wait.
        synchronized (RUN_LOCK) {
            try {
                // An InterruptedException from a wait ends the pass quietly. Any other exception
                // still passes through the finally block before it propagates.
                generateEventVideos();
            } catch (InterruptedException ignored) {
                // Interrupted, quit
            } finally {
                // Posted in finally, so the end of a pass is reported however generation ended.
                // finish.onFinish follows for the same reason.
                EventReporter.postDebugEvent(-356);
                finish.onFinish();
            }
        }
    }


    /**
     * Each outer iteration fetches one batch of due rows, waiting inside the inner loop while
     * nothing is due, and then processes the batch. The outer loop ends when a batch is empty or a
     * stop is requested.
     */
    public final void generateEventVideos() throws InterruptedException {
        EventReporter.postDebugEvent(-355);
        // Wakes the wait below whenever ConfigSingleton fires, so a trip change triggers a new
        // query instead of sleeping out the timeout. The listener is removed before each handled
        // exit: an interrupted wait, the stop return and the normal end.
        ConfigSingleton.Listener tripListener = new ConfigSingleton.Listener() {
            @Override
            public void onEvent() {
                notifyWaiters();
            }
        };
        ConfigSingleton.getInstance().listeners.add(tripListener);
        while (true) {
            /*
             * Check for any disk space constraints before starting work loop
             */
            if (!hasEnoughSpaceToRun()) {
                // The flag is set, not only the loop broken, so the checks after the inner loop
                // and the final log see the stop.
                stopRequested = true;
                break;
            }
            // Starts empty, so an inner loop that exits on low space before any query still
            // reaches the empty check and ends the pass.
            ArrayList<EventVideo> toBeGeneratedEventVideos = new ArrayList<>();
            while (true) {
                if (!hasEnoughSpaceToRun()) {
                    stopRequested = true;
                    break;
                }

                // Fetch pending Videos.
                DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) eventVideoDao;
                // Only rows whose next_attempt_timestamp is strictly less than this value qualify.
                // A row cancelled with Long.MAX_VALUE never qualifies again.
                long now = DeviceUtils.getWallClockMillis();
                // Selects ungenerated, due rows whose input is usable. This holds if the trip is
                // finished or has no trip row, since the LEFT JOIN then leaves trip.finished NULL.
                // It also holds if the file has an lm_file_info entry and its recordings are
                // ready. With a stream_file_id, that trip's recorded file must be ready, and the
                // secondary one as well when it is set. Without a stream_file_id, some ready
                // recording ending at or after the event's end_time must exist, and in collage
                // mode '2' one is needed for each of stream types '0' and '1'. GROUP BY keeps one
                // row per file_name.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT event_video.* FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < ?         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                                  AND (stream_file_id_secondary IS NULL                                  OR ((SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id_secondary                                   AND ready = 1 LIMIT  1) > 0 ) )                          LIMIT  1 > 0  ))                           OR ( event_video.stream_file_id IS NULL                                   AND ((SELECT Count(*)   FROM   recorded_files WHERE  trip_id = event_video.trip_id  AND trip.collage_mode != '2' AND event_video.end_time <= end_ts AND ready = 1) > 0                                  OR (((SELECT Count(*)   FROM   recorded_files  WHERE  trip_id = event_video.trip_id  AND trip.collage_mode = '2' AND stream_type = '0' AND event_video.end_time <= end_ts AND ready = 1) > 0 )                                 AND ((SELECT Count(*)   FROM   recorded_files   WHERE  trip_id = event_video.trip_id  AND trip.collage_mode = '2' AND  stream_type = '1' AND event_video.end_time <= end_ts AND ready = 1) > 0 )))))))       AND event_video.video_generated = 0  GROUP  BY event_video.file_name",
                        1);
                query.bindLong(1, now);
                // Room's check that no suspending transaction is open on this thread before a
                // blocking query.
                daoImpl.database.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);
                // Columns are looked up by name, so getColumnIndexOrThrow fails at once if
                // event_video lacks any of them.
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "row_id");
                    int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
                    int accFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name");
                    int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                    int streamFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_id");
                    int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                    int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                    int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
                    int bitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
                    int extraInscriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription");
                    int metricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
                    int timeZoneOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
                    int timeZoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
                    int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
                    int nextAttemptTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "next_attempt_timestamp");
                    int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
                    int videoGeneratedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_generated");
                    int videoDeleteTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_delete_time");
                    int mediaCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_category");
                    int metaDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meta_data");
                    int timelapseCaptureIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "timelapse_capture_interval");
                    int timelapseDisplayIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "timelapse_display_interval");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int pictureInPictureTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "picture_in_picture_type");
                    int streamFileIdSecondaryIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                            "stream_file_id_secondary");
                    int frameRateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate");
                    int generationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "generation_type");
                    // Presized to the row count. It replaces the list from any earlier inner
                    // iteration.
                    toBeGeneratedEventVideos = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        EventVideo video = new EventVideo();
                        video.rowId = cursor.getLong(rowIdIndex);
                        video.fileName = cursor.getString(fileNameIndex);
                        video.accFileName = cursor.getString(accFileNameIndex);
                        video.tripId = cursor.getString(tripIdIndex);
                        video.streamFileId = cursor.getString(streamFileIdIndex);
                        video.startTime = cursor.getLong(startTimeIndex);
                        video.endTime = cursor.getLong(endTimeIndex);
                        video.resolutionId = cursor.getInt(resolutionIdIndex);
                        video.bitrate = cursor.getInt(bitrateIndex);
                        video.extraInscription = cursor.getString(extraInscriptionIndex);
                        video.metrics = cursor.getInt(metricsIndex);
                        video.timeZoneOffset = cursor.getInt(timeZoneOffsetIndex);
                        video.timeZoneID = cursor.getString(timeZoneIdIndex);
                        // retry_count becomes mp4AttemptCount, which indexes RETRY_DELAYS_MS in
                        // the failure branch.
                        video.mp4AttemptCount = cursor.getInt(retryCountIndex);
                        video.nextAttemptTimestamp = cursor.getLong(nextAttemptTimestampIndex);
                        video.eventIndex = cursor.getInt(eventIndexIndex);
                        // SQLite stores this flag as an integer, and any non-zero value reads as
                        // true.
                        video.videoGenerated = cursor.getInt(videoGeneratedIndex) != 0;
                        video.videoDeleteTime = cursor.getLong(videoDeleteTimeIndex);
                        video.mediaCategory = cursor.getInt(mediaCategoryIndex);
                        video.metaData = cursor.getString(metaDataIndex);
                        video.timelapseCaptureInterval = cursor.getInt(timelapseCaptureIntervalIndex);
                        video.timelapseDisplayInterval = cursor.getDouble(timelapseDisplayIntervalIndex);
                        video.type = cursor.getString(typeIndex);
                        video.pictureInPictureType = cursor.getString(pictureInPictureTypeIndex);
                        video.streamFileIdSecondary = cursor.getString(streamFileIdSecondaryIndex);
                        video.frameRate = cursor.getInt(frameRateIndex);
                        video.generationType = cursor.getString(generationTypeIndex);
                        toBeGeneratedEventVideos.add(video);
                    }
                } finally {
                    // Closing the cursor and releasing the query in finally returns the pooled
                    // query even if a column lookup throws.
                    cursor.close();
                    query.release();
                }
                /*
                 * Wait if no eligible files to generate MP4s, otherwise start generating them
                 */
                synchronized (WAIT_LOCK) {
                    // The worker waits only when all of these hold: no stop is requested, nothing
                    // is due, generation is enabled and a trip is active. Otherwise the inner loop
                    // ends, and with an empty list so does the pass.
                    if (!stopRequested && toBeGeneratedEventVideos.isEmpty() && VideoResolutionUtil.isVideoGenEnabled(context)
                            && ConfigSingleton.getInstance().hasTripId()) {
                        logger.logMessage("EventVideoGenService", "getToBeGeneratedEventVideos", "Waiting for event video generation request", 2);
                        try {
                            // Waits at most 600000 ms, which is 10 minutes. It wakes early on
                            // notifyWaiters or on an interrupt from stop().
                            WAIT_LOCK.wait(600000L);
                        } catch (InterruptedException e) {
                            // The cleanup after the loops is skipped on this path, so the listener
                            // is removed here before rethrowing to run.
                            ConfigSingleton.getInstance().listeners.remove(tripListener);
                            throw e;
                        }
                        // After a timeout or a notification, the loop rechecks space and queries
                        // again.
                        continue;
                    }
                    break;
                }
            }
            // An empty batch here means nothing is due and waiting was not allowed. The pass ends,
            // and the cleanup after the outer loop still runs.
            if (toBeGeneratedEventVideos.isEmpty() || stopRequested) {
                break;
            }
            // Rows are handled one by one. Afterwards the outer loop queries again, so rows
            // rescheduled with zero delay, or left untouched on result 3, can come back in the
            // next batch.
            for (EventVideo eventVideo : toBeGeneratedEventVideos) {
                // Space is checked again before each video, because each generation writes to
                // storage.
                if (!hasEnoughSpaceToRun()) {
                    stopRequested = true;
                }

                // Always check for pending stop requests
                if (stopRequested) {
                    // This return skips the cleanup after the loops: no pending count, no
                    // empty-directory removal and no final log.
                    ConfigSingleton.getInstance().listeners.remove(tripListener);
                    return; // Bail out!
                }

                LMLogger.getInstance(context).logMessage("EventVideoGenService", null, "Starting MP4 generation for file: " + eventVideo.fileName, 1);
                VideoGenerator.OutputPaths outputPaths = new VideoGenerator.OutputPaths();
                // Output goes into the app directory under the row's file name. finalFile is set
                // only when acc_file_name is non-empty.
                outputPaths.outputFile = DeviceUtils.getAppDir(context) + File.separator + eventVideo.fileName;
                if (!DeviceUtils.isNullOrEmpty(eventVideo.accFileName)) {
                    outputPaths.finalFile = DeviceUtils.getAppDir(context) + File.separator + eventVideo.accFileName;
                }
                // This file-info row supplies the generator's metadata and the file name for
                // failure callbacks.
                LMFileInfo eventVidFileObj = eventVideoDao.getFileInfo(eventVideo.fileName);
                if (eventVidFileObj == null) {
                    /*Something is wrong,  We don't have a entry for this file in FileInfo*/
                    eventVideoDao.deleteEventVideo(eventVideo, context);
                    // Reports result 2 with cancelled set to true, then continue skips generation
                    // for this row.
                    MediaGenerationStatus mediaGenerationStatus = new MediaGenerationStatus(eventVideo.fileName,
                            2, true, "no entry in file", eventVideo.mediaCategory);
                    BroadcastSender.sendVideoGenerationComplete(context, mediaGenerationStatus);
                    continue;
                }

                try {
                    // Adds the event's start and end times, as strings, under startTimeStamp and
                    // endTimeStamp. The result is stored both in the database and in the in-memory
                    // object, so the generator gets the updated text. For example, start 1000 and
                    // end 5000 add "1000" and "5000".
                    JSONObject jsonObject = new JSONObject(eventVidFileObj.metadata);
                    jsonObject.put("startTimeStamp", String.valueOf(eventVideo.startTime));
                    jsonObject.put("endTimeStamp", String.valueOf(eventVideo.endTime));
                    //starttimestamp and endtimestamp
                    fileInfoDao.updateMetadata(eventVidFileObj.id, jsonObject.toString());
                    eventVidFileObj.metadata = jsonObject.toString();
                } catch (JSONException e) {
                    // If the metadata is not valid JSON, the trace is printed and the metadata is
                    // passed on unchanged, with no database update.
                    e.printStackTrace();
                }
                String fileMetaData = eventVidFileObj.metadata;

                // Get the trip of the event video
                Trip trip = AppDatabase.getTripDAO(context).getTrip(eventVideo.tripId);
                VideoGenerator videoGenerator;
                // The two-stream DualStreamProcessor is used only for collage mode 2 trips whose
                // event type is sideBySide or pictureInPicture. Every other case, including a
                // missing trip, uses the plain VideoGenerator.
                if (trip != null && trip.collageMode == 2) {
                    if (eventVideo.type.equals("sideBySide") || eventVideo.type.equals("pictureInPicture")) {
                        videoGenerator = new DualStreamProcessor(context);
                    } else {
                        videoGenerator = new VideoGenerator(context);
                    }
                } else {
                    //default
                    videoGenerator = new VideoGenerator(context);
                }
                int failureMask;
                // For example, start 10000 and end 8000 give -2000. That is treated as result 2
                // without calling the generator, so the row is cancelled below with no retry.
                long recordDuration = eventVideo.endTime - eventVideo.startTime;
                if(recordDuration < 0) {
                    LMLogger.getInstance(context).logError("EventVideoGenService", "generateVideoFor", "Invalid record duration:"
                            +recordDuration+" For event video" + eventVideo.fileName, 3, null);
                    failureMask = 2;
                } else {
                    // resultCode drives everything after this: 0 is success, 3 sends no status and
                    // changes nothing, 2 is never retried, and other values are retried while
                    // attempts remain.
                    VideoGenerator.GenerationResult result = videoGenerator.generate(eventVideo, outputPaths, fileMetaData);
                    failureMask = result.resultCode;
                }
                // Starts as a non-cancelled status carrying the raw result. The branches below set
                // its message, mark it cancelled or drop it.
                MediaGenerationStatus mediaGenerationStatus = new MediaGenerationStatus();
                mediaGenerationStatus.fileName = eventVideo.fileName;
                mediaGenerationStatus.message = "";
                mediaGenerationStatus.result = failureMask;
                mediaGenerationStatus.cancelled = false;
                mediaGenerationStatus.mediaCategory = eventVideo.mediaCategory;
                if (failureMask == 0) {
                    mediaGenerationStatus.message = "generated";
                    // Records the output paths on both file-info rows, one for fileName and one
                    // for accFileName.
                    fileInfoDao.updateFileStatus(eventVideo.fileName, outputPaths.outputFile);
                    fileInfoDao.updateFileStatus(eventVideo.accFileName, outputPaths.finalFile
                    );
                    // Success callback, posted before the event row is updated.
                    EventReporter.postCallback(new Callback.Mp4GeneratedEvent(eventVideo.fileName));
                    DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) eventVideoDao;
                    // Update video generated attr to true
                    String fileName = eventVideo.fileName;
                    // Each update runs in its own transaction. The DAO's shared prepared statement
                    // is released in finally so later calls can acquire it again.
                    daoImpl.database.assertNotSuspendingTransaction();
                    SupportSQLiteStatement statement = daoImpl.updateVideoGeneratedStatement.acquire();
                    if (fileName == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, fileName);
                    }
                    daoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        daoImpl.database.endTransaction();
                        daoImpl.updateVideoGeneratedStatement.release(statement);
                    }
                    // Update the video delete time
                    long deleteTime = DeviceUtils.getWallClockMillis();
                    // The delete time is the moment of success. The file name goes to placeholder
                    // 1 and the time to placeholder 2.
                    daoImpl.database.assertNotSuspendingTransaction();
                    SupportSQLiteStatement deleteTimeStatement = daoImpl.updateVideoDeleteTimeStatement.acquire();
                    if (fileName == null) {
                        deleteTimeStatement.bindNull(1);
                    } else {
                        deleteTimeStatement.bindString(1, fileName);
                    }
                    deleteTimeStatement.bindLong(2, deleteTime);
                    daoImpl.database.beginTransaction();
                    try {
                        deleteTimeStatement.executeUpdateDelete();
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        daoImpl.database.endTransaction();
                        daoImpl.updateVideoDeleteTimeStatement.release(deleteTimeStatement);
                    }
                    /*
                     * Fetch the event video again to check that it still exists.
                     */
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM event_video WHERE file_name = ?",
                            1);
                    // Re-reads the row after both updates. Only whether a row came back is used
                    // below.
                    if (fileName == null) {
                        query.bindNull(1);
                    } else {
                        query.bindString(1, fileName);
                    }
                    daoImpl.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);
                    EventVideo eventVideoNow;
                    try {
                        int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "row_id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
                        int accFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name");
                        int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                        int streamFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_id");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                        int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
                        int bitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
                        int extraInscriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription");
                        int metricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
                        int timeZoneOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
                        int timeZoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
                        int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
                        int nextAttemptTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "next_attempt_timestamp");
                        int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
                        int videoGeneratedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_generated");
                        int videoDeleteTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_delete_time");
                        int mediaCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_category");
                        int metaDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meta_data");
                        int timelapseCaptureIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "timelapse_capture_interval");
                        int timelapseDisplayIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "timelapse_display_interval");
                        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        int pictureInPictureTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "picture_in_picture_type");
                        int streamFileIdSecondaryIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                "stream_file_id_secondary");
                        int frameRateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate");
                        int generationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "generation_type");
                        if (cursor.moveToFirst()) {
                            eventVideoNow = new EventVideo();
                            eventVideoNow.rowId = cursor.getLong(rowIdIndex);
                            eventVideoNow.fileName = cursor.getString(fileNameIndex);
                            eventVideoNow.accFileName = cursor.getString(accFileNameIndex);
                            eventVideoNow.tripId = cursor.getString(tripIdIndex);
                            eventVideoNow.streamFileId = cursor.getString(streamFileIdIndex);
                            eventVideoNow.startTime = cursor.getLong(startTimeIndex);
                            eventVideoNow.endTime = cursor.getLong(endTimeIndex);
                            eventVideoNow.resolutionId = cursor.getInt(resolutionIdIndex);
                            eventVideoNow.bitrate = cursor.getInt(bitrateIndex);
                            eventVideoNow.extraInscription = cursor.getString(extraInscriptionIndex);
                            eventVideoNow.metrics = cursor.getInt(metricsIndex);
                            eventVideoNow.timeZoneOffset = cursor.getInt(timeZoneOffsetIndex);
                            eventVideoNow.timeZoneID = cursor.getString(timeZoneIdIndex);
                            eventVideoNow.mp4AttemptCount = cursor.getInt(retryCountIndex);
                            eventVideoNow.nextAttemptTimestamp = cursor.getLong(nextAttemptTimestampIndex);
                            eventVideoNow.eventIndex = cursor.getInt(eventIndexIndex);
                            eventVideoNow.videoGenerated = cursor.getInt(videoGeneratedIndex) != 0;
                            eventVideoNow.videoDeleteTime = cursor.getLong(videoDeleteTimeIndex);
                            eventVideoNow.mediaCategory = cursor.getInt(mediaCategoryIndex);
                            eventVideoNow.metaData = cursor.getString(metaDataIndex);
                            eventVideoNow.timelapseCaptureInterval = cursor.getInt(timelapseCaptureIntervalIndex);
                            eventVideoNow.timelapseDisplayInterval = cursor.getDouble(timelapseDisplayIntervalIndex);
                            eventVideoNow.type = cursor.getString(typeIndex);
                            eventVideoNow.pictureInPictureType = cursor.getString(pictureInPictureTypeIndex);
                            eventVideoNow.streamFileIdSecondary = cursor.getString(streamFileIdSecondaryIndex);
                            eventVideoNow.frameRate = cursor.getInt(frameRateIndex);
                            eventVideoNow.generationType = cursor.getString(generationTypeIndex);
                        } else {
                            eventVideoNow = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // No row for this file name after the updates, so the trip's recorded files
                    // for the primary and secondary stream ids are removed here.
                    if (eventVideoNow == null) {
                        /*
                         * The event video no longer exists, remove its recorded files
                         */
                        RecordedFileDao recordedFileDao = AppDatabase.getRecordedFileAccessObj(context);
                        recordedFileDao.removeFile(eventVideo.tripId, eventVideo.streamFileId);
                        recordedFileDao.removeFile(eventVideo.tripId, eventVideo.streamFileIdSecondary);
                    }
                    // Called after every success, whether or not the row still exists.
                    serviceContext.cancelPendingTask();
                } else if (failureMask == 3) {
                    // For result 3 nothing is broadcast, and the retry count and next attempt time
                    // stay unchanged. The row therefore still matches the next query if its other
                    // conditions hold.
                    mediaGenerationStatus = null;
                } else {
                    mediaGenerationStatus.message = "Error, VideoProcessor Result=" + failureMask;
                    String status = "MP4_GEN_FAILED";
                    // Result 2, which includes a negative duration, gets its own status and
                    // message. It goes straight to cancellation, because the retry test below
                    // excludes it.
                    if (failureMask == 2) {
                        status = "MP4_GEN_FAILED_DATA_UNAVAILABLE";
                        mediaGenerationStatus.message = "Error, Data unavailable";
                    }
                    // mp4AttemptCount before the increment indexes RETRY_DELAYS_MS, which has 14
                    // entries. Counts 0 and 1 retry with no delay. Count 2 waits 5 minutes and
                    // stores 3. Count 13 waits 24 hours and stores 14, and the next failure finds
                    // 14 not below 14 and cancels. So a row is rescheduled after 14 failures and
                    // cancelled at the 15th.
                    if (failureMask != 2
                            && (eventVideo.mp4AttemptCount < RETRY_DELAYS_MS.length)) {
                        eventVideo.nextAttemptTimestamp =
                                DeviceUtils.getWallClockMillis() + RETRY_DELAYS_MS[eventVideo.mp4AttemptCount];
                        eventVideo.mp4AttemptCount++;
                        eventVideoDao.updateEventRetry(eventVideo.fileName, eventVideo.mp4AttemptCount,
                                eventVideo.nextAttemptTimestamp);
                        // Store the failure status on the file info
                        String fileName = eventVideo.fileName;
                        String reason = "result:" + failureMask;
                        long updateTime = DeviceUtils.getWallClockMillis();
                        // Writes the status, the reason "result:N" and the update time to the
                        // file-info row with this file name, using placeholders 1 to 4 in that
                        // order.
                        FileDaoImpl fileInfoDaoImpl = (FileDaoImpl) fileInfoDao;
                        fileInfoDaoImpl.database.assertNotSuspendingTransaction();
                        SupportSQLiteStatement statement = fileInfoDaoImpl.updateStatusStatement.acquire();
                        statement.bindString(1, status);
                        statement.bindString(2, reason);
                        statement.bindLong(3, updateTime);
                        if (fileName == null) {
                            statement.bindNull(4);
                        } else {
                            statement.bindString(4, fileName);
                        }
                        fileInfoDaoImpl.database.beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            fileInfoDaoImpl.database.setTransactionSuccessful();
                        } finally {
                            fileInfoDaoImpl.database.endTransaction();
                            fileInfoDaoImpl.updateStatusStatement.release(statement);
                        }
                        // Failure callback with cancelled set to false. The reason code comes from
                        // getFailureReason.
                        EventReporter.postCallback(new Callback.Mp4GeneratedFailedEvent(eventVidFileObj.fileName,
                                getFailureReason(failureMask), false));
                        LMLogger.getInstance(context).logError("EventVideoGenService", "generateEventVideoFor",
                                "Mp4 generation failed:" + eventVideo.fileName +" cancelled:"
                                        + false + " Postponed to " + eventVideo.nextAttemptTimestamp, 3, null);
                    } else {
                        /*No retries left, cancel and delete the files*/
                        mediaGenerationStatus.cancelled = true;
                        // Integer.MAX_VALUE and Long.MAX_VALUE park the row, so its
                        // next_attempt_timestamp never passes the due test again.
                        eventVideoDao.updateEventRetry(eventVideo.fileName, Integer.MAX_VALUE,
                                Long.MAX_VALUE);
                        EventReporter.postCallback(new Callback.Mp4GeneratedFailedEvent(eventVidFileObj.fileName,
                                getFailureReason(failureMask), true));
                        // Both the main and acc file-info rows are marked dropped and set to
                        // CANCELLED with the status and attempt count. The event row is then
                        // deleted.
                        fileInfoDao.markDropped(eventVideo.fileName);
                        fileInfoDao.markDropped(eventVideo.accFileName);
                        fileInfoDao.updateUploadStatus(eventVideo.fileName, "CANCELLED", status,
                                "MP4 Generation Failed : " + failureMask,
                                eventVideo.mp4AttemptCount, null, null, 0);
                        fileInfoDao.updateUploadStatus(eventVideo.accFileName, "CANCELLED", status,
                                "MP4 Generation Failed : " + failureMask,
                                eventVideo.mp4AttemptCount, null, null, 0);
                        eventVideoDao.deleteEventVideo(eventVideo, context);
                        LMLogger.getInstance(context).logError("EventVideoGenService", "generateEventVideoFor",
                                "Mp4 generation failed:" + eventVideo.fileName + " cancelled:"
                                        + true, 3, null);
                    }
                }
                // The status is null only for result 3.
                if (mediaGenerationStatus != null) {
                    BroadcastSender.sendVideoGenerationComplete(context, mediaGenerationStatus);
                }
            }
        }
        // Reached only when the outer loop ends normally, not after the stop return or an
        // interrupted wait.
        ConfigSingleton tripSession = ConfigSingleton.getInstance();
        tripSession.listeners.remove(tripListener);
        tripSession.listeners.size();
        // -354 is posted only when no videos are pending and no trip is active.
        int pendingFiles = eventVideoDao.countPendingVideos();
        if (pendingFiles == 0 && !ConfigSingleton.getInstance().hasTripId()) {
            EventReporter.postDebugEvent(-354);
        }
        // Lists the raw recording directory through EmptyEventDirFilter, which is given this
        // instance. listFiles returns null if the directory cannot be listed. Deletion is skipped
        // when the thread is interrupted, and delete results are ignored.
        File[] emptyEventDirs = new File(DeviceUtils.getRawRecordingDir(context)).listFiles(new EmptyEventDirFilter(this));
        if (emptyEventDirs != null && !Thread.currentThread().isInterrupted()) {
            for (File file : emptyEventDirs) {
                file.delete();
            }
        }
        // countReadyVideos with the current time reports how many rows are due at this moment.
        LMLogger.getInstance(context).logMessage("EventVideoGenService", "startGeneratingEventVideos",
                "Finished, pending:" + pendingFiles + ", hasPendingMp4Now:"
                        + eventVideoDao.countReadyVideos(DeviceUtils.getWallClockMillis()) + ", didStop:" + stopRequested, 2);
    }


    /*Whether video generation has to be started: while a trip runs, if generation is enabled; otherwise if MP4s are pending*/
    public static boolean isPendingForEventVideoGeneration(DallaDex serviceContext) {
        // During a trip the answer is only whether generation is enabled, even if nothing is due.
        // Outside a trip that setting is not consulted, and only rows due now count.
        Context context = serviceContext.context;
        boolean needToProcess = VideoResolutionUtil.isVideoGenEnabled(context);
        if (ConfigSingleton.getInstance().hasTripId()) {
            return needToProcess;
        }
        //trip not present, check for pending files
        return AppDatabase.getDao(context).countReadyVideos(DeviceUtils.getWallClockMillis()) > 0;
    }

    /**
     * Sets the flag before interrupting. An interrupted wait throws InterruptedException, which
     * run treats as a quiet exit. Otherwise the flag takes effect only at the worker's next check.
     */
    @Override
    public void stop() {
        stopRequested = true;
        worker.interrupt();
    }



    /**
     * Called by the trip listener. notifyAll requires holding WAIT_LOCK, hence the synchronized
     * block, and because the lock is static it wakes waiters of every instance.
     */
    public final void notifyWaiters() {
        synchronized (WAIT_LOCK) {
            WAIT_LOCK.notifyAll();
        }
    }

    /**
     * Returns false when the low-storage broadcast is current or usable space in storageDir is at
     * most 524288000 bytes, which is 500 × 1024 × 1024. For example, 600 MiB free with no
     * broadcast passes, and exactly 500 MiB fails.
     */
    public final boolean hasEnoughSpaceToRun() {
        long usableSpace = storageDir.getUsableSpace();
        // Is Android giving us low storage space warnings? Abort!!
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        // Registering a null receiver registers nothing. It only returns the last sticky broadcast
        // matching the filter, or null if there is none.
        Intent i = context.getApplicationContext().registerReceiver(null, ifilter);
        boolean doesAndroidGiveLowStorageSpace =
                (i != null && Intent.ACTION_DEVICE_STORAGE_LOW.equals(i.getAction()));
        // Does device have limited storage space (500 MB or less)? Abort!!
        boolean isUsableSpaceLessThenTripThreshold = (usableSpace <= 524288000L);
        boolean success = !(doesAndroidGiveLowStorageSpace || isUsableSpaceLessThenTripThreshold);
        // Logs the figures only on failure, because this check runs before every query and every
        // video.
        if (!success) {
            LMLogger.getInstance(context).logMessage("EventVideoGenService", "hasEnoughSpaceToRun", "usableSpace: "
                    + usableSpace + ", isUsableSpaceLessThenTripThreshold: "
                    + isUsableSpaceLessThenTripThreshold + ", doesAndroidGiveLowStorageSpace: "
                    + doesAndroidGiveLowStorageSpace, 2);
        }
        return success;
    }

    /**
     * Maps generator results to callback reasons: 2, 3 and 4 pass through unchanged and any other
     * value becomes 1, so 5 gives 1. Here it is only called with results other than 0 and 3.
     */
    public final int getFailureReason(int generationResult) {
        int failureReason = 1;
        switch (generationResult) {
            case 2:
                failureReason = 2;
                break;
            case 3:
                failureReason = 3;
                break;
            case 4:
                failureReason = 4;
                break;
        }
        return failureReason;
    }
}
