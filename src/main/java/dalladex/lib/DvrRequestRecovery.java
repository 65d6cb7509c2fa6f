/*
 * Finds live streaming DVR requests whose status is outside a fixed exclusion list and resets each
 * through the DAO. It reads the rows with a hand-built Room query on the generated DAO's database
 * handle and copies every column into a DVRRequest. It reads all rows and closes the cursor before
 * any update runs. The calls are synchronous on the caller's thread. If no row matches, the list
 * is empty and nothing is updated.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DvrRequestRecovery {

    /**
     * Marks live streaming requests left behind by an earlier process as killed.
     */
    public static void recoverStuckDvrRequests(Context context){
        // The same DAO object serves both the raw query below (through its generated
        // implementation) and the per-row status updates at the end.
        DallaDexDao dao = AppDatabase.getDao(context);
        //get live streaming requests whose status is not in the excluded list
        List<Integer> excludedStatuses = Arrays.asList(8, 5, 10);
        // The cast needs getDao to return the generated DallaDexDao_Impl. Any other DallaDexDao fails here
        // with ClassCastException. Its __db field carries the raw query.
        DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) dao;
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("select ");
        builder.append("*");
        builder.append(" from dvr_request where request_type = ");
        builder.append("?");
        builder.append(" and status not in (");
        // The list size fixes both the number of IN placeholders and the bind-argument count, so
        // the two cannot drift apart when statuses are added or removed.
        int size = excludedStatuses.size();
        StringUtil.appendPlaceholders(builder, size);
        // With three excluded statuses this builds "select * from dvr_request where request_type =
        // ? and status not in (?,?,?)" and acquires a query with 3 + 1 = 4 arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 1);
        // Bind indexes are 1-based: index 1 is the request_type placeholder, which comes first in
        // the SQL.
        query.bindString(1, "live_streaming");
        // Statuses fill indexes 2 to size + 1, in list order, matching the placeholders inside the
        // IN clause.
        int argIndex = 2;
        for (Integer status : excludedStatuses) {
            if (status == null) {
                query.bindNull(argIndex);
            } else {
                query.bindLong(argIndex, status.intValue());
            }
            argIndex++;
        }
        // Room's guard against running this blocking query inside a coroutine-based transaction;
        // it throws instead of running the query.
        daoImpl.__db.assertNotSuspendingTransaction();
        // Runs the query immediately on the calling thread. The false flag asks Room not to copy
        // the cursor into memory, and no cancellation signal is given.
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        ArrayList<DVRRequest> stuckRequests;
        // The finally block frees the cursor and the pooled query even when a column lookup or row
        // read throws.
        try {
            // Each lookup throws IllegalArgumentException if the table has no such column, so a
            // schema that renames or drops any of these columns makes the whole method fail before
            // any row is read.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int notificationIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
            int tripIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
            int s3FileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name");
            int filePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int accFileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name");
            int accFilePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
            int accS3FileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "acc_s3_file_name");
            int startTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int resolutionIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
            int bitrateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            int extraInscriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription");
            int metricsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
            int timeZoneOffsetColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
            int timeZoneIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
            int messageColumn = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            int internalMessageColumn = CursorUtil.getColumnIndexOrThrow(cursor, "internal_message");
            int statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int cancelledReasonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cancelled_reason");
            int lastUploadedStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_uploaded_status");
            int accUploadStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "acc_upload_status");
            int lastAccUploadStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_acc_upload_status");
            int metaDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "meta_data");
            int eventIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
            int videoQualityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_quality");
            int isTimelapseColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_timelapse");
            int timelapseCaptureIntervalColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_capture_interval");
            int timelapseDisplayIntervalColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_display_interval");
            int videoTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_type");
            int pictureInPictureTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "picture_in_picture_type");
            int retryCountColumn = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
            int requestTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "request_type");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int secondaryFileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_name");
            int secondaryS3FileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_s3_file_name");
            int primaryFileStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "primary_file_status");
            int secondaryFileStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_status");
            int secondaryFileResolutionIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_resolutionId");
            int secondaryFileBitrateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_bitrate");
            int secondaryFileVideoQualityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_video_quality");
            int liveStreamingMaxDurationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_max_duration");
            int liveStreamingRequestIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_request_id");
            int liveStreamNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_name");
            int liveStreamAwsRegionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_aws_region");
            int frameRateIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate_id");
            int secondaryFileFrameRateIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_frame_rate_id");
            // Sizes the list to the row count so it does not grow while rows are added.
            stuckRequests = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                DVRRequest request = new DVRRequest();
                // Android's cursor returns null from getString for SQL NULL and 0 from getInt or
                // getLong, so nullable number columns need the explicit isNull checks used below.
                request.id = cursor.getInt(idColumn);
                request.notificationId = cursor.getString(notificationIdColumn);
                request.tripId = cursor.getString(tripIdColumn);
                request.fileName = cursor.getString(fileNameColumn);
                request.s3FileName = cursor.getString(s3FileNameColumn);
                request.filePath = cursor.getString(filePathColumn);
                request.accFileName = cursor.getString(accFileNameColumn);
                request.accFilePath = cursor.getString(accFilePathColumn);
                request.s3AccFilename = cursor.getString(accS3FileNameColumn);
                request.startTime = cursor.getLong(startTimeColumn);
                request.endTime = cursor.getLong(endTimeColumn);
                request.resolutionId = cursor.getInt(resolutionIdColumn);
                request.bitrate = cursor.getInt(bitrateColumn);
                request.extraInscription = cursor.getString(extraInscriptionColumn);
                request.metrics = cursor.getInt(metricsColumn);
                request.timeZoneOffset = cursor.getInt(timeZoneOffsetColumn);
                request.timeZoneID = cursor.getString(timeZoneIdColumn);
                request.message = cursor.getString(messageColumn);
                request.internalMessage = cursor.getString(internalMessageColumn);
                // Status goes through the setter rather than a direct field write like the other
                // columns.
                request.setStatus(cursor.getInt(statusColumn));
                // cancelledReason keeps SQL NULL as Java null instead of collapsing it to 0.
                if (cursor.isNull(cancelledReasonColumn)) {
                    request.cancelledReason = null;
                } else {
                    request.cancelledReason = cursor.getInt(cancelledReasonColumn);
                }
                request.last_uploaded_status = cursor.getInt(lastUploadedStatusColumn);
                request.accUploadStatus = cursor.getInt(accUploadStatusColumn);
                request.lastAccUploadedStatus = cursor.getInt(lastAccUploadStatusColumn);
                request.metaData = cursor.getString(metaDataColumn);
                // Same NULL handling as cancelledReason: a missing event index stays null rather
                // than 0.
                if (cursor.isNull(eventIndexColumn)) {
                    request.eventIndex = null;
                } else {
                    request.eventIndex = cursor.getInt(eventIndexColumn);
                }
                request.videoQuality = cursor.getInt(videoQualityColumn);
                // The boolean is stored as an integer; any nonzero value, not just 1, reads as
                // true.
                request.isTimelapse = cursor.getInt(isTimelapseColumn) != 0;
                request.timelapseCaptureInterval = cursor.getInt(timelapseCaptureIntervalColumn);
                // The display interval is read as a floating-point value, unlike the integer
                // capture interval above.
                request.timelapseDisplayInterval = cursor.getDouble(timelapseDisplayIntervalColumn);
                request.videoType = cursor.getString(videoTypeColumn);
                request.pictureInPictureType = cursor.getString(pictureInPictureTypeColumn);
                request.retryCount = cursor.getInt(retryCountColumn);
                request.requestType = cursor.getString(requestTypeColumn);
                request.timestamp = cursor.getLong(timestampColumn);
                request.secondaryFileName = cursor.getString(secondaryFileNameColumn);
                request.secondaryS3FileName = cursor.getString(secondaryS3FileNameColumn);
                request.primaryFileStatus = cursor.getInt(primaryFileStatusColumn);
                request.secondaryFileStatus = cursor.getInt(secondaryFileStatusColumn);
                request.secondaryFileResolutionId = cursor.getInt(secondaryFileResolutionIdColumn);
                request.secondaryFileBitrate = cursor.getInt(secondaryFileBitrateColumn);
                request.secondaryFileVideoQuality = cursor.getInt(secondaryFileVideoQualityColumn);
                request.liveStreamingMaxDuration = cursor.getLong(liveStreamingMaxDurationColumn);
                request.liveStreamingRequestId = cursor.getString(liveStreamingRequestIdColumn);
                request.liveStreamName = cursor.getString(liveStreamNameColumn);
                request.liveStreamAwsRegion = cursor.getString(liveStreamAwsRegionColumn);
                request.frameRateId = cursor.getInt(frameRateIdColumn);
                request.secondaryFileFrameRateId = cursor.getInt(secondaryFileFrameRateIdColumn);
                stuckRequests.add(request);
            }
        } finally {
            // Close the cursor first, then return the query to Room's shared pool. After release
            // the query object must not be bound or run again.
            cursor.close();
            query.release();
        }
        //update the status of each request
        for (DVRRequest stuckRequest : stuckRequests) {
            // Each row is addressed by notificationId, so rows sharing one notificationId are each
            // updated by the same call. Status 8 is also in the excluded list, so the query above
            // never selects a row whose status is already 8.
            dao.updateDvrStatus(stuckRequest.notificationId, 8, "process was killed", null, Integer.valueOf(9));
        }
    }
}
