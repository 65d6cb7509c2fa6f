/*
 * Describes one file tracked for upload, persisted as a row of the lm_file_info Room table and
 * serialized by Jackson straight from its fields. Callers make a Builder with a Context, give it
 * file details, trip linkage and extra metadata, then call build. build stamps a fresh id, the
 * device id, the region id and the current wall-clock time, and gives every upload counter its
 * starting value. Later progress is recorded by writing the public status, timestamp and counter
 * fields directly. equals and hashCode rest on fileName alone, so sets and maps treat two records
 * with the same name as one entry.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

/**
 * Jackson reads and writes every field whatever its visibility and ignores getters and setters. A
 * method such as isPrimaryFile therefore adds nothing to the JSON, and renaming a field changes
 * its JSON key.
 */
@Keep
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)

@Entity(tableName = "lm_file_info")
public class LMFileInfo{

    /**
     * Values for contentType: the first six are standard MIME types and the rest use a custom
     * prefix.
     */
    public static final String CONTENT_TYPE_H265 = "video/h265";
    public static final String CONTENT_TYPE_H264 = "video/h264";
    public static final String CONTENT_TYPE_MP4 = "video/mp4";
    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    public static final String CONTENT_TYPE_ZIP = "application/zip";
    public static final String CONTENT_TYPE_ACC = "dalladex/acc";
    public static final String CONTENT_TYPE_DVR_ACC = "dalladex/dvr_acc";
    public static final String CONTENT_TYPE_ROUTE = "dalladex/route";
    public static final String CONTENT_TYPE_EXECUTABLE = "dalladex/exe";

    /**
     * Values for category, grouping files by the kind of data they hold.
     */
    public static final String CATEGORY_VIOLATION_MEDIA = "violationMedia";
    public static final String CATEGORY_DEBUG_MEDIA = "debugMedia";
    public static final String CATEGORY_DIAG_LOGS = "diagnosticLogs";
    public static final String CATEGORY_EVENT_BIN = "eventBinFiles";
    public static final String CATEGORY_EXCEPTION_LOGS = "exceptionLogs";
    public static final String CATEGORY_FACE_RECOGNITION = "frTestSample";
    public static final String CATEGORY_PATH_INFO = "pathInfo";
    public static final String CATEGORY_SMARTCAM_APK = "smartCamAPK";

    /**
     * The values uploadStatus can hold; Builder itself only ever picks between the first two.
     */
    public static final String UPLOAD_STATUS_NOT_MARKED_FOR_UPLOAD = "NOT_MARKED_FOR_UPLOAD";
    public static final String UPLOAD_STATUS_MARKED_FOR_UPLOAD = "MARKED_FOR_UPLOAD";
    public static final String UPLOAD_STATUS_UPLOADING = "UPLOADING";
    public static final String UPLOAD_STATUS_UPLOADED = "UPLOADED";
    public static final String UPLOAD_STATUS_CANCELLED = "CANCELLED";

    /**
     * Reason codes for uploadStatusReason; NOT_MARKED_FOR_UPLOAD has the same text as the matching
     * status value, so the two are interchangeable as strings.
     */
    public static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED = "UPLOAD_FAILED";
    public static final String UPLOAD_STATUS_REASON_MP4_GEN_FAILED = "MP4_GEN_FAILED";
    public static final String UPLOAD_STATUS_REASON_MP4_GEN_FAILED_DATA_UNAVAILABLE = "MP4_GEN_FAILED_DATA_UNAVAILABLE";
    public static final String UPLOAD_STATUS_REASON_UNKNOWN_ERROR = "UNKNOWN_ERROR";
    public static final String UPLOAD_STATUS_REASON_DATA_UNAVAILABLE = "DATA_UNAVAILABLE";
    public static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_CONNECTION_REJECTED = "UPLOAD_FAILED_CONNECTION_REJECTED";
    public static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_LOW_BANDWIDTH = "UPLOAD_FAILED_LOW_BANDWIDTH";
    public static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_LOW_SIGNAL = "UPLOAD_FAILED_LOW_SIGNAL";
    public static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION = "UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION";
    public static final String UPLOAD_STATUS_REASON_NOT_MARKED_FOR_UPLOAD = "NOT_MARKED_FOR_UPLOAD";
    public static final String UPLOAD_STATUS_REASON_CONNECTED_TO_RIDECAM = "CONNECTED_TO_RIDECAM";

    /**
     * Readable texts for uploadStatusMessage, paired with the reason codes above; build starts
     * every record with the message "new entry" instead.
     */
    public static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED = "Upload failed";
    public static final String UPLOAD_STATUS_MESSAGE_MP4_GEN_FAILED = "MP4 Generation Failed";
    public static final String UPLOAD_STATUS_MESSAGE_UNKNOWN_ERROR = "Unknown error";
    public static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_CONNECTION_REJECTED = "Connection rejected";
    public static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION = "Network not available";
    public static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_LOW_BANDWIDTH = "Upload failed due to low bandwidth";
    public static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_LOW_SIGNAL = "Upload failed due to low signal";
    public static final String UPLOAD_STATUS_MESSAGE_CONNECTED_TO_RIDECAM = "Connected to RideCam";
    public static final String UPLOAD_STATUS_MESSAGE_DATA_UNAVAILABLE = "File not found";
    public static final String UPLOAD_STATUS_MESSAGE_NOT_MARKED_FOR_UPLOAD = "Not marked for upload";

    /**
     * Values for mediaCategory; NORMAL_EV is the default both on this class and in Builder.
     */
    public static final int NORMAL_EV = 0;
    public static final int DVR_EV = 1;
    public static final int MEDIA_CATEGORY_RAW_DVR = 2;
    public static final int TL_EV = 3;

    /**
     * Neither constructor sets this, so it stays false until assigned directly; Room maps it to a
     * column named after the field.
     */
    public boolean deleted;

    /**
     * Primary key supplied by build from DeviceUtils.uniqueLong; Room does not generate it.
     */
    @PrimaryKey
    @NonNull
    public long id;

    @ColumnInfo(name = "file_name")
    @NonNull
    public String fileName;

    @ColumnInfo(name = "file_path")
    public String filePath;
    @ColumnInfo(name = "device_id")
    @NonNull
    public String deviceId;

    public boolean upload; //Can be uploaded or not.
    public boolean ready; //Available to be uploaded
    public boolean uploaded; //Indicates that this file has already been uploaded successfully.
    @ColumnInfo(name = "allow_only_direct_upload")
    public boolean allowOnlyDirectUpload;

    /**
     * Creation time from DeviceUtils.getWallClockMillis; build gives both upload status timestamps
     * the same value.
     */
    public long timestamp;
    @ColumnInfo(name = "content_type")
    public String contentType;
    public String category;
    @ColumnInfo(name = "region_id")
    public int regionId;

    @Nullable
    @ColumnInfo(name = "trip_id")
    public String tripId;

    @ColumnInfo(name = "dropped")
    public boolean dropped;

    /**
     * Holds one of the int constants above; records made by the no-arg constructor also start at
     * NORMAL_EV because of this initializer.
     */
    @ColumnInfo(name = "media_category")
    public int mediaCategory = NORMAL_EV;

    @Nullable
    @ColumnInfo(name = "s3_file_name")
    public String s3FileName; // File name used for s3.

    @Nullable
    @ColumnInfo(name = "target_event_index")
    public Integer targetEventIndex;
    @Nullable
    @ColumnInfo(name = "target_event_key")
    public String targetEventKey;

    /**
     * Holds one of the UPLOAD_STATUS_ values; build copies it from the Builder, which always sets
     * it in its constructor.
     */
    @NonNull
    @ColumnInfo(name = "upload_status")
    public String uploadStatus;
    @Nullable
    @ColumnInfo(name = "upload_status_reason")
    public String uploadStatusReason;
    @Nullable
    @ColumnInfo(name = "upload_status_message")
    public String uploadStatusMessage;
    /**
     * Boxed but declared non-null; build always fills it with the creation time.
     */
    @NonNull
    @ColumnInfo(name = "upload_status_timestamp")
    public Long uploadStatusTimestamp;

    @Nullable
    @ColumnInfo(name = "last_updated_upload_status_timestamp")
    public Long lastUpdatedUploadStatusTimestamp;

    @Nullable
    @ColumnInfo(name = "uploaded_timestamp")
    public Long uploadedTimestamp;
    @Nullable
    @ColumnInfo(name = "first_upload_attempt_timestamp")
    public Long firstUploadAttemptTimestamp;
    /**
     * build starts this at 0, but it stays null on records made through the no-arg constructor
     * until assigned.
     */
    @ColumnInfo(name = "attempt_count")
    public Integer attemptCount;
    @ColumnInfo(name = "upload_from_smartcam_attempt_count")
    public int uploadFromSmartCamAttemptCount;

    @Nullable
    @ColumnInfo(name = "network_type")
    public String networkType;
    @Nullable
    @ColumnInfo(name = "signal_strength")
    public Integer signalStrength;
    @Nullable
    @ColumnInfo(name = "network_sub_type")
    public String networkSubType;

    /**
     * JSON object text serialized from Builder.metadataNode, or "{}" when serialization fails.
     */
    @NonNull
    @ColumnInfo(name = "metadata")
    public String metadata;

    /**
     * 0 marks the primary file, as isPrimaryFile checks.
     */
    @ColumnInfo(name = "file_index")
    public int fileIndex;

    @Nullable
    @ColumnInfo(name = "source_type")
    public String sourceType;

    /**
     * build starts this and the three upload totals below at 0.
     */
    @NonNull
    @ColumnInfo(name = "file_size")
    public long fileSize;

    @NonNull
    @ColumnInfo(name = "time_taken_for_upload")
    public long timeTakenForUpload;

    @NonNull
    @ColumnInfo(name = "total_data_uploaded_size")
    public long totalDataUploadedSize;

    @NonNull
    @ColumnInfo(name = "total_time_taken_for_upload")
    public long totalTimeTakenForUpload;

    /**
     * Copied from Builder.networkUsageTag, which has its own default.
     */
    @NonNull
    @ColumnInfo(name = "network_usage_tag")
    public int networkUsageTag;

    @Nullable
    @ColumnInfo(name = "notification_id")
    public String notificationId;

    @JsonCreator
    @Deprecated
    public LMFileInfo() {
    };

    /**
     * Equality is by fileName only, ignoring id and every status field. this.fileName must be
     * non-null, as declared, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LMFileInfo)) return false;
        LMFileInfo fileInfo = (LMFileInfo) obj;
        return (this.fileName.equals(fileInfo.fileName));
    }

    @Override
    public int hashCode() {
        // Hashes fileName alone to stay consistent with equals; a null name hashes to 0.
        return fileName != null ? fileName.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Text for logging; the long size and time values are wrapped in quotes as if they were
        // strings.
        return "LMFileInfo{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", upload=" + upload +
                ", ready=" + ready +
                ", uploaded=" + uploaded +
                ", allowOnlyDirectUpload=" + allowOnlyDirectUpload +
                ", timestamp=" + timestamp +
                ", deleted=" + deleted +
                ", contentType='" + contentType + '\'' +
                ", category='" + category + '\'' +
                ", regionId=" + regionId +
                ", tripId='" + tripId + '\'' +
                ", dropped=" + dropped +
                ", mediaCategory=" + mediaCategory +
                ", targetEventIndex=" + targetEventIndex +
                ", targetEventKey='" + targetEventKey + '\'' +
                ", uploadStatus='" + uploadStatus + '\'' +
                ", uploadStatusReason='" + uploadStatusReason + '\'' +
                ", uploadStatusMessage='" + uploadStatusMessage + '\'' +
                ", uploadStatusTimestamp=" + uploadStatusTimestamp +
                ", lastUpdatedUploadStatusTimestamp=" + lastUpdatedUploadStatusTimestamp +
                ", uploadedTimestamp=" + uploadedTimestamp +
                ", firstUploadAttemptTimestamp=" + firstUploadAttemptTimestamp +
                ", attemptCount=" + attemptCount +
                ", uploadFromSmartCamAttemptCount=" + uploadFromSmartCamAttemptCount +
                ", networkType='" + networkType + '\'' +
                ", signalStrength=" + signalStrength +
                ", networkSubType='" + networkSubType + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", timeTakenForUpload='" + timeTakenForUpload + '\'' +
                ", totalDataUploadedSize='" + totalDataUploadedSize + '\'' +
                ", totalTimeTakenForUpload='" + totalTimeTakenForUpload + '\'' +
                ", metadata='" + metadata + '\'' +
                '}';
    }

    @Ignore
    public LMFileInfo(long id, @NonNull String fileName,
                      String filePath,
                      String deviceId, boolean upload,
                      boolean ready,
                      boolean uploaded,
                      boolean allowOnlyDirectUpload,
                      long timestamp, String contentType, String category, int regionId, @Nullable String tripId, boolean dropped, int mediaCategory, @Nullable String s3FileName, @Nullable Integer targetEventIndex, @Nullable String targetEventKey, @NonNull String uploadStatus, @Nullable String uploadStatusReason, @Nullable String uploadStatusMessage, @NonNull Long uploadStatusTimestamp, @Nullable Long lastUpdatedUploadStatusTimestamp, @Nullable Long uploadedTimestamp, @Nullable Long firstUploadAttemptTimestamp, @Nullable Integer attemptCount, @Nullable String networkType, @Nullable String networkSubType, @Nullable Integer signalStrength, @NonNull String metadata, @Nullable String sourceType, int fileIndex, @NonNull long fileSize, @NonNull long timeTakenForUpload, @NonNull long totalDataUploadedSize, @NonNull long totalTimeTakenForUpload,@NonNull int networkUsageTag,
                      @Nullable String notificationId) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.deviceId = deviceId;
        this.upload = upload;
        this.ready = ready;
        this.uploaded = uploaded;
        this.allowOnlyDirectUpload = allowOnlyDirectUpload;
        this.timestamp = timestamp;
        this.contentType = contentType;
        this.category = category;
        this.regionId = regionId;
        this.tripId = tripId;
        this.dropped = dropped;
        this.mediaCategory = mediaCategory;
        this.s3FileName = s3FileName;
        this.targetEventIndex = targetEventIndex;
        this.targetEventKey = targetEventKey;
        this.uploadStatus = uploadStatus;
        this.uploadStatusReason = uploadStatusReason;
        this.uploadStatusMessage = uploadStatusMessage;
        this.uploadStatusTimestamp = uploadStatusTimestamp;
        this.lastUpdatedUploadStatusTimestamp = lastUpdatedUploadStatusTimestamp;
        this.uploadedTimestamp = uploadedTimestamp;
        this.firstUploadAttemptTimestamp = firstUploadAttemptTimestamp;
        this.attemptCount = attemptCount;
        this.networkType = networkType;
        this.networkSubType = networkSubType;
        this.signalStrength = signalStrength;
        this.metadata = metadata;
        this.fileIndex = fileIndex;
        this.sourceType = sourceType;
        this.fileSize = fileSize;
        this.timeTakenForUpload = timeTakenForUpload;
        this.totalDataUploadedSize = totalDataUploadedSize;
        this.totalTimeTakenForUpload = totalTimeTakenForUpload;
        this.networkUsageTag = networkUsageTag;
        this.notificationId = notificationId;
    }

    /**
     * True for the file with index 0, which is also what Builder produces unless fileIndex is set.
     */
    public boolean isPrimaryFile() {
        return this.fileIndex == 0;
    }

    /**
     * Mutable builder whose public fields may be set directly or through the setters. build reads
     * them without resetting anything, so one builder can produce several records; each call draws
     * a fresh id and timestamp.
     */
    public static class Builder {
        public String fileName;
        public String filePath;
        public String contentType;
        public boolean upload;
        public boolean ready;
        public String category;
        public String tripId;
        public String targetEventKey;
        public Trip trip;
        public String s3FileName;
        public int mediaCategory;
        public Integer targetEventIndex;
        public String uploadStatus;
        public int fileIndex;
        public String sourceType;

        /**
         * Metadata collected by setTrip, setTripId and mergeMetadata; a later put with the same
         * key replaces the earlier value.
         */
        public ObjectNode metadataNode = DeviceUtils.getJsonMapper().createObjectNode();

        /**
         * Default copied into networkUsageTag unless a caller overwrites this field.
         */
        public int networkUsageTag = 10050;

        public boolean allowOnlyDirectUpload = false;

        public Context context;

        /**
         * Starts at NORMAL_EV and sets upload and uploadStatus through setMarkedForUpload from
         * isUploadLogicDisabled. This means uploadStatus is never null by the time build runs.
         */
        public Builder(Context context) {
            this.context = context;
            mediaCategory = LMFileInfo.NORMAL_EV;
            setMarkedForUpload(isUploadLogicDisabled(context));
        }

        /**
         * ready becomes true only when filePath is non-null, so a record with no path yet is built
         * not ready. Calling again overwrites all four values.
         */
        public Builder setFileDetails(String fileName, String filePath, String contentType, String category) {
            this.fileName = fileName;
            this.filePath = filePath;
            ready = this.filePath != null;
            this.contentType = contentType;
            this.category = category;
            return this;
        }

        /**
         * Keeps upload and uploadStatus in step: true gives MARKED_FOR_UPLOAD and false gives
         * NOT_MARKED_FOR_UPLOAD. Assigning upload directly would leave the status unchanged.
         */
        public Builder setMarkedForUpload(boolean isMarkedForUpload) {
            upload = isMarkedForUpload;
            if (upload) {
                uploadStatus = UPLOAD_STATUS_MARKED_FOR_UPLOAD;
            } else {
                uploadStatus = UPLOAD_STATUS_NOT_MARKED_FOR_UPLOAD;
            }
            return this;
        }

        /**
         * A null trip leaves the builder untouched, including its metadata. Otherwise the trip,
         * fleet, driver and asset ids are written into metadataNode, and a null id is stored as
         * JSON null. The kept trip lets build derive s3FileName.
         */
        public Builder setTrip(@Nullable Trip trip, @Nullable Integer targetEventIndex, @Nullable String targetEventKey) {
            if (trip == null) {
                return this;
            }

            this.tripId = trip.tripId;
            this.trip = trip;
            this.targetEventIndex = targetEventIndex;
            this.targetEventKey = targetEventKey;

            metadataNode.put("tripId", tripId);
            metadataNode.put("fleetId", trip.fleetId);
            metadataNode.put("driverId", trip.driverId);
            metadataNode.put("assetId", trip.assetId);

            return this;
        }

        /**
         * Sets the trip id and its metadata key and clears the target index and key to null. It
         * does not touch this.trip, so a trip from an earlier setTrip still drives s3FileName in
         * build.
         */
        public Builder setTripId(String tripId, @Nullable Integer targetEventIndex, @Nullable String targetEventKey) {
            this.tripId = tripId;
            this.targetEventIndex = null;
            this.targetEventKey = null;

            metadataNode.put("tripId", tripId);

            return this;
        }

        /**
         * Flattens each field into a string. Value nodes are stored as their text and objects as
         * their JSON text, while arrays are skipped. For example, {"speed":5,"m":{"a":1}} adds
         * "speed":"5" and "m":"{\"a\":1}". Existing keys such as tripId are overwritten.
         */
        public Builder mergeMetadata(ObjectNode metadata) {
            for (Iterator<String> it = metadata.fieldNames(); it.hasNext(); ) {
                String field = it.next();
                JsonNode value = metadata.get(field);
                if (value != null) {
                    if (value.isValueNode()) {
                        metadataNode.put(field, value.asText());
                    } else if (value.isObject()) {
                        metadataNode.put(field, value.toString());
                    }
                }
            }
            return this;
        }

        /**
         * True when the stored boolean preference upload_logic_enabled reads false.
         */
        public final boolean isUploadLogicDisabled (Context context){
            return !PrefsStore.getBooleanPref(context, "upload_logic_enabled");
        }


        /**
         * Assembles a new record from the builder's fields plus values drawn at call time: a
         * wall-clock timestamp, a unique id, the device id and the region id. Upload results start
         * empty: uploaded false, attemptCount 0, sizes and times 0, and no network info.
         */
        public LMFileInfo build() {

            Long timestamp = DeviceUtils.getWallClockMillis();
            long id = DeviceUtils.uniqueLong();
            String finalFileName = this.fileName;
            String finalFilePath = this.filePath;
            String deviceId = DeviceUtils.getImei(context);
            boolean finalUpload = this.upload;
            boolean finalReady = this.ready;
            boolean finalUploaded = false;
            boolean allowOnlyDirectUpload = this.allowOnlyDirectUpload;
            boolean deleted = false;
            String finalContentType = this.contentType;
            String finalCategory = this.category;
            int regionId = PrefsStore.getRegionId(context);
            String finalTripId = this.tripId;
            long timeTakenForUpload = 0;
            long totalDataUploadedSize = 0;
            long totalTimeTakenForUpload = 0;
            String notificationId = null;

            int finalMediaCategory = this.mediaCategory;
            String finalS3FileName = this.s3FileName;

            // An explicit s3FileName is used as given. Otherwise, with a trip that has both
            // fleetId and driverId, a dated path is built from the file name and those ids. With
            // no trip the name stays null, and with a trip missing either id a warning is logged
            // and it stays null.
            if (finalS3FileName == null && this.trip != null) {
                String fleetId = this.trip.fleetId;
                String driverId = this.trip.driverId;
                if (fleetId != null && driverId != null) {
                    finalS3FileName = DeviceUtils.buildDatedPath(this.fileName, fleetId, driverId);
                }
                else {
                    LMLogger.getInstance(context).logMessage("LMFileInfo", "getS3FileName", "FleetId or DriverId is null but tripId is not???", 2);
                    finalS3FileName = null;
                }
            }

            Integer finalTargetEventIndex = this.targetEventIndex;
            String finalTargetEventKey = this.targetEventKey;
            String finalUploadStatus = this.uploadStatus;
            long finalFileId = id;
            // Both status timestamps start equal to the creation time.
            Long uploadStatusTimestamp = timestamp;
            Long lastUpdatedUploadStatusTimestamp = timestamp;
            Long uploadedTimestamp = null;
            Long firstUploadAttemptTimestamp = null;
            Integer attemptCount = 0;
            String networkType = null;
            Integer signalStrength = null;
            String networkSubType = null;
            String metadata = "{}";
            // If Jackson cannot write the node, metadata keeps the "{}" set above, so the non-null
            // column still holds a JSON object.
            try {
                metadata = DeviceUtils.jsonMapper.writeValueAsString(this.metadataNode);
            } catch (JsonProcessingException e) {
                // fall back to empty metadata
            }
            String sourceType = this.sourceType;

            int fileIndex = this.fileIndex;
            long fileSize = 0;
            int networkUsageTag = this.networkUsageTag;
            // Argument order must match the full constructor. The local deleted fills the dropped
            // slot, so dropped starts false; the status reason starts null and the message "new
            // entry".
            return new LMFileInfo(finalFileId, finalFileName, finalFilePath, deviceId, finalUpload, finalReady,
                    finalUploaded,
                    allowOnlyDirectUpload,
                    timestamp, finalContentType, finalCategory,
                    regionId,
                    finalTripId, deleted, finalMediaCategory, finalS3FileName, finalTargetEventIndex, finalTargetEventKey, finalUploadStatus, null, "new entry", uploadStatusTimestamp, lastUpdatedUploadStatusTimestamp, uploadedTimestamp, firstUploadAttemptTimestamp, attemptCount, networkType, networkSubType, signalStrength, metadata, sourceType, fileIndex, fileSize, timeTakenForUpload, totalDataUploadedSize, totalTimeTakenForUpload, networkUsageTag, notificationId);

        }
    }
}
