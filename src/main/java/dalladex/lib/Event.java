/*
 * Stores one recorded event as a row of the Room "events" table, and lets EventBuilder assemble
 * the event's payload. EventBuilder is itself a Jackson ObjectNode. Callers put payload keys into
 * it: plain, optional, location, severity, and file and upload-status nodes. toEvent then stamps
 * the time and a fresh id into that node and copies the node's JSON text into the new Event's
 * value column. getJSONObject reverses this step, parsing value back and flattening its keys
 * beside the event name. setSeverity has to run before any media-severity check, and keys put
 * after toEvent do not reach the Event it returned.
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
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@JsonAutoDetect(fieldVisibility= JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@Keep
@Entity(tableName="events")
public class Event {
    @JsonCreator
    public Event() {
    }

    /**
     * Primary key. toEvent makes it from the device id, a formatted current time and five random
     * alphanumerics upper-cased, joined by underscores.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name="event_id")
    public String eventId;

    @ColumnInfo
    public String name;

    /**
     * Holds the builder's JSON object text. getJSONObject parses it and returns null when it does
     * not parse as an object.
     */
    @ColumnInfo
    public String value;

    @NonNull
    @ColumnInfo(name="device_id")
    public String deviceId;

    /**
     * Wall-clock milliseconds read when toEvent ran.
     */
    @NonNull @ColumnInfo(name="timestamp")
    public long timestamp;

    @ColumnInfo(name="trip_id")
    public String tripId;

    @ColumnInfo(name="event_index")
    public int index;

    /**
     * Meant to hold one of the TYPE_ constants below; EventBuilder starts at TYPE_INDEPENDENT.
     */
    @NonNull
    @ColumnInfo(name="type")
    public String type;

    public static final String TYPE_DEVICE = "device";
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_INDEPENDENT = "independent";

    @ColumnInfo(name="is_public")
    public boolean isPublic;

    @ColumnInfo(name="priority")
    public int priority;
    /**
     * Declaration order is not numeric order: PANIC is 100, while SIGNIFICANT_TRIP_CRITERIA_MET,
     * declared before it, is 150.
     */
    public static final int PRIORITY_STATE_LOW = 0;
    public static final int PRIORITY_STATE_MEDIUM = 10;
    public static final int PRIORITY_STATE_VIOLATION = 50;
    public static final int PRIORITY_STATE_SIGNIFICANT_TRIP_CRITERIA_MET = 150;
    public static final int PRIORITY_STATE_PANIC = 100;

    /**
     * toEvent always creates events with this set to false.
     */
    @ColumnInfo(name="uploaded")
    public boolean uploaded;

    @Ignore
    public Event(String name,
          String value,
          @NonNull String eventId,
          @NonNull String deviceId,
          long timestamp,
          String tripId,
          int index,
          @NonNull String type,
          boolean isPublic,
          int priority,
          boolean uploaded) {
        this.name = name;
        this.value = value;
        this.eventId = eventId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.tripId = tripId;
        this.index = index;
        this.type = type;
        this.isPublic = isPublic;
        this.priority = priority;
        this.uploaded = uploaded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event event = (Event) o;
        // Compares all eleven columns, the same ones hashCode hashes, so equal events hash alike.
        // eventId and deviceId are dereferenced directly under their @NonNull contract, while the
        // nullable strings go through Objects.equals.
        return timestamp == event.timestamp &&
                index == event.index &&
                Objects.equals(type, event.type) &&
                isPublic == event.isPublic &&
                priority == event.priority  &&
                uploaded == event.uploaded  &&
                eventId.equals(event.eventId) &&
                Objects.equals(name, event.name) &&
                Objects.equals(value, event.value) &&
                deviceId.equals(event.deviceId) &&
                Objects.equals(tripId, event.tripId);
    }

    /**
     * Builds a flat object: "eventType" holds name, then every top-level key of value is copied
     * in, so a value key named eventType would overwrite the name. Example: name "idling" with
     * value {"severity":0.4,"tripId":"t1"} gives
     * {"eventType":"idling","severity":0.4,"tripId":"t1"}. A parse failure is printed as a stack
     * trace and yields null.
     */
    @Nullable
    public JSONObject getJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", name);
            JSONObject jsonObject1 = new JSONObject(value);
            Iterator<String> keys = jsonObject1.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonObject.put(key, jsonObject1.get(key));
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, name, value, deviceId, timestamp, tripId, index, type, isPublic, priority, uploaded);
    }

    @Override
    public String toString() {
        // The text covers only name, value, timestamp, trip id and index; the ids, device, type,
        // flags and priority are left out.
        final StringBuilder sb = new StringBuilder();
        sb.append("Event{, name='").append(name).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append(", tripId='").append(tripId).append('\'');
        sb.append(", index=").append(index);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Carries event_id, timestamp and priority under the same column names as Event, so a row
     * holding just those three columns maps onto it.
     */
    @Keep
    public static class Info {
        @NonNull
        @PrimaryKey
        @ColumnInfo(name="event_id")
        public String eventId;

        @NonNull @ColumnInfo(name="timestamp")
        public long timestamp;

        @ColumnInfo(name="priority")
        public int priority;

        public Info(@NonNull String eventId, long timestamp, int priority) {
            this.eventId = eventId;
            this.timestamp = timestamp;
            this.priority = priority;
        }
    }

    /**
     * The builder is itself the JSON payload: every put lands in this ObjectNode and ends up in
     * Event.value. Its Java fields are separate state that reaches the payload only where a method
     * puts it. Of them, toEvent copies only timestamp, index, type, priority, isPublic and tripId
     * into Event columns.
     */
    public static class EventBuilder extends ObjectNode {
        public final Context context;
        public boolean mediaRequested;
        public long timestamp;
        public int index;
        public String type = TYPE_INDEPENDENT;
        public int priority;
        @Nullable
        public LMFileInfo mediaFileInfo;
        @Nullable
        public LMFileInfo uploadFileInfo;
        public ObjectNode extraNode;

        public boolean isPublic = false;

        public String tripId;

        public final String eventName;
        /**
         * Set only by setSeverity. While it is false, doesExceedMediaCaptureSeverity logs an error
         * and answers true.
         */
        public boolean severityDefined = false;
        public boolean mediaCaptured;
        /**
         * Set for Custom-Triggered events requested by the client.
         */
        public boolean custom;
        public float severity = 0;

        public EventBuilder(Context context,
                     String eventName) {
            // The shared factory also backs objectNode(), which the build*Node methods use to
            // create their detached child nodes.
            super(JsonNodeFactory.instance);
            this.context = context;
            this.eventName = eventName;
        }

        /**
         * A null value leaves the key absent instead of writing JSON null; returns this so calls
         * can be chained.
         */
        public EventBuilder putOptional(String key, String value) {
            if (value != null) {
                put(key, value);
            }
            return this;
        }

        /**
         * Writes into the given parent, which need not be this builder, and writes nothing for a
         * null location. The age field is the current wall clock minus the fix time: a fix stamped
         * 1000 and read at 4500 gives 3500.
         */
        public void putLocation(ObjectNode parent, LMLocation location) {
            if (location != null) {
                parent.put("longitude", location.longitude);
                parent.put("latitude", location.latitude);
                parent.put("altitude", location.altitude);
                parent.put("bearing", location.bearing);
                parent.put("accuracy", location.accuracy);
                parent.put("speed", location.speed);

                long deviceTimestamp = DeviceUtils.getWallClockMillis();
                parent.put("timeSinceGPSRecordingMillis",
                        deviceTimestamp - location.timestamp);
            }
        }

        public final ObjectNode buildUploadStatusNode(LMFileInfo fileInfo) {
            // The node is detached; the caller must attach it to a parent for it to appear in the
            // payload.
            ObjectNode statusNode = this.objectNode();
            statusNode.put("status", fileInfo.uploadStatus);
            statusNode.put("statusUpdateTimestamp",
                    DateUtils.formatIso(fileInfo.uploadStatusTimestamp));
            // uploadTimestamp is written only when the file is marked uploaded and also has an
            // upload time.
            if (fileInfo.uploaded && fileInfo.uploadedTimestamp != null) {
                statusNode.put("uploadTimestamp",
                        DateUtils.formatIso(fileInfo.uploadedTimestamp));
            }
            return statusNode;
        }

        public final ObjectNode buildFileInfoNode(LMFileInfo fileInfo) {
            ObjectNode fileNode = this.objectNode();
            // Prefers the S3 name once one is set, and falls back to the local file name
            // otherwise.
            if (fileInfo.s3FileName != null) {
                fileNode.put("fileName", fileInfo.s3FileName);
            } else {
                fileNode.put("fileName", fileInfo.fileName);
            }
            fileNode.put("fileType", fileInfo.category);
            fileNode.put("regionId", PrefsStore.getRegionId(context));

            return fileNode;
        }

        public boolean doesExceedMediaCaptureSeverity(EventViolationConfig config) {
            // Configs that are not MediaUploadable count as exceeding, and so does null, because
            // instanceof is false for null.
            if (! (config instanceof ViolationConfiguration.MediaUploadable)) {
                return true;
            }

            // A severity that was never set also counts as exceeding, after an error is logged.
            if (! severityDefined) {
                LMLogger.getInstance(context).logError(
                    "EventBuilder", "doesExceedMediaCaptureSeverity",
                    "unexpected! " + eventName + " severity not specified", 2, null);
                return true;
            }
            boolean doesExceed;
            float currentEventSeverity = severity;
            float configSeverity = ((ViolationConfiguration.MediaUploadable) config).getMediaUploadMinimumSeverity();
            // Forward collision warnings compare in the opposite direction
            if (config instanceof ViolationConfiguration.ForwardCollisionWarning) {
                // Example with a threshold of 0.5: a severity of 0.7 exceeds for other configs but
                // not here, while 0.3 exceeds here but not for the others.
                doesExceed = configSeverity >= currentEventSeverity;
            } else {
                doesExceed = currentEventSeverity >= configSeverity;
            }
            LMLogger.getInstance(context).logMessage(
                "EventBuilder", "doesExceedMediaCaptureSeverity",
                "details for: " + eventName + ", currentEventSeverity: " + currentEventSeverity
                + ", configMediaUploadSeverity: " + configSeverity + ", doesExceedMediaCaptureSeverity: " + doesExceed, 2);
            return doesExceed;
        }

        /**
         * True when media was captured, or only requested.
         */
        public boolean isMediaPresent() {
            return mediaCaptured || mediaRequested;
        }

        /**
         * Records the severity in both the field and the payload. For a MediaUploadable config it
         * also writes the threshold and the check result. severityDefined is set first, because
         * otherwise that check would log an error and return true.
         */
        public EventBuilder setSeverity(float severity, @Nullable EventViolationConfig config){
            this.severityDefined = true;
            this.severity = severity;
            put("severity", severity);

            if (config instanceof ViolationConfiguration.MediaUploadable)
            {
                put("mediaUploadMinimumSeverity", ((ViolationConfiguration.MediaUploadable)config).getMediaUploadMinimumSeverity());
                put("exceedsMediaCaptureSeverity", doesExceedMediaCaptureSeverity(config));
            }
            return this;
        }

        public Event toEvent() {
            // Each call reads the clock again and overwrites timestamp, timestampUTC and eventId
            // in the node, so repeated calls give different ids.
            long deviceTimestamp = DeviceUtils.getWallClockMillis();
            this.timestamp = deviceTimestamp;
            this.putOptional("timestampUTC", DateUtils.formatIso(deviceTimestamp));

            // EventId = ${DeviceId}_${TimeStamp}_${Random}
            String deviceId = DeviceUtils.getImei(context);
            String eventId = deviceId + "_" + DateUtils.formatNowFileTimestamp() + "_" + DeviceUtils.randomAlphanumeric(5).toUpperCase();
            this.putOptional("eventId", eventId);

            // this.toString() is the node's JSON text, which already includes the timestampUTC and
            // eventId just put.
            Event event = new Event(
                    eventName,
                    this.toString(),
                    eventId,
                    deviceId,
                    timestamp,
                    tripId,
                    index,
                    type,
                    isPublic,
                    priority,
                    false);
            return event;
        }
    }
}
