/*
 * Describes one event media clip as a Room row in the event_video table. Each row carries the
 * clip's file names, trip, time window, encoding settings, time zone, retry bookkeeping and layout
 * type. Room builds instances through the no-argument constructor and fills the public fields.
 * Code that records a new clip uses one of the @Ignore constructors, and each of them ends in the
 * 24-argument one. Identity for equals and hashCode is the file name alone, and toJSON and
 * toJsonNode export the same six fields through two different JSON libraries.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Entity(tableName = "event_video")
public class EventVideo {

    /**
     * No autoGenerate is set, so the rowId handed to the constructors is stored as given; the
     * no-argument path leaves it at 0 until Room fills it.
     */
    @PrimaryKey
    @ColumnInfo(name = "row_id")
    public long rowId;

    /**
     * Sole identity field for equals and hashCode; the no-argument constructor sets it to "" so
     * both work before Room fills the row.
     */
    @ColumnInfo(name = "file_name")
    @NonNull
    public String fileName;


    @ColumnInfo(name = "acc_file_name")
    public String accFileName;

    @NonNull
    @ColumnInfo(name = "generation_type")
    public String generationType;

    @Nullable
    @ColumnInfo(name = "stream_file_id")
    public String streamFileId;

    @Nullable
    @ColumnInfo(name = "stream_file_id_secondary")
    public String streamFileIdSecondary;

    @ColumnInfo(name = "trip_id")
    public String tripId;

    @ColumnInfo(name = "start_time")
    public long startTime;

    @ColumnInfo(name = "end_time")
    public long endTime;

    /**
     * Unlike the snake_case columns around it, this column is named in camel case, so raw queries
     * must spell it resolutionId.
     */
    @ColumnInfo(name = "resolutionId")
    public
    @LMConstants.Resolution
    int resolutionId;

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

    @ColumnInfo(name = "timelapse_capture_interval")
    public int timelapseCaptureInterval;

    @ColumnInfo(name = "timelapse_display_interval")
    public double timelapseDisplayInterval;

    @ColumnInfo(name = "video_generated")
    public boolean videoGenerated;

    @ColumnInfo(name = "video_delete_time")
    public long videoDeleteTime;

    @ColumnInfo(name = "media_category")
    public int mediaCategory;

    @NonNull
    @ColumnInfo(name = "type")
    public String type;

    /**
     * None of the constructors set this, so a new clip starts with a next-attempt time of 0.
     */
    @ColumnInfo(name = "next_attempt_timestamp")
    public long nextAttemptTimestamp;

    /**
     * The field is mp4AttemptCount but the column is retry_count: SQL queries use the column name,
     * while toJSON and toJsonNode use the field name. No constructor sets it, so it starts at 0.
     */
    @ColumnInfo(name = "retry_count")
    public int mp4AttemptCount;

    @ColumnInfo(name = "event_index")
    public int eventIndex;

    /**
     * The full constructor replaces a null argument with "road", so rows built through the
     * constructors always hold a value here.
     */
    @NonNull
    @ColumnInfo(name = "picture_in_picture_type")
    public String pictureInPictureType;

    @ColumnInfo(name = "meta_data")
    public String metaData;

    @ColumnInfo(name = "frame_rate")
    public int frameRate;

    public EventVideo() {
        videoGenerated = false;
        videoDeleteTime = 0;
        mediaCategory = 0;
        generationType = GENERATION_TYPE_VIDEO;
        fileName = "";
    }

    /**
     * The two values generationType takes; every constructor in this class sets the video value.
     */
    public static final String GENERATION_TYPE_IMAGE = "image";
    public static final String GENERATION_TYPE_VIDEO = "video";

    /**
     * Only the file name is compared. Two instances with different rowId, times or settings are
     * equal if their fileName matches, and hashCode uses the same field, so sets and map keys
     * collapse clips by file name.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof EventVideo))
            return false;
        EventVideo other = (EventVideo) obj;
        return fileName.equals(other.fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }

    /**
     * With org.json, putting a null value removes the key, so a null accFileName or tripId is
     * simply absent from the result. The catch only prints the stack trace and still returns the
     * object with whatever was put before the failure.
     */
    public JSONObject toJSON() {
        JSONObject res = new JSONObject();
        try {
            res.put("fileName", fileName);
            res.put("accFileName", accFileName);
            res.put("tripId", tripId);
            res.put("startTime", startTime);
            res.put("endTime", endTime);
            res.put("mp4AttemptCount", mp4AttemptCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Jackson's ObjectNode.put stores a null String as JSON null, so unlike toJSON every one of
     * the six keys is always present.
     */
    public JsonNode toJsonNode() {
        ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
        node.put("fileName", fileName);
        node.put("accFileName", accFileName);
        node.put("tripId", tripId);
        node.put("startTime", startTime);
        node.put("endTime", endTime);
        node.put("mp4AttemptCount", mp4AttemptCount);
        return node;
    }

    /**
     * Covers the encoding and time-zone fields but leaves out rowId, the stream ids, type, layout
     * and generation type.
     */
    @Override
    public String toString() {
        return "EventVideo{" +
                "fileName='" + fileName + '\'' +
                ", accFileName='" + accFileName + '\'' +
                ", tripId='" + tripId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", resolutionId=" + resolutionId +
                ", bitrate=" + bitrate +
                ", extraInscription='" + extraInscription + '\'' +
                ", metrics=" + metrics +
                ", timeZoneOffset=" + timeZoneOffset +
                ", timeZoneID=" + timeZoneID +
                ", mp4AttemptCount=" + mp4AttemptCount +
                ", metaData=" + metaData +
                ", frameRate=" + frameRate +
                '}';
    }

    /**
     * Forwards with a timelapse capture interval of 0 and a display interval of 0.0, keeping the
     * caller's type, layout and secondary stream id.
     */
    @Ignore
    public EventVideo(String tripId,
                      @NonNull String fileName,
                      @Nullable String accFileName,
                      @Nullable String streamFileId,
                      long startTime,
                      long endTime,
                      @LMConstants.Resolution int resolutionId,
                      int bitrate,
                      String extraInscription,
                      int metrics,
                      int timeZoneOffset,
                      boolean videoGenerated,
                      long videoDeleteTime,
                      int mediaCategory,
                      int eventIndex,
                      long rowId,
                      String metaData,
                      String timeZoneID,
                      @NonNull String type,
                      @Nullable String pictureInPictureType,
                      @Nullable String streamFileIdSecondary,
                      int frameRate) {
        this(tripId, fileName, accFileName, streamFileId, startTime, endTime, resolutionId, bitrate, extraInscription,
                metrics, timeZoneOffset, videoGenerated, videoDeleteTime, mediaCategory, eventIndex, rowId, metaData,
                timeZoneID, 0, 0.0, type, pictureInPictureType, streamFileIdSecondary, frameRate);
    }

    /**
     * The trailing arguments (0, 0, null, frameRate) cannot match the overload that takes type as
     * a String, so they select the 22-parameter timelapse overload, where the second 0 widens to a
     * double. That overload then supplies "sideBySide" and "road". The result is timelapse 0/0.0,
     * a null secondary stream id, type sideBySide and layout road.
     */
    @Ignore
    public EventVideo(String tripId,
                      @NonNull String fileName,
                      @Nullable String accFileName,
                      @Nullable String streamFileId,
                      long startTime,
                      long endTime,
                      @LMConstants.Resolution int resolutionId,
                      int bitrate,
                      String extraInscription,
                      int metrics,
                      int timeZoneOffset,
                      boolean videoGenerated,
                      long videoDeleteTime,
                      int mediaCategory,
                      int eventIndex,
                      long rowId,
                      String metaData,
                      String timeZoneID,
                      int frameRate) {
        this(tripId, fileName, accFileName, streamFileId, startTime, endTime, resolutionId, bitrate, extraInscription,
                metrics, timeZoneOffset, videoGenerated, videoDeleteTime, mediaCategory, eventIndex, rowId, metaData, timeZoneID, 0, 0, null, frameRate);
    }

    /**
     * Fixes type to "sideBySide" and pictureInPictureType to "road" and keeps the caller's
     * timelapse intervals.
     */
    @Ignore
    public EventVideo(String tripId,
                      @NonNull String fileName,
                      @Nullable String accFileName,
                      @Nullable String streamFileId,
                      long startTime,
                      long endTime,
                      @LMConstants.Resolution int resolutionId,
                      int bitrate,
                      String extraInscription,
                      int metrics,
                      int timeZoneOffset,
                      boolean videoGenerated,
                      long videoDeleteTime,
                      int mediaCategory,
                      int eventIndex,
                      long rowId,
                      String metaData,
                      String timeZoneID,
                      int timelapseCaptureInterval,
                      double timelapseDisplayInterval,
                      @Nullable String streamFileIdSecondary,
                      int frameRate) {
        this(tripId, fileName, accFileName, streamFileId, startTime, endTime, resolutionId, bitrate, extraInscription,
                metrics, timeZoneOffset, videoGenerated, videoDeleteTime, mediaCategory, eventIndex, rowId, metaData,
                timeZoneID,timelapseCaptureInterval, timelapseDisplayInterval, "sideBySide", "road",
                streamFileIdSecondary, frameRate);
    }

    @Ignore
    public EventVideo(String tripId,
                      @NonNull String fileName,
                      @Nullable String accFileName,
                      @Nullable String streamFileId,
                      long startTime,
                      long endTime,
                      @LMConstants.Resolution int resolutionId,
                      int bitrate,
                      String extraInscription,
                      int metrics,
                      int timeZoneOffset,
                      boolean videoGenerated,
                      long videoDeleteTime,
                      int mediaCategory,
                      int eventIndex,
                      long rowId,
                      String metaData,
                      String timeZoneID,
                      int timelapseCaptureInterval,
                      double timelapseDisplayInterval,
                      @NonNull String type,
                      @Nullable String pictureInPictureType,
                      @Nullable String streamFileIdSecondary,
                      int frameRate) {
        // Always set to video regardless of the arguments; an image row needs generationType
        // assigned after construction.
        generationType = GENERATION_TYPE_VIDEO;
        this.tripId = tripId;
        this.fileName = fileName;
        this.accFileName = accFileName;
        this.streamFileId = streamFileId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resolutionId = resolutionId;
        this.bitrate = bitrate;
        this.extraInscription = extraInscription;
        this.metrics = metrics;
        this.timeZoneOffset = timeZoneOffset;
        this.videoGenerated = videoGenerated;
        this.videoDeleteTime = videoDeleteTime;
        this.mediaCategory = mediaCategory;
        this.eventIndex = eventIndex;
        this.rowId = rowId;
        this.metaData = metaData;
        this.timeZoneID = timeZoneID;
        this.timelapseCaptureInterval = timelapseCaptureInterval;
        this.timelapseDisplayInterval = timelapseDisplayInterval;
        this.type = type;
        this.streamFileIdSecondary = streamFileIdSecondary;
        if (pictureInPictureType != null)
            this.pictureInPictureType = pictureInPictureType;
        else
            this.pictureInPictureType = "road";
        this.frameRate = frameRate;
    }
}
