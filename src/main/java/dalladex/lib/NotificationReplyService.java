/*
 * Reports status changes of stored requests to a remote notification-reply endpoint from a
 * dedicated worker thread. start stores the finish listener and starts the thread. run takes a
 * class-wide lock, calls processPendingRequests, reports any exception as an event and then always
 * calls the listener. processPendingRequests first reads, in repeated batches, the DVR request
 * rows whose status or acc upload status differs from the last uploaded value, and hands each one
 * to RemoteApi as JSON built for its request type, together with a callback. It then posts each
 * pending push notification synchronously and updates or deletes that notification's rows
 * according to the response.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReplyService implements Runnable, ServiceComponent {

    public static final StreamSpec serviceInfo = new StreamSpec(10002, NotificationReplyService.class, ServiceKind.VARIANT_11,ServiceKind.VARIANT_12);
    /**
     * Static, so it is shared by every instance: run holds it for the whole pass, and two services
     * never process at the same time.
     */
    public static final Object lock = new Object();
    /**
     * Caps the DVR batch loop: processPendingRequests stops re-querying once this reaches 5. In
     * the code shown, it is changed only through incrementAttemptCount.
     */
    public int processedBatches;
    /**
     * Assigned by start before the worker thread is started, so it is set when run reaches its
     * finally block on that thread.
     */
    public ServiceComponent.Finish finishListener;
    /**
     * Volatile so a stop call from another thread is seen at the next loop check.
     */
    public volatile boolean stopRequested = false;
    public final Context context;
    public final LMLogger logger;
    public final DallaDexDao requestDao;
    public final Thread workerThread;

    public NotificationReplyService(DallaDex client) {
        this.context = client.getContext();
        this.logger = LMLogger.getInstance(context);
        this.requestDao = AppDatabase.getDao(context);
        // The thread runs this object's run method but is only created here; start is what
        // launches it.
        workerThread = NamedThreadFactory.getInstance().newNamedThread(this, "NotificationReplyServiceComp");
    }

    /**
     * Uses post-increment, so it returns the count as it was before the call: with
     * processedBatches at 2, it returns 2 and leaves 3.
     */
    public static int incrementAttemptCount(NotificationReplyService service) {
        return service.processedBatches++;
    }

    public final void processPendingRequests() throws Exception {
        // Each pass re-checks three things: the pending count at the current wall-clock time, the
        // batch cap and the stop flag. The loop ends as soon as no rows are pending,
        // processedBatches reaches 5 or stop has been called. The flag is read only here, so a
        // stop takes effect between batches, not inside one.
        while (this.requestDao.countPendingDvrRequests(DeviceUtils.getWallClockMillis()) > 0 && this.processedBatches < 5 && !stopRequested) {
            long wallClockTime = DeviceUtils.getWallClockMillis();
            // The raw query below needs the Room database held by the generated DAO
            // implementation, so the interface is cast to that class.
            DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) this.requestDao;
            // DVR requests whose status changes are not reported yet and that are not waiting for a retry
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT dvr_request.* FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND (status != last_uploaded_status OR acc_upload_status != last_acc_upload_status)",
                    1);
            // Binds the current time to the single placeholder. A request with a
            // failed_http_request row becomes eligible again only once its next_attempt_timestamp
            // is earlier than this time.
            query.bindLong(1, wallClockTime);
            // Room throws here if the call is made inside a suspending transaction. The query
            // below is a blocking read on the worker thread.
            daoImpl.db.assertNotSuspendingTransaction();
            // The false argument asks Room not to copy the result into a memory cursor, and null
            // passes no cancellation signal.
            Cursor cursor = DBUtil.query(daoImpl.db, query, false, null);
            DVRRequest[] dvrRequests;
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. The
                // finally block still closes the cursor and releases the query when that happens.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
                int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_name");
                int s3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name");
                int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
                int accFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name");
                int accFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
                int accS3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_s3_file_name");
                int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
                int bitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
                int extraInscriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription");
                int metricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
                int timeZoneOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset");
                int timeZoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id");
                int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                int internalMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_message");
                int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                int cancelledReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cancelled_reason");
                int lastUploadedStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_uploaded_status");
                int accUploadStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_upload_status");
                int lastAccUploadStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_acc_upload_status");
                int metaDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meta_data");
                int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
                int videoQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_quality");
                int isTimelapseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_timelapse");
                int timelapseCaptureIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_capture_interval");
                int timelapseDisplayIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_display_interval");
                int videoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_type");
                int pictureInPictureTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "picture_in_picture_type");
                int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
                int requestTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_type");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int secondaryFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_name");
                int secondaryS3FileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_s3_file_name");
                int primaryFileStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "primary_file_status");
                int secondaryFileStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_status");
                int secondaryFileResolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_resolutionId");
                int secondaryFileBitrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_bitrate");
                int secondaryFileVideoQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_video_quality");
                int liveStreamingMaxDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_max_duration");
                int liveStreamingRequestIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_request_id");
                int liveStreamNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_name");
                int liveStreamAwsRegionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_aws_region");
                int frameRateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate_id");
                int secondaryFileFrameRateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_frame_rate_id");
                // The array is sized from the row count before iteration and filled in cursor
                // order, so every slot is set once the loop ends.
                dvrRequests = new DVRRequest[cursor.getCount()];
                int position = 0;
                while (cursor.moveToNext()) {
                    DVRRequest request = new DVRRequest();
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
                    request.setStatus(cursor.getInt(statusIndex));
                    // cancelled_reason and event_index are nullable. They are checked with isNull
                    // because getInt would turn a SQL NULL into 0.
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
                    // SQLite has no boolean type, so the flag is stored as an integer, and any
                    // nonzero value reads as true.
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
                    dvrRequests[position] = request;
                    position++;
                }
            } finally {
                cursor.close();
                // Returns the statement object to Room's shared pool. It must follow the close and
                // must not be used after this point.
                query.release();
            }
            // Each row is sent according to its requestType. "live_streaming" goes to the first
            // branch, "image" or "dvr_image" to the second, and every other value, including null,
            // to the third. Each branch uses a different callback type.
            for(DVRRequest dvrRequest : dvrRequests) {
                if ("live_streaming".equals(dvrRequest.requestType)) {
                    // The status integer is sent as its string name. The third branch compares
                    // this name with "FINISHED".
                    String status = dvrRequest.getStatusInString(dvrRequest.status);
                    Context localContext = this.context;
                    DVRRequestCallback callback = new DVRRequestCallback(this, dvrRequest);
                    JSONObject data = new JSONObject();
                    JSONObject replyJson = new JSONObject();
                    try {
                        // A zero start or end time means the value is absent, so the key is left
                        // out and not sent as an epoch date.
                        if (dvrRequest.startTime != 0L) replyJson.put("startTimeUTC", DateUtils.formatIso(dvrRequest.startTime));
                        if (dvrRequest.endTime != 0L) replyJson.put("endTimeUTC", DateUtils.formatIso(dvrRequest.endTime));
                        replyJson.put("message", dvrRequest.message);
                        replyJson.put("internalMessage", dvrRequest.internalMessage);

                        // A null reason adds no "reason" key. Any code outside 1 to 10 falls
                        // through the switch and is sent as "UNKNOWN". For example, a code of 3 is
                        // sent as "LIVE_STREAM_NOT_SUPPORTED_ON_CAMERA", and 11 is sent as
                        // "UNKNOWN".
                        if (dvrRequest.cancelledReason != null) {
                            String reasonStr = "UNKNOWN";
                            switch (dvrRequest.cancelledReason) {
                                case 1:
                                    reasonStr = "MINIMUM_ANDROID_VERSION_NOT_MET";
                                    break;
                                case 2:
                                    reasonStr = "CAMERA_NOT_ACTIVE";
                                    break;
                                case 3:
                                    reasonStr = "LIVE_STREAM_NOT_SUPPORTED_ON_CAMERA";
                                    break;
                                case 4:
                                    reasonStr = "INITIALIZATION_FAILED";
                                    break;
                                case 5:
                                    reasonStr = "UNSUPPORTED_VIDEO_TYPE_OR_RESOLUTION";
                                    break;
                                case 6:
                                    reasonStr = "CAMERA_CLOSED";
                                    break;
                                case 7:
                                    reasonStr = "STREAM_ERROR";
                                    break;
                                case 8:
                                    reasonStr = "CONNECTION_STALE";
                                    break;
                                case 9:
                                    reasonStr = "PROCESS_DEATH";
                                    break;
                                case 10:
                                    reasonStr = "IGNORED_DUE_TO_TIMEOUT";
                                    break;
                            }
                            replyJson.put("reason", reasonStr);
                        }

                        data.put("notificationId", dvrRequest.notificationId);
                        data.put("status", status);
                        data.put("notificationReceivedAt", DateUtils.formatIso(dvrRequest.timestamp));
                        data.put("data", replyJson);
                    } catch (JSONException exception) {
                        LMLogger logger = LMLogger.getInstance(localContext);
                        String errorName = "HTTPClient";
                        StringBuilder stringBuilder = new StringBuilder("Failed to update all parameters: ");
                        stringBuilder.append(exception.getLocalizedMessage());
                        logger.logError(errorName, "updateLiveStreamingRequest", stringBuilder.toString(), 2, null);
                        exception.printStackTrace();
                    }
                    // The reply is handed off together with the callback. Sending happens through
                    // RemoteApi, and handling of the result is left to the callback.
                    RemoteApi.sendNotificationReply(this.context, data.toString(), callback);
                } else if ("image".equals(dvrRequest.requestType) || "dvr_image".equals(dvrRequest.requestType)) {
                    Context localContext = this.context;
                    String status = dvrRequest.getStatusInString(dvrRequest.status);
                    DvrRequestUploadCallback callback = new DvrRequestUploadCallback(this, dvrRequest);
                    JSONObject data = new JSONObject();
                    JSONObject replyJson = new JSONObject();
                    try {
                        data.put("notificationId", dvrRequest.notificationId);
                        JSONArray mediaFiles = new JSONArray();
                        // The primary file is listed when the request has no secondary file name
                        // at all, or when the primary has reached UPLOADED.
                        boolean skipSecondaryAPlot = DeviceUtils.isNullOrEmpty(dvrRequest.secondaryFileName);
                        if (skipSecondaryAPlot || dvrRequest.primaryFileStatus == DVRRequest.UPLOADED) {
                            // This branch passes true as the last argument, while the default
                            // branch passes false. Index 0 and false select the primary entry; the
                            // secondary call uses 1 and true.
                            JSONObject primaryJson = RemoteApi.buildViolationMediaJson(localContext, 0, dvrRequest, false, true);
                            mediaFiles.put(primaryJson);
                        }
                        boolean hasSecondaryJson = !DeviceUtils.isNullOrEmpty(dvrRequest.secondaryFileName);
                        // The secondary file is listed only when it is named and UPLOADED. For
                        // example, if the secondary name is set and only the secondary is
                        // UPLOADED, the array holds just the secondary entry.
                        if (hasSecondaryJson && dvrRequest.secondaryFileStatus == DVRRequest.UPLOADED) {
                            JSONObject secondaryAPlotInfo = RemoteApi.buildViolationMediaJson(localContext, 1, dvrRequest, true, true);
                            mediaFiles.put(secondaryAPlotInfo);
                        }
                        // Despite its name, this flag is true when nothing was added. In that case
                        // one empty object is put in, so mediaFiles is never an empty array.
                        boolean hasMediaInfo = mediaFiles.length() == 0;
                        if (hasMediaInfo) {
                            mediaFiles.put(new JSONObject());
                        }
                        replyJson.put("mediaFiles", mediaFiles);
                        replyJson.put("message", dvrRequest.message);
                        replyJson.put("notificationReceivedAt", DateUtils.formatIso(dvrRequest.timestamp));
                        data.put("data", replyJson);
                        data.put("status", status);
                    } catch (JSONException exception) {
                        // Only the stack trace is printed, and the partly built data is still sent
                        // below.
                        exception.printStackTrace();
                    }
                    RemoteApi.sendNotificationReply(this.context, data.toString(), callback);
                } else {
                    Context localContext = this.context;
                    String status = dvrRequest.getStatusInString(dvrRequest.status);
                    DvrRequestStatusCallback callback = new DvrRequestStatusCallback(this, dvrRequest);
                    JSONObject dvrRequestJson = new JSONObject();

                    try {
                        dvrRequestJson.put("notificationId", dvrRequest.notificationId);
                        JSONObject replyJson = new JSONObject();
                        JSONArray mediaFiles = new JSONArray();
                        // This variable is reused three times with different meanings: first "no
                        // secondary name", then "has secondary name", then "media list is empty".
                        boolean skipSecondaryAPlot = DeviceUtils.isNullOrEmpty(dvrRequest.secondaryFileName);

                        // The selection rules match the image branch, but false is passed as the
                        // last builder argument.
                        if (skipSecondaryAPlot || dvrRequest.primaryFileStatus == DVRRequest.UPLOADED) {
                            JSONObject primaryJson = RemoteApi.buildViolationMediaJson(localContext, 0, dvrRequest, false, false);
                            mediaFiles.put(primaryJson);
                        }

                        skipSecondaryAPlot = !DeviceUtils.isNullOrEmpty(dvrRequest.secondaryFileName);
                        if (skipSecondaryAPlot && dvrRequest.secondaryFileStatus == DVRRequest.UPLOADED) {
                            JSONObject secondaryAPlotInfo = RemoteApi.buildViolationMediaJson(localContext, 1, dvrRequest, true, false);
                            mediaFiles.put(secondaryAPlotInfo);
                        }

                        skipSecondaryAPlot = mediaFiles.length() == 0;
                        if (skipSecondaryAPlot) {
                            mediaFiles.put(new JSONObject());
                        }

                        replyJson.put("mediaFiles", mediaFiles);
                        JSONObject accLinkJson = new JSONObject();
                        // The acc file name is included only when the status name is "FINISHED".
                        // In that case the S3 name is preferred and the local acc file name is
                        // used when it is null. The fileType, regionId and accUploadStatus keys
                        // are added in every case.
                        if (status.equals("FINISHED")) {
                            if (dvrRequest.s3AccFilename != null) {
                                accLinkJson.put("fileName", dvrRequest.s3AccFilename);
                            } else {
                                accLinkJson.put("fileName", dvrRequest.accFileName);
                            }
                        }

                        accLinkJson.put("fileType", "eventBinFiles");
                        accLinkJson.put("regionId", PrefsStore.getInt(localContext, "region_id"));
                        // The acc upload status uses the same integer-to-name conversion as the
                        // main request status.
                        accLinkJson.put("accUploadStatus", dvrRequest.getStatusInString(dvrRequest.accUploadStatus));
                        replyJson.put("accLink", accLinkJson);
                        replyJson.put("message", dvrRequest.message);
                        replyJson.put("notificationReceivedAt", DateUtils.formatIso(dvrRequest.timestamp));
                        dvrRequestJson.put("data", replyJson);
                        dvrRequestJson.put("status", status);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    RemoteApi.sendNotificationReply(this.context, dvrRequestJson.toString(), callback);
                }
            }
        }


        // This pass runs once per call, after the DVR loop ends. It is not limited by
        // processedBatches, and it does not check stopRequested between notifications.
        List<PushNotification> pending = requestDao.getPendingPushNotifications(DeviceUtils.getWallClockMillis());
        for (PushNotification notification : pending) {
            // A DAO is fetched for each notification here, while the DVR loop uses the requestDao
            // field.
            DallaDexDao dao = AppDatabase.getDao(this.context);
            try {
                JSONObject request = new JSONObject();
                request.put("notificationId", notification.notificationId);
                request.put("status", notification.status);

                try {
                    JSONObject data;
                    // Stored reply data is parsed as a JSON object and then given the
                    // notification's message, which replaces any "message" key it held. If parsing
                    // fails, the error is logged and the request is sent without a "data" key.
                    if(notification.replyData != null) {
                        data = new JSONObject(notification.replyData);
                    } else {
                        data = new JSONObject();
                    }

                    data.put("message", notification.message);
                    request.put("data", data);
                } catch (Exception e) {
                    LMLogger.getInstance(this.context).logError("NotificationReplySer", "updateNotificationStatus", "error in writing reply data json", 2, e);
                }

                // The endpoint is the web API base URL with "notifications/reply" appended, sent
                // as a POST whose body is the JSON built above.
                String requestUrl = HttpRequests.getWebApiUrl(context) + "notifications/reply";
                HttpClient client = new HttpClient(requestUrl, false, this.context);
                client.fallbackTrafficTag = 10008;
                client.body = request.toString();
                client.pendingId = notification.notificationId;
                client.method = "POST";

                // The send is synchronous and blocks this worker thread. Any exception other than
                // JSONException escapes this loop and is handled by run.
                NetworkResponse response = client.send();

                int code = response.statusCode;
                // Only 2xx counts as delivered. For example, 204 is a success, while 304 or 500
                // takes the failure path.
                boolean success = code >= 200 && code < 300;
                if (success) {
                    // A terminal status removes the notification row. Otherwise the status just
                    // sent is stored as its last reported status.
                    if (notification.isTerminalStatus()) {
                        dao.deletePushNotification(notification.notificationId);
                    } else {
                        dao.updatePushLastStatus(notification.notificationId, notification.status);
                    }
                } else {
                    FailedHTTPRequest failedRequest = dao.getFailedRequest(notification.notificationId);
                    // A failed-request row marked dropRequest causes both the failed-request row
                    // and the notification row to be deleted. Otherwise the reply retry count is
                    // increased by one and saved.
                    if (failedRequest != null && failedRequest.dropRequest) {
                        dao.deleteFailedRequest(notification.notificationId);
                        dao.deletePushNotification(notification.notificationId);
                    } else {
                        notification.replyRetryCount++;
                        dao.updatePushReplyRetryCount(notification.notificationId, notification.replyRetryCount);
                        if (failedRequest == null) {
                            DeviceUtils.getWallClockMillis();
                        }
                    }
                }
            } catch(JSONException e) {
                LMLogger.getInstance(this.context).logError("NotificationReplySer", "updateNotificationStatus", "Failed to build notification reply", 2, null);
            }
        }
    }

    @Override
    public void run() {
        // Holding the static lock means a second service instance that starts run waits here until
        // the current pass, including the finish callback, has completed.
        synchronized (lock) {
            try {
                this.logger.logMessage("NotificationReplySer", "run", " started", 2);
                this.processPendingRequests();
            } catch (Exception exception) {
                this.logger.logError("NotificationReplySer", "run", "exception", 2, exception);
                // The failure is also reported as a "DVRRequestError" event, and the exception
                // text is added only when the message is not null.
                Event.EventBuilder eventBuilder = new Event.EventBuilder(this.context, "DVRRequestError");
                String message = exception.getMessage();

                if (message != null) {
                    eventBuilder.put("exception", message);
                }
                EventReporter.finalizeEvent(this.context, eventBuilder);
            } finally {
                // Runs on both the success path and the failure path, so the owner is told the job
                // is done either way.
                this.finishListener.onFinish();
            }
        }
    }

    @Override
    public int getJobId() {
        // The job id is read from the static serviceInfo, so every instance reports the same id.
        return serviceInfo.streamId;
    }

    @Override
    public String getName() {
        return "NotificationReplyServiceComp";
    }

    @Override
    public void start(ServiceComponent.Finish finishListener) {
        this.finishListener = finishListener;
        // Java allows a thread to be started only once, so a second call to start on the same
        // instance throws IllegalThreadStateException.
        this.workerThread.start();
    }

    public static boolean hasPendingWork(DallaDex client) {
        // Reports work when either source has something pending at the current wall-clock time.
        // These are the same DAO queries that processPendingRequests uses to drive its two passes.
        return AppDatabase.getDao(client.context).countPendingDvrRequests(DeviceUtils.getWallClockMillis()) > 0
                || AppDatabase.getDao(client.context).getPendingPushNotifications(DeviceUtils.getWallClockMillis()).size() > 0;
    }

    /**
     * Looks up the failed-request row by notification id and deletes it using that row's own
     * requestId. Nothing happens when no row exists.
     */
    public static void deleteFailedRequest(NotificationReplyService service, String notificationId) {
        FailedHTTPRequest failedRequest = service.requestDao.getFailedRequest(notificationId);
        if(failedRequest != null) {
            service.requestDao.deleteFailedRequest(failedRequest.requestId);
        }
    }

    @Override
    public void stop() {
        logger.logMessage("NotificationReplySer", "stopProcessing", "Stopping", 2);
        // The flag is set before the interrupt, so a blocking call that ends because of the
        // interrupt finds the loop condition already false.
        stopRequested = true;
        workerThread.interrupt();
    }
}
