/*
 * Room entity for the dvr_request table. Each row describes one request for a video, an image, a
 * DVR image or a live stream: its trip, time window, resolution, quality, bitrate, frame rate and
 * timelapse settings, plus the names of its primary, secondary and acc files locally and remotely,
 * and how far processing and upload have got. Status codes, cancellation reasons and request-type
 * strings are kept as constants. getStatusInString folds status codes into coarser labels, and
 * isUploadRequestDone tells whether an upload status is final.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "dvr_request")
public class DVRRequest {

    /**
     * Codes for cancelledReason run 0 to 10, each used once. They overlap with the status codes
     * below (8 is both CANCELLED_REASON_CONNECTION_STALE and CANCELLED), so a bare int only has
     * meaning next to the field it came from.
     */
    public static final int CANCELLED_REASON_UNKNOWN = 0;
    public static final int CANCELLED_REASON_PROCESS_DEATH = 9;
    public static final int CANCELLED_REASON_CONNECTION_STALE = 8;
    public static final int CANCELLED_REASON_CAMERA_CLOSED = 6;
    public static final int CANCELLED_REASON_CAMERA_NOT_ACTIVE = 2;
    public static final int CANCELLED_REASON_LIVE_STREAM_NOT_SUPPORTED_ON_CAMERA = 3;
    public static final int CANCELLED_REASON_MINIMUM_ANDROID_VERSION_NOT_MET = 1;
    public static final int CANCELLED_REASON_INITIALIZATION_FAILED = 4;
    public static final int CANCELLED_REASON_UNSUPPORTED_VIDEO_TYPE_OR_RESOLUTION = 5;
    public static final int CANCELLED_REASON_STREAM_ERROR = 7;
    public static final int CANCELLED_REASON_IGNORED_DUE_TO_TIMEOUT = 10;
    /**
     * Status codes run 0 to 10 with no code 4. getStatusInString's default branch reports 4, or
     * any other unlisted value, as PENDING.
     */
    public static final int ACKNOWLEDGED = 1;
    public static final int CANCELLED = 8;
    public static final int FINISHED = 10;
    public static final int MEDIA_GENERATED = 2;
    public static final int PENDING = 0;
    public static final int STREAMING = 9;
    public static final int UNAVAILABLE = 5;
    public static final int UPLOADED = 3;
    public static final int UPLOAD_FAILED = 7;
    public static final int MEDIA_GEN_FAILED = 6;
    /**
     * Values for requestType. That field defaults to "video", the same text as REQUEST_TYPE_VIDEO.
     */
    public static final String REQUEST_TYPE_DVR_IMAGE = "dvr_image";
    public static final String REQUEST_TYPE_IMAGE = "image";
    public static final String REQUEST_TYPE_LIVE_STREAMING = "live_streaming";
    public static final String REQUEST_TYPE_VIDEO = "video";
    public static final String PUSHY = "Pushy";
    /**
     * Marker for last_uploaded_status before processing finishes. At -1 it lies outside the 0 to
     * 10 status range, so it never matches a real status constant.
     */
    private static final int YET_TO_INITIALIZE = -1;

    /**
     * Both layout columns are declared non-null, so these defaults give a freshly built request a
     * value for each of them.
     */
    @NonNull
    @ColumnInfo(name = "video_type")
    public String videoType = "sideBySide";

    @NonNull
    @ColumnInfo(name = "picture_in_picture_type")
    public String pictureInPictureType = "road";

    /**
     * Room fills this on insert because autoGenerate is set; it stays 0 until then.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "notification_id")
    public String notificationId;

    @ColumnInfo(name = "trip_id")
    public String tripId;

    @ColumnInfo(name = "file_name")
    public String fileName;

    @ColumnInfo(name = "s3_file_name")
    public String s3FileName;

    @ColumnInfo(name = "acc_file_name")
    public String accFileName;

    /**
     * The field is spelled s3AccFilename but its column is acc_s3_file_name, and SQL queries must
     * use the column name.
     */
    @ColumnInfo(name = "acc_s3_file_name")
    public String s3AccFilename;

    @ColumnInfo(name = "acc_upload_status")
    public int accUploadStatus;

    @ColumnInfo(name = "last_acc_upload_status")
    public int lastAccUploadedStatus;

    @Deprecated
    @ColumnInfo(name = "file_path")
    public String filePath;

    @Deprecated
    @ColumnInfo(name = "acc_file_path")
    public String accFilePath;

    @ColumnInfo(name = "start_time")
    public long startTime;

    @ColumnInfo(name = "end_time")
    public long endTime;

    @ColumnInfo(name = "video_quality")
    public int videoQuality;

    @ColumnInfo(name = "resolutionId")
    @LMConstants.Resolution
    public int resolutionId;

    @ColumnInfo(name = "bitrate")
    public int bitrate;

    @ColumnInfo(name = "extra_inscription")
    public String extraInscription;

    @ColumnInfo(name = "metrics")
    public int metrics;

    @ColumnInfo(name = "time_zone_offset")
    public int timeZoneOffset;

    @ColumnInfo(name = "time_zone_id")
    public String timeZoneID;

    @ColumnInfo(name = "retry_count")
    public int retryCount;

    @ColumnInfo(name = "message")
    public String message;

    public int status;

    @ColumnInfo(name = "request_type")
    @NonNull
    public String requestType = "video";

    @ColumnInfo(name = "meta_data")
    public String metaData;

    @ColumnInfo(name = "internal_message")
    public String internalMessage;

    /**
     * Set from DeviceUtils.getWallClockMillis() at construction. When Room loads a row it then
     * overwrites this with the stored value.
     */
    @ColumnInfo(name = "timestamp")
    public long timestamp = DeviceUtils.getWallClockMillis();

    @ColumnInfo(name = "primary_file_status")
    public int primaryFileStatus;

    @ColumnInfo(name = "secondary_file_name")
    public String secondaryFileName;

    @ColumnInfo(name = "secondary_s3_file_name")
    public String secondaryS3FileName;

    @ColumnInfo(name = "secondary_file_status")
    public int secondaryFileStatus;

    @ColumnInfo(name = "secondary_file_resolutionId")
    @LMConstants.Resolution
    public int secondaryFileResolutionId;

    @ColumnInfo(name = "secondary_file_video_quality")
    public int secondaryFileVideoQuality;

    @ColumnInfo(name = "secondary_file_bitrate")
    public int secondaryFileBitrate;

    @ColumnInfo(name = "is_timelapse")
    public boolean isTimelapse;

    /**
     * A boxed Integer, so "no reason" is stored as NULL instead of 0, which would read as
     * CANCELLED_REASON_UNKNOWN.
     */
    @Nullable
    @ColumnInfo(name = "cancelled_reason")
    public Integer cancelledReason;

    @ColumnInfo(name = "timelapse_capture_interval")
    public int timelapseCaptureInterval;

    @ColumnInfo(name = "timelapse_display_interval")
    public double timelapseDisplayInterval;

    @ColumnInfo(name = "live_stream_name")
    public String liveStreamName;

    @ColumnInfo(name = "live_stream_aws_region")
    public String liveStreamAwsRegion;

    @ColumnInfo(name = "live_streaming_max_duration")
    public long liveStreamingMaxDuration;

    @ColumnInfo(name = "live_streaming_request_id")
    public String liveStreamingRequestId;

    @ColumnInfo(name = "frame_rate_id")
    @Trip.DVRFrameRate
    public int frameRateId = 0;

    @ColumnInfo(name = "secondary_file_frame_rate_id")
    @Trip.DVRFrameRate
    public int secondaryFileFrameRateId = 0;

    //set to -1 when initialising, meaning request is not yet fully processed
    public int last_uploaded_status = YET_TO_INITIALIZE;

    /**
     * Nullable, so a request without an event index stores NULL.
     */
    @SuppressWarnings("all")
    @Nullable
    @ColumnInfo(name = "event_index")
    public Integer eventIndex;

    /**
     * The only constructor, so Room builds each instance with it and then sets the public fields
     * from the row. Field initializers therefore matter only for objects created in code.
     */
    public DVRRequest() {
    }

    /**
     * Reads its argument, not this request's status field, so getStatusInString(9) returns STARTED
     * whatever this.status holds. STREAMING and MEDIA_GENERATED both read STARTED, UPLOADED and
     * FINISHED both read FINISHED, and the two failure codes both read FAILED.
     */
    public String getStatusInString(int status) {
        String str;
        switch (status) {
            case PENDING:
                str = "PENDING";
                break;
            case ACKNOWLEDGED:
                str = "ACKNOWLEDGED";
                break;
            case STREAMING:
            case MEDIA_GENERATED:
                str = "STARTED";
                break;
            case UPLOADED:
            case FINISHED:
                str = "FINISHED";
                break;
            case UNAVAILABLE:
                str = "UNAVAILABLE";
                break;
            case UPLOAD_FAILED:
            case MEDIA_GEN_FAILED:
                str = "FAILED";
                break;
            // The label is spelled CANCELED with one L, unlike the constant name.
            case CANCELLED:
                str = "CANCELED";
                break;
            // Unlisted values fall back to PENDING, for example 4 or YET_TO_INITIALIZE (-1).
            default:
                str = "PENDING";
                break;
        }
        return str;
    }

    /**
     * True only for UPLOADED (3), UNAVAILABLE (5) and CANCELLED (8). For example,
     * isUploadRequestDone(7) with UPLOAD_FAILED is false, and so is PENDING (0).
     */
    public boolean isUploadRequestDone(int uploadStatus) {
        return uploadStatus == DVRRequest.UPLOADED ||
                uploadStatus == DVRRequest.UNAVAILABLE ||
                uploadStatus == DVRRequest.CANCELLED;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Leaves out the s3 names, acc upload statuses, deprecated paths, internal message,
        // timelapse, live-stream, cancellation and event-index fields. Two requests that differ
        // only in those fields log identically.
        final StringBuilder sb = new StringBuilder("DVRRequest{");
        sb.append("id=").append(id);
        sb.append(", notificationId='").append(notificationId).append('\'');
        sb.append(", tripId='").append(tripId).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", accFileName='").append(accFileName).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", resolutionId=").append(resolutionId);
        sb.append(", bitrate=").append(bitrate);
        sb.append(", videoQuality=").append(videoQuality);
        sb.append(", extraInscription='").append(extraInscription).append('\'');
        sb.append(", metrics=").append(metrics);
        sb.append(", timeZoneOffset=").append(timeZoneOffset);
        sb.append(", timeZoneID=").append(timeZoneID);
        sb.append(", retryCount=").append(retryCount);
        sb.append(", message='").append(message).append('\'');
        sb.append(", status=").append(status);
        sb.append(", requestType=").append(requestType);
        sb.append(", metaData=").append(metaData);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", primaryFileStatus=").append(primaryFileStatus);
        sb.append(", secondaryFileName=").append(secondaryFileName);
        sb.append(", secondaryFileStatus=").append(secondaryFileStatus);
        sb.append(", secondaryFileResolutionId=").append(secondaryFileResolutionId);
        sb.append(", secondaryFileVideoQuality=").append(secondaryFileVideoQuality);
        sb.append(", secondaryFileBitrate=").append(secondaryFileBitrate);
        sb.append(", videoType=").append(videoType);
        sb.append(", pictureInPictureType=").append(pictureInPictureType);
        sb.append(", frameRateId=").append(frameRateId);
        sb.append(", secondaryFileFrameRateId=").append(secondaryFileFrameRateId);
        sb.append('}');
        return sb.toString();
    }
}
