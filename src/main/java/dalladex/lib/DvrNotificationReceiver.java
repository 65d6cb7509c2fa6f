/*
 * Listens for the local broadcast "action_smartcam_dvr_notify" and, for each one, posts a scan of
 * pending DVR requests to the given Handler. A scan selects status-0 dvr_request rows that belong
 * to trips of the current device and maps each row to a DVRRequest. It then sends the whole list
 * to SmartCam in one "pendingDVRRequests" message. If the reply is accepted, it broadcasts
 * acceptance per file name. Because every scan runs as a post on one handler, scans run one at a
 * time. The constructor registers the receiver and queues a first scan.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

public class DvrNotificationReceiver extends BroadcastReceiver {
    /**
     * Used for the DAO lookup, for receiver registration and for the acceptance broadcasts.
     */
    public final Context context;
    /**
     * Supplies the device id (serverAddress) used in the query, plus sendMessage and the callback
     * used to deliver the pending list.
     */
    public final SmartCam listener;
    @NonNull
    public final DallaDexDao dvrRequestDao;
    /**
     * The database query and the message send run on this handler's thread, never inside onReceive
     * or the constructor.
     */
    public final Handler handler;

    /**
     * Checked at the start of each scan. Setting it does not unregister the receiver: scans are
     * still posted but return before touching the database.
     */
    public boolean stopped = false;

    public DvrNotificationReceiver(@NonNull Context context, @NonNull Handler handler,
                                   @NonNull SmartCam listener) {
        this.context = context;
        this.listener = listener;
        this.handler = handler;

        // Looked up once. processPendingDvrRequests later casts it to DallaDexDao_Impl to reach
        // its database.
        dvrRequestDao = AppDatabase.getDao(context);

        IntentFilter intentFilter = new IntentFilter("action_smartcam_dvr_notify");
        // Registration goes through the app's LocalBroadcaster, so the receiver gets this action
        // from that broadcaster rather than from system-wide broadcasts.
        LocalBroadcaster.getInstance(context).registerReceiver(this, intentFilter);
        // An initial scan is queued so requests that were already pending before any broadcast
        // still get sent.
        handler.post(this::processPendingDvrRequests);
    }

    /**
     * Reads every pending row for this device into memory and closes the cursor before doing any
     * messaging. It sends them as one batch and only announces acceptance when the reply is a
     * non-null Response with value true.
     */
    public final void processPendingDvrRequests() {
        if (stopped) return;

        // Pending (status 0) requests of the trips recorded on this device
        final String deviceId = listener.serverAddress;
        // The cast gives access to __db. Any other DallaDexDao implementation makes this throw
        // ClassCastException.
        final DallaDexDao_Impl dao = (DallaDexDao_Impl) dvrRequestDao;
        // The second argument is the number of bind arguments. Putting device_id in the join
        // condition keeps other devices' trips out of the result.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "select dvr_request.* from dvr_request inner join trip on dvr_request.trip_id = trip.trip_id and trip.device_id = ? where dvr_request.status = 0",
                1);
        // With a null device id, trip.device_id = NULL is never true in SQL, so the query returns
        // no rows and the scan ends at the size check.
        if (deviceId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, deviceId);
        }
        // Room throws here if this thread is inside a suspending (coroutine) transaction.
        dao.__db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal: the cursor is read directly and closed in the
        // finally block.
        final Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        final ArrayList<DVRRequest> dvrRequests;
        try {
            // Column positions are resolved by name once, before the loop. If a column is missing,
            // getColumnIndexOrThrow throws inside the try, so the cursor and query are still
            // released.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
            final int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            final int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
            final int s3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name");
            final int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            final int accFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name");
            final int accFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
            final int accS3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_s3_file_name");
            final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
            final int bitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            final int extraInscriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription");
            final int metricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
            final int timeZoneOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
            final int timeZoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
            final int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int internalMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_message");
            final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int cancelledReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cancelled_reason");
            final int lastUploadedStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_uploaded_status");
            final int accUploadStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_upload_status");
            final int lastAccUploadStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_acc_upload_status");
            final int metaDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meta_data");
            final int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
            final int videoQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_quality");
            final int isTimelapseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_timelapse");
            final int timelapseCaptureIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_capture_interval");
            final int timelapseDisplayIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_display_interval");
            final int videoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_type");
            final int pictureInPictureTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "picture_in_picture_type");
            final int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
            final int requestTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_type");
            final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int secondaryFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_name");
            final int secondaryS3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_s3_file_name");
            final int primaryFileStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "primary_file_status");
            final int secondaryFileStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_status");
            final int secondaryFileResolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_resolutionId");
            final int secondaryFileBitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_bitrate");
            final int secondaryFileVideoQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_video_quality");
            final int liveStreamingMaxDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_max_duration");
            final int liveStreamingRequestIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_request_id");
            final int liveStreamNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_name");
            final int liveStreamAwsRegionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_aws_region");
            final int frameRateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate_id");
            final int secondaryFileFrameRateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_frame_rate_id");
            // Sized from the row count so the list never grows while filling.
            dvrRequests = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DVRRequest request = new DVRRequest();
                request.id = cursor.getInt(idIndex);
                request.notificationId = cursor.getString(notificationIdIndex);
                request.tripId = cursor.getString(tripIdIndex);
                request.fileName = cursor.getString(fileNameIndex);
                request.s3FileName = cursor.getString(s3FileNameIndex);
                request.filePath = cursor.getString(filePathIndex);
                request.accFileName = cursor.getString(accFileNameIndex);
                request.accFilePath = cursor.getString(accFilePathIndex);
                request.s3AccFilename = cursor.getString(accS3FileNameIndex);
                request.startTime = cursor.getLong(startTimeIndex);
                request.endTime = cursor.getLong(endTimeIndex);
                request.resolutionId = cursor.getInt(resolutionIdIndex);
                request.bitrate = cursor.getInt(bitrateIndex);
                request.extraInscription = cursor.getString(extraInscriptionIndex);
                request.metrics = cursor.getInt(metricsIndex);
                request.timeZoneOffset = cursor.getInt(timeZoneOffsetIndex);
                request.timeZoneID = cursor.getString(timeZoneIdIndex);
                request.message = cursor.getString(messageIndex);
                request.internalMessage = cursor.getString(internalMessageIndex);
                // Status goes through setStatus rather than a direct field write, unlike the other
                // columns.
                request.setStatus(cursor.getInt(statusIndex));
                // cancelledReason and eventIndex keep SQL NULL as a null reference, because getInt
                // on a NULL column gives 0 and would hide the difference.
                if (cursor.isNull(cancelledReasonIndex)) {
                    request.cancelledReason = null;
                } else {
                    request.cancelledReason = cursor.getInt(cancelledReasonIndex);
                }
                request.last_uploaded_status = cursor.getInt(lastUploadedStatusIndex);
                request.accUploadStatus = cursor.getInt(accUploadStatusIndex);
                request.lastAccUploadedStatus = cursor.getInt(lastAccUploadStatusIndex);
                request.metaData = cursor.getString(metaDataIndex);
                if (cursor.isNull(eventIndexIndex)) {
                    request.eventIndex = null;
                } else {
                    request.eventIndex = cursor.getInt(eventIndexIndex);
                }
                request.videoQuality = cursor.getInt(videoQualityIndex);
                // Stored as an integer: 0 maps to false and any other value to true.
                request.isTimelapse = cursor.getInt(isTimelapseIndex) != 0;
                request.timelapseCaptureInterval = cursor.getInt(timelapseCaptureIntervalIndex);
                request.timelapseDisplayInterval = cursor.getDouble(timelapseDisplayIntervalIndex);
                request.videoType = cursor.getString(videoTypeIndex);
                request.pictureInPictureType = cursor.getString(pictureInPictureTypeIndex);
                request.retryCount = cursor.getInt(retryCountIndex);
                request.requestType = cursor.getString(requestTypeIndex);
                request.timestamp = cursor.getLong(timestampIndex);
                request.secondaryFileName = cursor.getString(secondaryFileNameIndex);
                request.secondaryS3FileName = cursor.getString(secondaryS3FileNameIndex);
                request.primaryFileStatus = cursor.getInt(primaryFileStatusIndex);
                request.secondaryFileStatus = cursor.getInt(secondaryFileStatusIndex);
                request.secondaryFileResolutionId = cursor.getInt(secondaryFileResolutionIdIndex);
                request.secondaryFileBitrate = cursor.getInt(secondaryFileBitrateIndex);
                request.secondaryFileVideoQuality = cursor.getInt(secondaryFileVideoQualityIndex);
                request.liveStreamingMaxDuration = cursor.getLong(liveStreamingMaxDurationIndex);
                request.liveStreamingRequestId = cursor.getString(liveStreamingRequestIdIndex);
                request.liveStreamName = cursor.getString(liveStreamNameIndex);
                request.liveStreamAwsRegion = cursor.getString(liveStreamAwsRegionIndex);
                request.frameRateId = cursor.getInt(frameRateIdIndex);
                request.secondaryFileFrameRateId = cursor.getInt(secondaryFileFrameRateIdIndex);
                dvrRequests.add(request);
            }
        } finally {
            // The cursor is closed and the query is returned to Room's pool on every path,
            // including a failed column lookup.
            cursor.close();
            query.release();
        }
        // With nothing pending, no message is sent and nothing is broadcast.
        if (dvrRequests.size() == 0) return;

        // Failures are reported to the camera link's own failure callback.
        final PendingDVRRequests.Response response = (PendingDVRRequests.Response) listener.sendMessage(
                "pendingDVRRequests", new PendingDVRRequests.Request(dvrRequests),
                listener.callback);
        // A null reply or a refusal ends the scan without broadcasts. This method changes no row's
        // status, so the same status-0 rows match again on the next scan.
        if (response == null || !response.value) return;

        // One broadcast per request, keyed by file name, so two requests that share a name produce
        // two broadcasts.
        for (DVRRequest d : dvrRequests) {
            BroadcastSender.sendDvrRequestAccepted(context, d.fileName);
        }
    }

    @Override
    public void onReceive(final Context c, final Intent i) {
        // The intent's contents are ignored: any matching broadcast queues a full rescan. Several
        // broadcasts in a row queue several scans, and each one queries again.
        handler.post(this::processPendingDvrRequests);
    }
}
