/*
 * Receives local broadcasts about DVR media generation, file uploads and request acceptance or
 * rejection, and turns each into a change of the stored dvr_request row followed by a posted
 * event. onReceive does no database work itself: it reads the action and one string extra, then
 * posts a runnable to MainHandler, so lookups and writes run on that handler's thread.
 * handleAction finds the row by primary, secondary or acc file name, lets
 * handleMediaGenerationResult or handleUploadResult change the row object's status fields in
 * memory, writes six of those fields back in one transaction, then calls publishRequestState. A
 * request with a secondaryFileName keeps a status per video file and moves its overall status on
 * success or ordinary failure only when both files allow it, while cancellation moves it at once.
 * publishRequestState asks the owning DallaDex to cancel its pending task when the status is one
 * of five final values.
 */
package dalladex.lib;

import callbacks.TaskRunnable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Objects;

/**
 * Turns local DVR broadcasts into updates of the matching dvr_request row and a posted
 * DVRRequestEvent. The database work is posted to MainHandler instead of being done in
 * onReceive.
 */
public class DvrReceiver extends BroadcastReceiver {

    /**
     * The DallaDex this receiver reports to; publishRequestState calls its cancelPendingTask once
     * a request reaches a final status.
     */
    public final DallaDex owner;

    public DvrReceiver(DallaDex dallaDex) {
        this.owner = dallaDex;
    }

    /**
     * Static entry that forwards to the private dispatchByFileName, so code outside this class can
     * republish a request's stored state by its notification id; the receiver, DAO and context are
     * all passed in rather than read from fields.
     */
    public static void handleFileNameRequest(DvrReceiver dvrReceiver, DallaDexDao dallaDexDao, String notificationId, Context context) {
        dvrReceiver.dispatchByFileName(dallaDexDao, notificationId, context);
    }

    /**
     * Builds one filter covering the four actions this receiver handles plus two categories, and
     * registers a freshly built DvrReceiver with the LocalBroadcaster for dallaDex.context; each
     * call creates and registers another instance.
     */
    public static void register(DallaDex dallaDex) {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones compared in onReceive and handleAction; an
        // action added here but not handled there still reaches handleAction, where the row is
        // only written back unchanged and republished.
        intentFilter.addAction("video_generation_complete");
        intentFilter.addAction("file_upload_complete");
        intentFilter.addAction("dvr_request_accepted");
        intentFilter.addAction("dvr_request_rejected");
        intentFilter.addCategory("dvr_data_item");
        intentFilter.addCategory("time_lapse_data_item");
        LocalBroadcaster.getInstance(dallaDex.context).registerReceiver(new DvrReceiver(dallaDex), intentFilter);
    }

    /**
     * Reads the request by notification id, not by file name, and republishes its stored status
     * unchanged; nothing is written to the database. A missing row ends the call with no event and
     * no log.
     */
    private void dispatchByFileName(DallaDexDao dallaDexDao, String notificationId, Context context) {
        DVRRequest dvrRequest = dallaDexDao.getDvrRequest(notificationId);
        if (dvrRequest != null) {
            publishRequestState(dvrRequest);
        }
    }

    /**
     * Resolves the broadcast's file name to a request, applies the action, writes the status
     * fields back and posts the result. It runs on MainHandler's thread because onReceive posts
     * it there.
     */
    private void handleAction(DallaDexDao dallaDexDao, String fileName, Context context, String action, Intent intent) {
        // Stays null unless one of the three lookups finds a row; every later step dereferences
        // it, so the early return when all three miss is what prevents a NullPointerException
        // further down.
        DVRRequest dVRRequest;
        // The cast ties this method to the Room-generated DAO class, whose database and
        // updateUploadStatusStatement fields are used directly below; any other DallaDexDao
        // implementation makes this line throw ClassCastException.
        DallaDexDao_Impl appDaoImpl = (DallaDexDao_Impl) dallaDexDao;
        // Fails fast with NullPointerException when no DAO was supplied, before any pooled query
        // is acquired.
        Objects.requireNonNull(appDaoImpl);
        // Look the request up by its primary file name first
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM dvr_request WHERE file_name =?", 1);
        // A null name binds SQL NULL, and file_name = NULL matches no row in SQLite, so a null
        // name finds nothing in this lookup.
        if (fileName == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, fileName);
        }
        // Room throws here when called inside a suspending transaction; otherwise the query runs
        // synchronously on the current thread, which is the MainHandler thread when reached from
        // onReceive.
        appDaoImpl.database.assertNotSuspendingTransaction();
        // maybeCopy is false and no cancellation signal is passed, so the cursor is read live and
        // has to be closed in the finally below.
        Cursor query = DBUtil.query(appDaoImpl.database, acquire, false, null);
        // The finally closes the cursor and hands the pooled query back even when a column lookup
        // or read throws.
        try {
            // Each of these 48 columns is resolved by name; getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks any of them, so the table schema and
            // this list must change together.
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "notification_id");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "trip_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "file_name");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "s3_file_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "acc_file_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "acc_file_path");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "acc_s3_file_name");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "start_time");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "end_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "resolutionId");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "bitrate");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "extra_inscription");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "metrics");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_offset");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_id");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "message");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "internal_message");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "status");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "cancelled_reason");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "last_uploaded_status");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "acc_upload_status");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "last_acc_upload_status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "meta_data");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "event_index");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "video_quality");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "is_timelapse");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "timelapse_capture_interval");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "timelapse_display_interval");
            int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "video_type");
            int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "picture_in_picture_type");
            int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "retry_count");
            int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "request_type");
            int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_name");
            int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "secondary_s3_file_name");
            int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "primary_file_status");
            int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_status");
            int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_resolutionId");
            int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_bitrate");
            int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_video_quality");
            int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(query, "live_streaming_max_duration");
            int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(query, "live_streaming_request_id");
            int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(query, "live_stream_name");
            int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(query, "live_stream_aws_region");
            int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(query, "frame_rate_id");
            int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_frame_rate_id");
            // Only the first matching row is read; if several requests share the same file_name,
            // the others are ignored.
            if (query.moveToFirst()) {
                dVRRequest = new DVRRequest();
                dVRRequest.id = query.getInt(columnIndexOrThrow2);
                dVRRequest.notificationId = query.getString(columnIndexOrThrow3);
                dVRRequest.tripId = query.getString(columnIndexOrThrow4);
                dVRRequest.fileName = query.getString(columnIndexOrThrow5);
                dVRRequest.s3FileName = query.getString(columnIndexOrThrow6);
                dVRRequest.filePath = query.getString(columnIndexOrThrow7);
                dVRRequest.accFileName = query.getString(columnIndexOrThrow8);
                dVRRequest.accFilePath = query.getString(columnIndexOrThrow9);
                dVRRequest.s3AccFilename = query.getString(columnIndexOrThrow10);
                dVRRequest.startTime = query.getLong(columnIndexOrThrow11);
                dVRRequest.endTime = query.getLong(columnIndexOrThrow12);
                dVRRequest.resolutionId = query.getInt(columnIndexOrThrow13);
                dVRRequest.bitrate = query.getInt(columnIndexOrThrow14);
                dVRRequest.extraInscription = query.getString(columnIndexOrThrow15);
                dVRRequest.metrics = query.getInt(columnIndexOrThrow16);
                dVRRequest.timeZoneOffset = query.getInt(columnIndexOrThrow17);
                dVRRequest.timeZoneID = query.getString(columnIndexOrThrow18);
                dVRRequest.message = query.getString(columnIndexOrThrow19);
                dVRRequest.internalMessage = query.getString(columnIndexOrThrow20);
                // status is the one column stored through a setter; everywhere else in this class
                // status is read and written directly as a field.
                dVRRequest.setStatus(query.getInt(columnIndexOrThrow21));
                // cancelled_reason and event_index are the two nullable Integer fields, so isNull
                // is checked first to keep a missing value null instead of reading it as a number.
                if (query.isNull(columnIndexOrThrow22)) {
                    dVRRequest.cancelledReason = null;
                } else {
                    dVRRequest.cancelledReason = Integer.valueOf(query.getInt(columnIndexOrThrow22));
                }
                dVRRequest.last_uploaded_status = query.getInt(columnIndexOrThrow23);
                dVRRequest.accUploadStatus = query.getInt(columnIndexOrThrow24);
                dVRRequest.lastAccUploadedStatus = query.getInt(columnIndexOrThrow25);
                dVRRequest.metaData = query.getString(columnIndexOrThrow26);
                if (query.isNull(columnIndexOrThrow27)) {
                    dVRRequest.eventIndex = null;
                } else {
                    dVRRequest.eventIndex = Integer.valueOf(query.getInt(columnIndexOrThrow27));
                }
                dVRRequest.videoQuality = query.getInt(columnIndexOrThrow28);
                // SQLite has no boolean type, so any nonzero stored value reads as true and only 0
                // reads as false.
                dVRRequest.isTimelapse = query.getInt(columnIndexOrThrow29) != 0;
                dVRRequest.timelapseCaptureInterval = query.getInt(columnIndexOrThrow30);
                // The display interval is the only column read as a double.
                dVRRequest.timelapseDisplayInterval = query.getDouble(columnIndexOrThrow31);
                dVRRequest.videoType = query.getString(columnIndexOrThrow32);
                dVRRequest.pictureInPictureType = query.getString(columnIndexOrThrow33);
                dVRRequest.retryCount = query.getInt(columnIndexOrThrow34);
                dVRRequest.requestType = query.getString(columnIndexOrThrow35);
                dVRRequest.timestamp = query.getLong(columnIndexOrThrow36);
                dVRRequest.secondaryFileName = query.getString(columnIndexOrThrow37);
                dVRRequest.secondaryS3FileName = query.getString(columnIndexOrThrow38);
                dVRRequest.primaryFileStatus = query.getInt(columnIndexOrThrow39);
                dVRRequest.secondaryFileStatus = query.getInt(columnIndexOrThrow40);
                dVRRequest.secondaryFileResolutionId = query.getInt(columnIndexOrThrow41);
                dVRRequest.secondaryFileBitrate = query.getInt(columnIndexOrThrow42);
                dVRRequest.secondaryFileVideoQuality = query.getInt(columnIndexOrThrow43);
                dVRRequest.liveStreamingMaxDuration = query.getLong(columnIndexOrThrow44);
                dVRRequest.liveStreamingRequestId = query.getString(columnIndexOrThrow45);
                dVRRequest.liveStreamName = query.getString(columnIndexOrThrow46);
                dVRRequest.liveStreamAwsRegion = query.getString(columnIndexOrThrow47);
                dVRRequest.frameRateId = query.getInt(columnIndexOrThrow48);
                dVRRequest.secondaryFileFrameRateId = query.getInt(columnIndexOrThrow49);
            } else {
                // No row under the primary name; the secondary lookup below runs next.
                dVRRequest = null;
            }
        } finally {
            query.close();
            acquire.release();
        }
        // The two flags tell the result handlers which status field the broadcast's file belongs
        // to: neither set means the primary file, and at most one of them is ever set.
        boolean isSecondaryFile;
        boolean isAccFile;
        if (dVRRequest == null) {
            // Not a primary file: try the secondary file name, then the acc file name
            acquire = RoomSQLiteQuery.acquire("SELECT * FROM dvr_request WHERE secondary_file_name =?", 1);
            if (fileName == null) {
                acquire.bindNull(1);
            } else {
                acquire.bindString(1, fileName);
            }
            appDaoImpl.database.assertNotSuspendingTransaction();
            query = DBUtil.query(appDaoImpl.database, acquire, false, null);
            try {
                // Same 48-column mapping as the primary lookup, with every local index name
                // shifted down by one, so a column change has to be made in both blocks.
                int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "notification_id");
                int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "trip_id");
                int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "file_name");
                int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "s3_file_name");
                int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "acc_file_name");
                int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "acc_file_path");
                int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "acc_s3_file_name");
                int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resolutionId");
                int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "bitrate");
                int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "extra_inscription");
                int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "metrics");
                int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_offset");
                int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "time_zone_id");
                int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "message");
                int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "internal_message");
                int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "cancelled_reason");
                int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "last_uploaded_status");
                int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "acc_upload_status");
                int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "last_acc_upload_status");
                int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "meta_data");
                int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "event_index");
                int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "video_quality");
                int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "is_timelapse");
                int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "timelapse_capture_interval");
                int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "timelapse_display_interval");
                int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "video_type");
                int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "picture_in_picture_type");
                int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "retry_count");
                int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "request_type");
                int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_name");
                int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "secondary_s3_file_name");
                int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "primary_file_status");
                int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_status");
                int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_resolutionId");
                int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_bitrate");
                int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_video_quality");
                int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(query, "live_streaming_max_duration");
                int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(query, "live_streaming_request_id");
                int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(query, "live_stream_name");
                int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(query, "live_stream_aws_region");
                int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(query, "frame_rate_id");
                int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(query, "secondary_file_frame_rate_id");
                // Again only the first row matching the secondary name is used.
                if (query.moveToFirst()) {
                    dVRRequest = new DVRRequest();
                    dVRRequest.id = query.getInt(columnIndexOrThrow);
                    dVRRequest.notificationId = query.getString(columnIndexOrThrow2);
                    dVRRequest.tripId = query.getString(columnIndexOrThrow3);
                    dVRRequest.fileName = query.getString(columnIndexOrThrow4);
                    dVRRequest.s3FileName = query.getString(columnIndexOrThrow5);
                    dVRRequest.filePath = query.getString(columnIndexOrThrow6);
                    dVRRequest.accFileName = query.getString(columnIndexOrThrow7);
                    dVRRequest.accFilePath = query.getString(columnIndexOrThrow8);
                    dVRRequest.s3AccFilename = query.getString(columnIndexOrThrow9);
                    dVRRequest.startTime = query.getLong(columnIndexOrThrow10);
                    dVRRequest.endTime = query.getLong(columnIndexOrThrow11);
                    dVRRequest.resolutionId = query.getInt(columnIndexOrThrow12);
                    dVRRequest.bitrate = query.getInt(columnIndexOrThrow13);
                    dVRRequest.extraInscription = query.getString(columnIndexOrThrow14);
                    dVRRequest.metrics = query.getInt(columnIndexOrThrow15);
                    dVRRequest.timeZoneOffset = query.getInt(columnIndexOrThrow16);
                    dVRRequest.timeZoneID = query.getString(columnIndexOrThrow17);
                    dVRRequest.message = query.getString(columnIndexOrThrow18);
                    dVRRequest.internalMessage = query.getString(columnIndexOrThrow19);
                    dVRRequest.setStatus(query.getInt(columnIndexOrThrow20));
                    if (query.isNull(columnIndexOrThrow21)) {
                        dVRRequest.cancelledReason = null;
                    } else {
                        dVRRequest.cancelledReason = Integer.valueOf(query.getInt(columnIndexOrThrow21));
                    }
                    dVRRequest.last_uploaded_status = query.getInt(columnIndexOrThrow22);
                    dVRRequest.accUploadStatus = query.getInt(columnIndexOrThrow23);
                    dVRRequest.lastAccUploadedStatus = query.getInt(columnIndexOrThrow24);
                    dVRRequest.metaData = query.getString(columnIndexOrThrow25);
                    if (query.isNull(columnIndexOrThrow26)) {
                        dVRRequest.eventIndex = null;
                    } else {
                        dVRRequest.eventIndex = Integer.valueOf(query.getInt(columnIndexOrThrow26));
                    }
                    dVRRequest.videoQuality = query.getInt(columnIndexOrThrow27);
                    dVRRequest.isTimelapse = query.getInt(columnIndexOrThrow28) != 0;
                    dVRRequest.timelapseCaptureInterval = query.getInt(columnIndexOrThrow29);
                    dVRRequest.timelapseDisplayInterval = query.getDouble(columnIndexOrThrow30);
                    dVRRequest.videoType = query.getString(columnIndexOrThrow31);
                    dVRRequest.pictureInPictureType = query.getString(columnIndexOrThrow32);
                    dVRRequest.retryCount = query.getInt(columnIndexOrThrow33);
                    dVRRequest.requestType = query.getString(columnIndexOrThrow34);
                    dVRRequest.timestamp = query.getLong(columnIndexOrThrow35);
                    dVRRequest.secondaryFileName = query.getString(columnIndexOrThrow36);
                    dVRRequest.secondaryS3FileName = query.getString(columnIndexOrThrow37);
                    dVRRequest.primaryFileStatus = query.getInt(columnIndexOrThrow38);
                    dVRRequest.secondaryFileStatus = query.getInt(columnIndexOrThrow39);
                    dVRRequest.secondaryFileResolutionId = query.getInt(columnIndexOrThrow40);
                    dVRRequest.secondaryFileBitrate = query.getInt(columnIndexOrThrow41);
                    dVRRequest.secondaryFileVideoQuality = query.getInt(columnIndexOrThrow42);
                    dVRRequest.liveStreamingMaxDuration = query.getLong(columnIndexOrThrow43);
                    dVRRequest.liveStreamingRequestId = query.getString(columnIndexOrThrow44);
                    dVRRequest.liveStreamName = query.getString(columnIndexOrThrow45);
                    dVRRequest.liveStreamAwsRegion = query.getString(columnIndexOrThrow46);
                    dVRRequest.frameRateId = query.getInt(columnIndexOrThrow47);
                    dVRRequest.secondaryFileFrameRateId = query.getInt(columnIndexOrThrow48);
                } else {
                    dVRRequest = null;
                }
            } finally {
                query.close();
                acquire.release();
            }
            if (dVRRequest == null) {
                // Last fallback: the DAO's own lookup by acc file name.
                dVRRequest = dallaDexDao.getDvrRequestByAccFile(fileName);
                if (dVRRequest == null) {
                    // Logs at level 2 and returns without writing or publishing, so listeners get
                    // no event for a broadcast about a file no request knows.
                    LMLogger.getInstance(context).logMessage("DVRReceiver", "onReceive", "didn't find the file: " + fileName, 2);
                    return;
                }
                // An acc match: upload results will update only accUploadStatus.
                isSecondaryFile = false;
                isAccFile = true;
            } else {
                // Matched by secondary_file_name, so per-file updates go to secondaryFileStatus.
                isSecondaryFile = true;
                isAccFile = false;
            }
        } else {
            // Matched by the primary file_name, so per-file updates go to primaryFileStatus.
            isSecondaryFile = false;
            isAccFile = false;
        }
        // Actions are compared case-insensitively; only three actions change the row here, because
        // a rejection returns in onReceive and never reaches this method.
        if (action.equalsIgnoreCase("video_generation_complete")) {
            // A request that isUploadRequestDone reports as done is republished as stored and the
            // method returns before the write-back, so a late generation result cannot overwrite a
            // finished status; upload results have no such check.
            if (dVRRequest.isUploadRequestDone(dVRRequest.status)) {
                LMLogger.getInstance(context).logMessage("DVRReceiver", "onReceive", "status already in terminal state", 2);
                publishRequestState(dVRRequest);
                return;
            }
            // handleMediaGenerationResult changes dVRRequest in place and may return early, for
            // example when the intent carries no result; the fields are still written back and
            // published below in that case.
            handleMediaGenerationResult(context, dVRRequest, intent, isSecondaryFile);
        } else if (action.equalsIgnoreCase("file_upload_complete")) {
            // handleUploadResult also changes dVRRequest in place; its effect reaches the database
            // only through the write-back below.
            handleUploadResult(context, intent, dVRRequest, isSecondaryFile, isAccFile);
        } else if (action.equalsIgnoreCase("dvr_request_accepted")) {
            // Acceptance moves only the overall status; per-file and acc statuses stay as stored.
            dVRRequest.status = DVRRequest.ACKNOWLEDGED;
            String.format("handlerRequest:%s acknowledged", Integer.valueOf(dVRRequest.hashCode()));
            // Image requests trigger a local capture broadcast carrying the primary fileName under
            // the same extra key onReceive reads file names from.
            if ("image".equals(dVRRequest.requestType)) {
                String imageFileName = dVRRequest.fileName;
                Intent captureIntent = new Intent("action_image_capture_request");
                captureIntent.putExtra("extra_video_filename", imageFileName);
                BroadcastSender.sendLocalBroadcast(context, captureIntent);
            }
        }
        // The handlers above change only these six fields, and they are copied out in the order of
        // the update statement's placeholders: positions 1 to 6, then the file name at 7.
        int retryCount = dVRRequest.retryCount;
        String message = dVRRequest.message;
        int status = dVRRequest.status;
        int primaryFileStatus = dVRRequest.primaryFileStatus;
        int secondaryFileStatus = dVRRequest.secondaryFileStatus;
        int accUploadStatus = dVRRequest.accUploadStatus;
        // Position 7 gets the row's own file_name, even when the broadcast named the secondary or
        // acc file.
        String requestFileName = dVRRequest.fileName;
        appDaoImpl.database.assertNotSuspendingTransaction();
        // The statement comes from the DAO's shared statement holder and is handed back in the
        // finally below.
        SupportSQLiteStatement statement = appDaoImpl.updateUploadStatusStatement.acquire();
        statement.bindLong(1, retryCount);
        // message can be null, so it is bound as SQL NULL instead of being passed to bindString,
        // which rejects null.
        if (message == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, message);
        }
        statement.bindLong(3, status);
        statement.bindLong(4, primaryFileStatus);
        statement.bindLong(5, secondaryFileStatus);
        statement.bindLong(6, accUploadStatus);
        if (requestFileName == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, requestFileName);
        }
        // The update runs in its own transaction; if executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the change back.
        appDaoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            appDaoImpl.database.setTransactionSuccessful();
        } finally {
            appDaoImpl.database.endTransaction();
            // The statement is released after the transaction ends, whatever the outcome.
            appDaoImpl.updateUploadStatusStatement.release(statement);
        }
        dVRRequest.toString();
        // Publishing happens only after the write has committed, so a listener that reloads the
        // row sees the new values.
        publishRequestState(dVRRequest);
    }

    /**
     * Posts the event first, carrying the request and its current status, and only then, for any
     * of the five final statuses, asks the owner to cancel its pending task; ACKNOWLEDGED and
     * MEDIA_GENERATED do not trigger the cancel.
     */
    public final void publishRequestState(DVRRequest dVRRequest) {
        EventReporter.postCallback(new Callback.DVRRequestEvent(dVRRequest, dVRRequest.status));
        int status = dVRRequest.status;
        if (status == DVRRequest.CANCELLED || status == DVRRequest.UNAVAILABLE || status == DVRRequest.MEDIA_GEN_FAILED || status == DVRRequest.UPLOAD_FAILED || status == DVRRequest.UPLOADED) {
            this.owner.cancelPendingTask();
        }
    }

    /**
     * Applies an upload outcome from the UPLOAD_RESULT extra to dVRRequest in memory; handleAction
     * persists it. Code 1 is success, 2 a failure that adds to retryCount, 3 and 4 cancellation
     * with different log text; a missing extra gives -1 and, like any other code, changes nothing.
     */
    public final void handleUploadResult(Context context, Intent intent, DVRRequest dVRRequest, boolean isSecondaryFile, boolean isAccFile) {
        int intExtra = intent.getIntExtra("UPLOAD_RESULT", -1);
        // Without a secondary file the request has one video, so the overall status is set
        // directly and per-file statuses are left alone.
        if (DeviceUtils.isNullOrEmpty(dVRRequest.secondaryFileName)) {
            if (intExtra == 1) {
                // An acc upload only moves accUploadStatus; retryCount, message and the overall
                // status stay as they are.
                if (isAccFile) {
                    dVRRequest.accUploadStatus = DVRRequest.UPLOADED;
                    return;
                }
                LMLogger.getInstance(context).logMessage("DVRReceiver", "onReceive", "Successfully uploaded " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId, 3);
                // Success clears the retry counter, so a later failure counts again from one.
                dVRRequest.retryCount = 0;
                dVRRequest.status = DVRRequest.UPLOADED;
                return;
            } else if (intExtra == 2) {
                // An acc failure sets only accUploadStatus, with no retry count change and no
                // message.
                if (isAccFile) {
                    dVRRequest.accUploadStatus = DVRRequest.UPLOAD_FAILED;
                    return;
                }
                LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Failed to upload " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " could be due timeout[maybe lost connection]", 3, null);
                // Each failed primary upload adds one to retryCount, e.g. 2 becomes 3; no limit is
                // checked here, and code 4 is the result that reports exhausted attempts.
                dVRRequest.retryCount++;
                dVRRequest.message = "failed to upload";
                dVRRequest.status = DVRRequest.UPLOAD_FAILED;
                return;
            } else if (intExtra == 3) {
                // Code 3 cancels the request and sets its message; retryCount is left as it is.
                if (isAccFile) {
                    dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                    return;
                }
                LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Unknown error! while uploading " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " looks like file was deleted or never created", 3, null);
                dVRRequest.message = "request cancelled";
                dVRRequest.status = DVRRequest.CANCELLED;
                return;
            } else if (intExtra != 4) {
                return;
            } else {
                // Code 4 ends exactly as code 3 does and differs only in the logged reason.
                if (isAccFile) {
                    dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                    return;
                }
                LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Failed to upload " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " :exceeded maximum upload attempts", 3, null);
                dVRRequest.message = "request cancelled";
                dVRRequest.status = DVRRequest.CANCELLED;
                return;
            }
        } else if (intExtra == 1) {
            // Acc results in the two-file case also return before any per-file status is touched,
            // so setFileStatus only ever sees video files from this method.
            if (isAccFile) {
                dVRRequest.accUploadStatus = DVRRequest.UPLOADED;
                return;
            }
            setFileStatus(dVRRequest, DVRRequest.UPLOADED, isSecondaryFile);
            LMLogger.getInstance(context).logMessage("DVRReceiver", "onReceive", "Successfully uploaded " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " fileName: " + (isSecondaryFile ? dVRRequest.secondaryFileName : dVRRequest.fileName), 3);
            // Example: primary already UPLOADED and the secondary result arrives now, so both are
            // UPLOADED, the overall status becomes UPLOADED and retryCount becomes 0; with the
            // primary still MEDIA_GENERATED the overall status stays as stored.
            if (dVRRequest.primaryFileStatus == DVRRequest.UPLOADED && dVRRequest.secondaryFileStatus == DVRRequest.UPLOADED) {
                dVRRequest.status = DVRRequest.UPLOADED;
                dVRRequest.retryCount = 0;
            }
        } else if (intExtra == 2) {
            if (isAccFile) {
                dVRRequest.accUploadStatus = DVRRequest.UPLOAD_FAILED;
                return;
            }
            setFileStatus(dVRRequest, DVRRequest.UPLOAD_FAILED, isSecondaryFile);
            LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Failed to upload " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " fileName: " + (isSecondaryFile ? dVRRequest.secondaryFileName : dVRRequest.fileName) + " could be due timeout[maybe lost connection]", 3, null);
            // retryCount rises on every video file failure, even when the overall status does not
            // change.
            dVRRequest.retryCount++;
            // The overall status turns UPLOAD_FAILED only when both files are in the isRetryable
            // set. Example: primary UPLOADED and secondary just set to UPLOAD_FAILED pass both
            // checks, so status becomes UPLOAD_FAILED; with the primary at MEDIA_GEN_FAILED the
            // check fails and status and message stay as stored.
            if (isRetryable(dVRRequest.primaryFileStatus) && isRetryable(dVRRequest.secondaryFileStatus)) {
                dVRRequest.message = "failed to upload";
                dVRRequest.status = DVRRequest.UPLOAD_FAILED;
            }
        } else if (intExtra == 3) {
            if (isAccFile) {
                dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                return;
            }
            // Cancellation of either file cancels the whole request at once, without looking at
            // the other file's status.
            setFileStatus(dVRRequest, DVRRequest.CANCELLED, isSecondaryFile);
            LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Unknown error! while uploading " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " fileName: " + (isSecondaryFile ? dVRRequest.secondaryFileName : dVRRequest.fileName) + " looks like file was deleted or never created", 3, null);
            dVRRequest.status = DVRRequest.CANCELLED;
            dVRRequest.message = "request cancelled";
        } else if (intExtra == 4) {
            if (isAccFile) {
                dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                return;
            }
            // Code 4 ends exactly as code 3 does here, cancelling the whole request.
            setFileStatus(dVRRequest, DVRRequest.CANCELLED, isSecondaryFile);
            LMLogger.getInstance(context).logError("DVRReceiver", "onReceive", "Failed to upload " + dVRRequest.requestType + " file for UploadRequest:" + dVRRequest.notificationId + " :exceeded maximum upload attempts", 3, null);
            dVRRequest.status = DVRRequest.CANCELLED;
            dVRRequest.message = "request cancelled";
        }
    }

    /**
     * Applies a generation outcome from the extra_media_generate_result parcel to dVRRequest in
     * memory. result 0 is success and anything else a failure; a set cancelled flag turns a
     * failure into CANCELLED, or UNAVAILABLE when result is 2. Every branch that sets the overall
     * status sets accUploadStatus to the same value.
     */
    public final void handleMediaGenerationResult(Context context, DVRRequest dVRRequest, Intent intent, boolean isSecondaryFile) {
        MediaGenerationStatus mediaGenerationStatus = (MediaGenerationStatus) intent.getParcelableExtra("extra_media_generate_result");
        // No parcel means nothing to apply; handleAction still writes back and publishes the
        // unchanged request.
        if (mediaGenerationStatus == null) {
            return;
        }
        if (!DeviceUtils.isNullOrEmpty(dVRRequest.secondaryFileName)) {
            LMLogger.getInstance(context).logMessage("DVRReceiver", "onReceive", "Result for UploadRequest:" + dVRRequest.notificationId + " fileName:" + (isSecondaryFile ? dVRRequest.secondaryFileName : dVRRequest.fileName) + " - " + mediaGenerationStatus, 3);
            // File records are removed through this DAO only when generation is cancelled.
            FileDao fileDao = AppDatabase.getFileDao(context);
            if (mediaGenerationStatus.result == 0) {
                setFileStatus(dVRRequest, DVRRequest.MEDIA_GENERATED, isSecondaryFile);
                // The overall status becomes MEDIA_GENERATED only when both per-file statuses are
                // in the isRetryable set. Example: primary just set to MEDIA_GENERATED with
                // secondary already UPLOADED passes; a secondary at MEDIA_GEN_FAILED fails the
                // check and leaves status, message and retryCount as stored.
                if (isRetryable(dVRRequest.primaryFileStatus) && isRetryable(dVRRequest.secondaryFileStatus)) {
                    dVRRequest.status = DVRRequest.MEDIA_GENERATED;
                    dVRRequest.accUploadStatus = DVRRequest.MEDIA_GENERATED;
                    dVRRequest.retryCount = 0;
                    dVRRequest.message = mediaGenerationStatus.message;
                    return;
                }
                return;
            }
            // Unlike success, a failure of either file sets the overall and acc statuses to
            // MEDIA_GEN_FAILED at once and adds one to retryCount.
            setFileStatus(dVRRequest, DVRRequest.MEDIA_GEN_FAILED, isSecondaryFile);
            dVRRequest.message = mediaGenerationStatus.message;
            dVRRequest.status = DVRRequest.MEDIA_GEN_FAILED;
            dVRRequest.accUploadStatus = DVRRequest.MEDIA_GEN_FAILED;
            dVRRequest.retryCount++;
            // A cancelled failure overrides MEDIA_GEN_FAILED, and result 2 picks UNAVAILABLE over
            // CANCELLED.
            if (mediaGenerationStatus.cancelled) {
                dVRRequest.status = DVRRequest.CANCELLED;
                dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                if (mediaGenerationStatus.result == 2) {
                    dVRRequest.status = DVRRequest.UNAVAILABLE;
                    dVRRequest.accUploadStatus = DVRRequest.UNAVAILABLE;
                }
                // The file's own status is rewritten to the final value so the both-files check
                // below sees it.
                setFileStatus(dVRRequest, dVRRequest.status, isSecondaryFile);
                // Only the record of the file this broadcast named is deleted here.
                if (isSecondaryFile) {
                    fileDao.deleteByFileName(dVRRequest.secondaryFileName);
                } else {
                    fileDao.deleteByFileName(dVRRequest.fileName);
                }
                // Example: primary CANCELLED now and secondary already UNAVAILABLE deletes the acc
                // record; with the secondary at UPLOADED the acc record is kept.
                int primaryFileStatus = dVRRequest.primaryFileStatus;
                int secondaryFileStatus = dVRRequest.secondaryFileStatus;
                // The acc file is only dropped once both video files are given up
                if ((primaryFileStatus == DVRRequest.CANCELLED || primaryFileStatus == DVRRequest.UNAVAILABLE) && (secondaryFileStatus == DVRRequest.CANCELLED || secondaryFileStatus == DVRRequest.UNAVAILABLE)) {
                    fileDao.deleteByFileName(dVRRequest.accFileName);
                }
            }
        } else {
            // Single-file request: the overall status is set straight from the result, with no
            // per-file bookkeeping.
            FileDao fileDao2 = AppDatabase.getFileDao(context);
            LMLogger.getInstance(context).logMessage("DVRReceiver", "onMediaGenerationStatusChanged", "Result for UploadRequest:" + dVRRequest.notificationId + " - " + mediaGenerationStatus, 3);
            if (mediaGenerationStatus.result == 0) {
                // Success clears retryCount and copies the result message.
                dVRRequest.retryCount = 0;
                dVRRequest.message = mediaGenerationStatus.message;
                dVRRequest.status = DVRRequest.MEDIA_GENERATED;
                dVRRequest.accUploadStatus = DVRRequest.MEDIA_GENERATED;
                return;
            }
            // Failure copies the message, sets overall and acc statuses to MEDIA_GEN_FAILED and
            // adds one to retryCount, e.g. 0 becomes 1.
            dVRRequest.message = mediaGenerationStatus.message;
            dVRRequest.status = DVRRequest.MEDIA_GEN_FAILED;
            dVRRequest.accUploadStatus = DVRRequest.MEDIA_GEN_FAILED;
            dVRRequest.retryCount++;
            // As in the two-file branch, result 2 picks UNAVAILABLE over CANCELLED.
            if (mediaGenerationStatus.cancelled) {
                dVRRequest.status = DVRRequest.CANCELLED;
                dVRRequest.accUploadStatus = DVRRequest.CANCELLED;
                if (mediaGenerationStatus.result == 2) {
                    dVRRequest.status = DVRRequest.UNAVAILABLE;
                    dVRRequest.accUploadStatus = DVRRequest.UNAVAILABLE;
                }
                // A cancelled single-file request deletes both its video record and its acc
                // record.
                fileDao2.deleteByFileName(dVRRequest.fileName);
                fileDao2.deleteByFileName(dVRRequest.accFileName);
            }
        }
    }

    /**
     * Routes a per-file status to secondaryFileStatus when the broadcast matched the secondary
     * name, otherwise to primaryFileStatus; handleUploadResult returns before calling this for acc
     * files.
     */
    public final void setFileStatus(DVRRequest dVRRequest, int status, boolean isSecondaryFile) {
        if (isSecondaryFile) {
            dVRRequest.secondaryFileStatus = status;
        } else {
            dVRRequest.primaryFileStatus = status;
        }
    }

    /**
     * True for MEDIA_GENERATED, UPLOADED and UPLOAD_FAILED; callers require both per-file statuses
     * to pass before changing the overall status of a two-file request.
     */
    public final boolean isRetryable(int status) {
        return status == DVRRequest.MEDIA_GENERATED || status == DVRRequest.UPLOADED || status == DVRRequest.UPLOAD_FAILED;
    }

    /**
     * Only decides what to post: a rejection carries a notification id and is posted as a
     * TaskRunnable, every other action needs a file name and is posted as a call to handleAction.
     * The application context is used because the posted work runs after this call returns. A
     * broadcast lacking its needed extra is dropped without a log.
     */
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        DallaDexDao dao = AppDatabase.getDao(applicationContext);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equalsIgnoreCase("dvr_request_rejected")) {
            String stringExtra = intent.getStringExtra("extra_notification_id");
            if (stringExtra == null) {
                return;
            }
            // The TaskRunnable gets this receiver, the DAO, the notification id and the context,
            // the same values handleFileNameRequest takes.
            TaskRunnable driverTask = new TaskRunnable(this, dao, stringExtra, applicationContext, 5);
            // The handler is fetched and posted to under the MainHandler class lock.
            synchronized (MainHandler.class) {
                MainHandler.getHandler().post(driverTask);
            }
            return;
        }
        // A file name is required for every action other than rejection; a missing extra means no
        // lookup and no event.
        String stringExtra2 = intent.getStringExtra("extra_video_filename");
        if (stringExtra2 == null) {
            return;
        }
        // The lambda captures the intent so the result handlers can read its extras later on the
        // handler thread.
        Runnable runnable = () -> handleAction(dao, stringExtra2, applicationContext, action, intent);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(runnable);
        }
    }
}
