/*
 * Models the events the library reports to an EventCallback listener, each as a class nested in
 * Callback. Most concrete event types implement notifyToUser by calling the listener method for
 * their own type and passing themselves, so callers can hold a plain BaseEvent and let the event
 * pick the handler. Some events are read from JSON by Jackson, which takes the concrete class from
 * the name stored under "classType". Others are built through public constructors that copy
 * values, for example from a DVRRequest. Abstract layers share fields: TripEvent holds the index,
 * timestamp and trip id, and FileTripEvent adds media file names and a location that setters fill
 * in after parsing. A few getters convert their stored number each time they are called instead of
 * returning it as read.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Has no members of its own and only encloses the event types. Because every event class is nested
 * here, each one can call BaseEvent's private constructor.
 */
public abstract class Callback {
    /**
     * Root of every event. Because JsonTypeInfo uses CLASS, Jackson writes the fully qualified
     * class name under "classType" and, when reading, creates exactly that class. Renaming or
     * moving a nested event class therefore changes the name that stored JSON must carry. With
     * ignoreUnknown, JSON properties that match no member are skipped instead of making parsing
     * fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSubTypes({@JsonSubTypes.Type(TripStartedEvent.class),
            @JsonSubTypes.Type(DummyVideoCapturedEvent.class),
            @JsonSubTypes.Type(TGCalibrationProgressEvent.class),
            @JsonSubTypes.Type(TGCalibrationDoneEvent.class),
            @JsonSubTypes.Type(LaneDriftEvent.class),
            @JsonSubTypes.Type(LaneDepartureEvent.class),
            @JsonSubTypes.Type(TailGatingWarningEvent.class),
            @JsonSubTypes.Type(TailGatingDetectedEvent.class),
            @JsonSubTypes.Type(StopSignDetectedEvent.class),
            @JsonSubTypes.Type(StopSignViolatedEvent.class),
            @JsonSubTypes.Type(SpeedSignDetectedEvent.class),
            @JsonSubTypes.Type(SpeedSignViolatedEvent.class),
            @JsonSubTypes.Type(SensorDetectionEvent.class),
            @JsonSubTypes.Type(ExternalVideoCaptureStartedEvent.class),
            @JsonSubTypes.Type(ExternalImageRequestDoneEvent.class),
            @JsonSubTypes.Type(SpeedLimitCrossedEvent.class),
            @JsonSubTypes.Type(EventLimitExceededEvent.class),
            @JsonSubTypes.Type(StoppingDVREvent.class),
            @JsonSubTypes.Type(TripEndedEvent.class),
            @JsonSubTypes.Type(TripIdEvent.class),
            @JsonSubTypes.Type(TripSavedEvent.class),
            @JsonSubTypes.Type(TripSaveFailedEvent.class),
            @JsonSubTypes.Type(TripUpdatedEvent.class),
            @JsonSubTypes.Type(TripUpdationFailedEvent.class),
            @JsonSubTypes.Type(TripCreatedEvent.class),
            @JsonSubTypes.Type(TripCreationFailedEvent.class),
            @JsonSubTypes.Type(ConnectableCamerasFound.class),
            @JsonSubTypes.Type(CameraConnectedEvent.class),
            @JsonSubTypes.Type(CameraConnectionLostEvent.class),
            @JsonSubTypes.Type(CameraConnectionClosedEvent.class),
            @JsonSubTypes.Type(AssetConfigSyncStatusEvent.class),
            @JsonSubTypes.Type(Mp4GeneratedEvent.class),
            @JsonSubTypes.Type(Mp4GeneratedFailedEvent.class),
            @JsonSubTypes.Type(FileUploadedEvent.class),
            @JsonSubTypes.Type(CameraModeEvent.class),
            @JsonSubTypes.Type(DiagnosticsStreamingEvent.class),
            @JsonSubTypes.Type(DiagnosticsEndEvent.class),
            @JsonSubTypes.Type(DataSyncEvent.class),
            @JsonSubTypes.Type(LowStorageSpaceEvent.class)
    })
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
    public static abstract class BaseEvent {
        // Private, yet every subclass in this file can call it, because Java gives nested classes
        // access to private members of their shared top-level class. A class declared outside
        // Callback cannot extend BaseEvent.
        @JsonCreator
        private BaseEvent() {
        }

        // Implementations call the EventCallback method for their own type and pass themselves, so
        // the listener gets the concrete type without casting.
        public abstract void notifyToUser(@NonNull EventCallback dallaDexEventListener);

        // Uses the runtime class, not the declared type. A TripSavedEvent held as a BaseEvent
        // still returns "TripSavedEvent", and the enclosing Callback name is not part of the
        // result.
        public String getName() {
            return getClass().getSimpleName();
        }

    }

    /**
     * This event represents a trip related event.
     */
    public abstract static class TripEvent extends BaseEvent {
        /**
         * Bound from the JSON key "eventIndex". As an int it becomes 0 when the key is missing.
         */
        @JsonProperty("eventIndex")
        private int id;

        /**
         * Kept as the raw text of "timestampUTC"; no parsing or time zone handling happens here.
         */
        @JsonProperty("timestampUTC")
        private String timeStamp;

        @JsonProperty
        private String tripId;

        private TripEvent() {
        }

        /**
         * Turns the int index into text on every call, so index 42 gives "42". A missing index
         * gives "0", never null.
         */
        public String getId() {
            return String.valueOf(id);
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getTripId() {
            return tripId;
        }
    }

    /**
     * Carries DVR storage figures for internal and external storage at trip start. Each is bound
     * from the JSON key of the same name and stays 0 when the key is absent. The package list and
     * request id have no JsonProperty annotation of their own.
     */
    public static class TripStartedEvent extends TripEvent {
        @JsonProperty
        private long externalSpaceAvailableForDVR;

        @JsonProperty
        private long externalSpaceUsedByDVR;

        @JsonProperty
        private long internalSpaceAvailableForDVR;

        @JsonProperty
        private long internalSpaceUsedByDVR;

        private List<String> packages;

        private String requestId;

        private TripStartedEvent() {
        }

        public long getExternalSpaceAvailableForDVR() {
            return externalSpaceAvailableForDVR;
        }

        public long getExternalSpaceUsedByDVR() {
            return externalSpaceUsedByDVR;
        }

        public long getInternalSpaceAvailableForDVR() {
            return internalSpaceAvailableForDVR;
        }

        public long getInternalSpaceUsedByDVR() {
            return internalSpaceUsedByDVR;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller's changes show through later
         * calls. It is null when no packages were set.
         */
        public List<String> getPackages() {
            return packages;
        }

        public String getRequestId() {
            return requestId;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripStarted(this);
        }

    }

    /**
     * Adds nothing to FileTripEvent. Its type alone decides that the listener receives it through
     * onDummyVideoCaptured.
     */
    public static class DummyVideoCapturedEvent extends FileTripEvent {

        private DummyVideoCapturedEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDummyVideoCaptured(this);
        }
    }

    /**
     * Progress comes from the JSON key "percent" and passes through with no range check.
     */
    public static class TGCalibrationProgressEvent extends TripEvent {
        @JsonProperty("percent")
        private int progress;

        private TGCalibrationProgressEvent() {
        }

        public int getProgress() {
            return progress;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTGCalibrationProgress(this);
        }
    }

    /**
     * The JSON key is "default", a Java keyword, so the field has a different name. A missing key
     * leaves it false.
     */
    public static class TGCalibrationDoneEvent extends TripEvent {
        @JsonProperty("default")
        private boolean isDefault;

        private TGCalibrationDoneEvent() {
        }

        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTGCalibrationDone(this);
        }
    }

    /**
     * Carries only the inherited trip, file and location data.
     */
    public static class LaneDriftEvent extends FileTripEvent {
        private LaneDriftEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onLaneDrift(this);
        }
    }

    /**
     * Same shape as LaneDriftEvent; the two differ only in the listener method they reach.
     */
    public static class LaneDepartureEvent extends FileTripEvent {
        private LaneDepartureEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onLaneDeparture(this);
        }
    }

    /**
     * Severity is inherited from SeverityEvent as a float. This type and TailGatingDetectedEvent
     * differ only in the listener method they call.
     */
    public static class TailGatingWarningEvent extends SeverityEvent {
        private TailGatingWarningEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTailGatingWarning(this);
        }
    }

    /**
     * Same data as TailGatingWarningEvent, dispatched to onTailGatingDetected.
     */
    public static class TailGatingDetectedEvent extends SeverityEvent {
        private TailGatingDetectedEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTailGatingDetected(this);
        }
    }

    /**
     * Shares SeverityEvent's float severity and file data with the tailgating events.
     */
    public static class ForwardCollisionWarningEvent extends SeverityEvent {
        private ForwardCollisionWarningEvent() {
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onForwardCollisionWarningDetected(this);
        }
    }

    /**
     * Carries only the inherited trip, file and location data.
     */
    public static class StopSignDetectedEvent extends FileTripEvent {
        private StopSignDetectedEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onStopSignDetected(this);
        }
    }

    /**
     * The lowest speed is bound from the JSON key lowestSpeedInMPH. getLowestSpeed returns it
     * unconverted under a shorter name.
     */
    public static class StopSignViolatedEvent extends FileTripEvent {

        @JsonProperty
        private int lowestSpeedInMPH;

        private StopSignViolatedEvent() {
        }

        public int getLowestSpeed() {
            return lowestSpeedInMPH;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onStopSignViolated(this);
        }
    }

    /**
     * All sign data comes from SpeedSignEvent; this type adds no field.
     */
    public static class SpeedSignDetectedEvent extends SpeedSignEvent {
        private SpeedSignDetectedEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSpeedSignDetected(this);
        }
    }

    /**
     * Adds the exceeded speed, read from exceededSpeedInMPH and returned unconverted by
     * getExceededSpeed.
     */
    public static class SpeedSignViolatedEvent extends SpeedSignEvent {
        @JsonProperty
        private int exceededSpeedInMPH;

        private SpeedSignViolatedEvent() {
        }

        public int getExceededSpeed() {
            return exceededSpeedInMPH;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSpeedSignViolated(this);
        }
    }

    /**
     * One JSON shape serves five kinds of sensor detection, and the type string decides which
     * listener method is called. Severity here is an int, unlike the float in SeverityEvent.
     */
    public static class SensorDetectionEvent extends FileTripEvent {
        @JsonProperty
        private int severity;

        @JsonProperty
        private String type;

        private SensorDetectionEvent() {
        }

        public int getSeverity() {
            return severity;
        }

        public String getType() {
            return type;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            // Matching is exact and case-sensitive against the five labels, so "harsh-braking"
            // matches nothing. Any other value reaches no listener method and the call does
            // nothing. A null type throws NullPointerException, as any switch on a null String
            // does.
            switch (type) {
                case "Anomaly":
                    callback.onAnomalyDetected(this);
                    break;
                case "Harsh-Acceleration":
                    callback.onHarshAccelerationDetected(this);
                    break;
                case "Harsh-Braking":
                    callback.onHarshBrakingDetected(this);
                    break;
                case "Cornering":
                    callback.onCorneringDetected(this);
                    break;
                case "Idling":
                    callback.onIdlingDetected(this);
                    break;
            }
        }
    }

    /**
     * Declares no constructor, so it gets a public default one, unlike most events here. Severity
     * is an int bound from the JSON key "severity".
     */
    public static class DistractedDrivingEvent extends FileTripEvent {
        @JsonProperty
        private int severity;

        public int getSeverity() {
            return severity;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onDistractedDrivingEvent(this);
        }
    }

    /**
     * Same shape as DistractedDrivingEvent; the two differ only in the listener method called.
     */
    public static class DistractedWarningEvent extends FileTripEvent {
        @JsonProperty
        private int severity;

        public int getSeverity() {
            return severity;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onDistractedWarningEvent(this);
        }
    }

    /**
     * Carries the highest severity under the JSON key "maxSeverity" instead of a plain severity.
     */
    public static class DrowsinessDetectedEvent extends FileTripEvent {
        @JsonProperty
        private int maxSeverity;

        public int getMaxSeverity() {
            return maxSeverity;
        }

        @Override
        public void notifyToUser(@NonNull @NotNull EventCallback callback) {
            callback.onDrowsinessDetected(this);
        }
    }

    /**
     * Has no data beyond the inherited trip, file and location fields; the type alone tells the
     * listener what was detected.
     */
    public static class CellphoneDistraction extends FileTripEvent {
        @Override
        public void notifyToUser(@NonNull @NotNull EventCallback callback) {
            callback.onCellphoneDistraction(this);
        }
    }

    /**
     * Same empty shape as CellphoneDistraction, dispatched to onSmokingDistraction.
     */
    public static class SmokingDistraction extends FileTripEvent {
        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onSmokingDistraction(this);
        }
    }

    /**
     * Same empty shape as CellphoneDistraction, dispatched to onDrinkingDistraction.
     */
    public static class DrinkingDistraction extends FileTripEvent {
        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onDrinkingDistraction(this);
        }
    }

    /**
     * Starts at -1 and keeps that value when the JSON has no requestId, because the field
     * initializer runs in the constructor and Jackson leaves absent properties alone. It is a long
     * here, while TripStartedEvent keeps its request id as a String.
     */
    public static class ExternalVideoCaptureStartedEvent extends FileTripEvent {
        @JsonProperty
        private long requestId = -1;

        public long getRequestId() {
            return requestId;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onExternalVideoCaptureStarted(this);
        }
    }

    /**
     * recognitionConfidence is a boxed Float, so it is null rather than 0 when the JSON omits it.
     * The metadata map is returned as stored, not copied.
     */
    public static class FaceRecognitionEvent extends TripEvent {

        @JsonProperty
        private String recognizedPersonId;

        @JsonProperty
        private Float recognitionConfidence;

        @JsonProperty
        private Map<String, String> metaData;

        public Map<String, String> getMetaData() {
            return metaData;
        }

        public Float getRecognitionConfidence() {
            return recognitionConfidence;
        }

        public String getRecognizedPersonId() {
            return recognizedPersonId;
        }

        @Override
        public void notifyToUser(@NonNull @NotNull EventCallback callback) {
            callback.onFaceRecognition(this);
        }
    }

    /**
     * requestId falls back to 0 when absent, not to the -1 used by
     * ExternalVideoCaptureStartedEvent.
     */
    public static class ExternalImageRequestDoneEvent extends FileTripEvent {
        @JsonProperty
        private long requestId;

        private ExternalImageRequestDoneEvent() {
        }

        public long getRequestId() {
            return requestId;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onExternalImageRequestDone(this);
        }
    }

    /**
     * Holds two speeds that are read differently: getExceededSpeed returns its stored value as is,
     * while getSpeed scales its value.
     */
    public static class SpeedLimitCrossedEvent extends FileTripEvent {
        @JsonProperty
        private int exceededSpeedInMPH;

        @JsonProperty
        private int speed;

        private SpeedLimitCrossedEvent() {
        }

        public int getExceededSpeed() {
            return exceededSpeedInMPH;
        }

        /**
         * Multiplies the stored integer by 2.24 on every call and casts toward zero. A stored 30
         * gives 67.2 and returns 67; a stored 1 gives 2.24 and returns 2; 0 returns 0.
         */
        public int getSpeed() {
            return (int) (speed * 2.24F);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSpeedLimitCrossed(this);
        }
    }

    /**
     * Carries only the TripEvent fields.
     */
    public static class EventLimitExceededEvent extends TripEvent {
        private EventLimitExceededEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onEventLimitExceeded(this);
        }
    }

    /**
     * Extends BaseEvent directly, so it has no trip id, index or timestamp. Its implicit public
     * constructor can still call BaseEvent's private one because the class is nested in Callback.
     */
    public static class LowStorageSpaceEvent extends BaseEvent {

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onLowStorageSpace(this);
        }
    }
    public static class StoppingDVREvent extends TripEvent {
        private long internalSpaceUsedForDVR;
        private long availableInternalSpaceForDVR;
        private long externalSpaceUsedForDVR;
        private long availableExternalSpaceForDVR;
        private long stopDVRThreshold;

        /**
         * Takes internal used, internal available, external used and external available space,
         * then the threshold. All five are long, so passing them in another order still compiles.
         * Its fields lack the JsonProperty annotations that TripStartedEvent's storage fields
         * carry.
         */
        public StoppingDVREvent(long internalSpaceUsedForDVR, long availableInternalSpaceForDVR, long externalSpaceUsedForDVR, long availableExternalSpaceForDVR, long stopDVRThreshold) {
            this.internalSpaceUsedForDVR = internalSpaceUsedForDVR;
            this.availableInternalSpaceForDVR = availableInternalSpaceForDVR;
            this.externalSpaceUsedForDVR = externalSpaceUsedForDVR;
            this.availableExternalSpaceForDVR = availableExternalSpaceForDVR;
            this.stopDVRThreshold = stopDVRThreshold;
        }

        public long getAvailableExternalSpaceForDVR() {
            return availableExternalSpaceForDVR;
        }

        public long getAvailableInternalSpaceForDVR() {
            return availableInternalSpaceForDVR;
        }

        public long getExternalSpaceUsedForDVR() {
            return externalSpaceUsedForDVR;
        }

        public long getInternalSpaceUsedForDVR() {
            return internalSpaceUsedForDVR;
        }

        public long getStopDVRThreshold() {
            return stopDVRThreshold;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onStoppingDVR(this);
        }
    }

    /**
     * Reports storage used by the DVR and the trip's distance and duration. Only the distance is
     * converted on read.
     */
    public static class TripEndedEvent extends TripEvent {
        @JsonProperty
        private long externalSpaceUsedForDVR;

        @JsonProperty
        private long internalSpaceUsedForDVR;

        @JsonProperty
        private float tripDistance;

        @JsonProperty
        private long tripDuration;

        private TripEndedEvent() {
        }

        public long getExternalSpaceUsedForDVR() {
            return externalSpaceUsedForDVR;
        }

        public long getInternalSpaceUsedForDVR() {
            return internalSpaceUsedForDVR;
        }

        /**
         * Divides the stored float by 1.609 on every call. A stored 16.09 returns 10.0 and 0
         * returns 0.0. Duration and the storage getters return their stored values unchanged.
         */
        public float getTripDistance() {
            return tripDistance / 1.609F;
        }

        public long getTripDuration() {
            return tripDuration;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripEnded(this);
        }
    }

    /**
     * Base for trip lifecycle results that carry only a trip id. The no-argument constructor
     * leaves tripId null; the other stores the id as given, null included.
     */
    public abstract static class TripIdEvent extends BaseEvent {
        private String tripId;

        @JsonCreator
        private TripIdEvent() {
        }

        public TripIdEvent(String tripId) {
            this.tripId = tripId;
        }

        public String getTripId() {
            return tripId;
        }
    }

    /**
     * Carries only the trip id from TripIdEvent.
     */
    public static class TripSavedEvent extends TripIdEvent {

        public TripSavedEvent(String tripId) {
            super(tripId);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripSaved(this);
        }
    }

    /**
     * cancelled simply holds the flag passed to the constructor. The no-argument constructor
     * leaves it false and tripId null.
     */
    public static class TripSaveFailedEvent extends TripIdEvent {

        private boolean cancelled;

        @JsonCreator
        private TripSaveFailedEvent() {
        }

        public TripSaveFailedEvent(String tripId, boolean cancelled) {
            super(tripId);
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripSavingFailed(this);
        }
    }

    /**
     * Carries only the trip id from TripIdEvent.
     */
    public static class TripUpdatedEvent extends TripIdEvent {
        public TripUpdatedEvent(String tripId) {
            super(tripId);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripUpdated(this);
        }
    }

    /**
     * Same shape as TripSaveFailedEvent: a trip id plus a cancelled flag that defaults to false in
     * the no-argument form.
     */
    public static class TripUpdationFailedEvent extends TripIdEvent {
        private boolean cancelled;

        @JsonCreator
        private TripUpdationFailedEvent() {
        }

        public TripUpdationFailedEvent(String tripId, boolean cancelled) {
            super(tripId);
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripUpdationFailed(this);
        }
    }

    /**
     * Carries only the trip id; creation success and failure differ only in class and listener
     * method.
     */
    public static class TripCreatedEvent extends TripIdEvent {
        public TripCreatedEvent(String tripId) {
            super(tripId);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripCreated(this);
        }
    }

    /**
     * Takes no cancelled flag, unlike the save and update failure events.
     */
    public static class TripCreationFailedEvent extends TripIdEvent {
        public TripCreationFailedEvent(String tripId) {
            super(tripId);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onTripCreationFailed(this);
        }
    }

    /**
     * Stores the ArrayList passed in by reference, so the creator's later changes show through
     * getSsidList. The listener method it calls, listOfValidCamerasFound, does not follow the
     * on-prefix pattern used elsewhere.
     */
    public static class ConnectableCamerasFound extends BaseEvent {
        private ArrayList<String> ssidList;

        @JsonCreator
        private ConnectableCamerasFound() {
        }

        public ConnectableCamerasFound(ArrayList<String> ssidList) {
            this.ssidList = ssidList;
        }

        public ArrayList<String> getSsidList() {
            return ssidList;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.listOfValidCamerasFound(this);
        }
    }

    /**
     * Carries only the serial number given at construction. The no-argument constructor leaves it
     * null.
     */
    public static class RemoteDeviceConnectedEvent extends BaseEvent {
        private String serialNum;

        @JsonCreator
        private RemoteDeviceConnectedEvent() {
        }

        public RemoteDeviceConnectedEvent(String serialNum) {
            this.serialNum = serialNum;
        }

        public String getSerialNum() {
            return serialNum;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onRemoteDeviceConnected(this);
        }
    }

    /**
     * Same shape as RemoteDeviceConnectedEvent; the two differ only in the listener method called.
     */
    public static class RemoteDeviceDisconnectedEvent extends BaseEvent {
        private String serialNum;

        @JsonCreator
        private RemoteDeviceDisconnectedEvent() {
        }

        public RemoteDeviceDisconnectedEvent(String serialNum) {
            this.serialNum = serialNum;
        }

        public String getSerialNum() {
            return serialNum;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onRemoteDeviceDisconnected(this);
        }
    }

    /**
     * The constructor takes network name, serial number, connection mode and firmware version in
     * that order. The three strings sit in different positions, so swapping them still compiles.
     * connectionMode is an int passed through unchecked.
     */
    public static class CameraConnectedEvent extends BaseEvent {
        private String networkName;
        private String serialNum;
        private int connectionMode;
        private String cameraFirmwareVersion;

        @JsonCreator
        private CameraConnectedEvent() {
        }

        public CameraConnectedEvent(String networkName, String serialNum, int connectionMode, String cameraFirmwareVersion) {
            this.networkName = networkName;
            this.serialNum = serialNum;
            this.connectionMode = connectionMode;
            this.cameraFirmwareVersion = cameraFirmwareVersion;
        }

        public String getCameraFirmwareVersion() {
            return cameraFirmwareVersion;
        }

        public int getConnectionMode() {
            return connectionMode;
        }

        public String getNetworkName() {
            return networkName;
        }

        public String getSerialNum() {
            return serialNum;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onCameraConnected(this);
        }
    }

    /**
     * Has no data. Its constructor is public, unlike most Jackson-bound events here, so library
     * code can create it directly.
     */
    public static class CameraConnectionLostEvent extends BaseEvent {
        @JsonCreator
        public CameraConnectionLostEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onCameraConnectionLost(this);
        }
    }

    /**
     * Has no data, like CameraConnectionLostEvent, and also has a public constructor.
     */
    public static class CameraConnectionClosedEvent extends BaseEvent {
        @JsonCreator
        public CameraConnectionClosedEvent() {
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onCameraConnectionClosed(this);
        }
    }

    /**
     * config is marked Nullable, so listeners should check getConfig before use. status is an int
     * passed through unchecked.
     */
    public static class AssetConfigSyncStatusEvent extends BaseEvent {

        private String fleetId;
        private String assetId;
        private int status;
        @Nullable
        private LMConfig config;

        @JsonCreator
        private AssetConfigSyncStatusEvent() {
        }

        public AssetConfigSyncStatusEvent(String fleetId, String assetId, int status, @Nullable LMConfig config) {
            this.fleetId = fleetId;
            this.assetId = assetId;
            this.status = status;
            this.config = config;
        }

        public String getAssetId() {
            return assetId;
        }

        @Nullable
        public LMConfig getConfig() {
            return config;
        }

        public String getFleetId() {
            return fleetId;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onAssetConfigSyncStatus(this);
        }
    }

    /**
     * Snapshot of a DVRRequest taken at construction. Because the fields are final, later changes
     * to that request's primitive and String fields do not reach this event. Construction reads
     * from dvrRequest, so a null request throws NullPointerException.
     */
    public static class LiveStreamingEvent extends BaseEvent {
        private final String liveStreamingRequestId;
        private final int status;
        private final long liveStreamingMaxDuration;
        @LMConstants.Resolution
        private final int resolutionId;
        private final int metrics;
        private final int quality;
        private final long startTime;
        private final long endTime;
        private final String message;

        public LiveStreamingEvent(DVRRequest dvrRequest) {
            this.liveStreamingRequestId = dvrRequest.liveStreamingRequestId;
            this.status = dvrRequest.status;
            this.liveStreamingMaxDuration = dvrRequest.liveStreamingMaxDuration;
            // The request's videoQuality field lands in quality two lines below. Every other field
            // keeps its name.
            this.resolutionId = dvrRequest.resolutionId;
            this.metrics = dvrRequest.metrics;
            this.quality = dvrRequest.videoQuality;
            this.startTime = dvrRequest.startTime;
            this.endTime = dvrRequest.endTime;
            this.message = dvrRequest.message;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getLiveStreamingMaxDuration() {
            return liveStreamingMaxDuration;
        }

        public String getLiveStreamingRequestId() {
            return liveStreamingRequestId;
        }

        public String getMessage() {
            return message;
        }

        public int getMetrics() {
            return metrics;
        }

        public int getQuality() {
            return quality;
        }

        @LMConstants.Resolution
        public int getResolutionId() {
            return resolutionId;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback dallaDexEventListener) {
            dallaDexEventListener.onLiveStreamingStatus(this);
        }
    }

    /**
     * status carries the LMConstants.DiagnosticsStatus annotation. Nothing here checks the value
     * at runtime.
     */
    public static class DiagnosticsEndEvent extends BaseEvent {
        @LMConstants.DiagnosticsStatus
        private int status;

        @JsonCreator
        private DiagnosticsEndEvent() {
        }

        public DiagnosticsEndEvent(@LMConstants.DiagnosticsStatus int status) {
            this.status = status;
        }

        @LMConstants.DiagnosticsStatus
        public int getStatus() {
            return status;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDiagnosticsEnd(this);
        }
    }

    /**
     * The pending count is stored as passed. Nothing here keeps it non-negative or decreasing
     * between events.
     */
    public static class DiagnosticsStreamingEvent extends BaseEvent {
        private int pendingDataToBeStreamed;

        @JsonCreator
        private DiagnosticsStreamingEvent() {
        }

        public DiagnosticsStreamingEvent(int pendingDataToBeStreamed) {
            this.pendingDataToBeStreamed = pendingDataToBeStreamed;
        }

        public int getPendingDataToBeStreamed() {
            return pendingDataToBeStreamed;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDiagnosticsStreamingProgress(this);
        }
    }

    /**
     * Carries one int mode, passed through unchecked.
     */
    public static class CameraModeEvent extends BaseEvent {
        private int mode;

        @JsonCreator
        private CameraModeEvent() {
        }

        public CameraModeEvent(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onCameraMode(this);
        }
    }

    /**
     * Base for the MP4 generation results. Its getter is getFileName with a capital N, and it is a
     * separate type from FilenameEvent, which the upload events use. Code that handles one type
     * therefore does not catch the other.
     */
    public abstract static class FileNameEvent extends BaseEvent {
        private String fileName;

        @JsonCreator
        private FileNameEvent() {
        }

        public FileNameEvent(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Event triggered when MP4 generation is complete.
     */
    public static class Mp4GeneratedEvent extends FileNameEvent {
        /**
         * Leaves fileName null; the one-argument constructor below sets it.
         */
        @JsonCreator
        private Mp4GeneratedEvent() {
        }

        public Mp4GeneratedEvent(String fileName) {
            super(fileName);
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onMp4Generated(this);
        }
    }

    /**
     * Event triggered when MP4 generation fails.
     */
    public static class Mp4GeneratedFailedEvent extends FileNameEvent {
        /**
         * reason is an int stored as given. cancelled is kept separately, so a cancelled run can
         * still carry any reason value.
         */
        private int reason;
        private boolean cancelled;

        @JsonCreator
        private Mp4GeneratedFailedEvent() {
        }

        public Mp4GeneratedFailedEvent(String fileName, int reason, boolean cancelled) {
            super(fileName);
            this.reason = reason;
            this.cancelled = cancelled;
        }

        public int getReason() {
            return reason;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onMp4GenerationFailed(this);
        }
    }

    /**
     * Declares getFilename abstract so subtypes choose where the name comes from.
     * FilenameStoredEvent keeps it in a field.
     */
    public abstract static class FilenameEvent extends BaseEvent {
        public abstract String getFilename();
    }

    public abstract static class FilenameStoredEvent extends FilenameEvent {
        private String filename;

        @JsonCreator
        private FilenameStoredEvent() {
        }

        /**
         * Stores the name as passed, null included.
         */
        public FilenameStoredEvent(String filename) {
            this.filename = filename;
        }

        @Override
        public String getFilename() {
            return filename;
        }
    }

    /**
     * Event triggered when the specific file is uploaded
     */
    public static class FileUploadedEvent extends FilenameStoredEvent {
        /**
         * Stored as an int, so it holds sizes up to Integer.MAX_VALUE.
         */
        private int fileSize;

        @JsonCreator
        private FileUploadedEvent() {
        }

        public FileUploadedEvent(String filename, int fileSize) {
            super(filename);
            this.fileSize = fileSize;
        }

        public int getFileSize() {
            return fileSize;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onFileUploaded(this);
        }
    }

    /**
     * Event triggered when specific file upload fails
     */
    public static class FileUploadFailedEvent extends FilenameStoredEvent {
        /**
         * code is the int passed in, stored unchecked.
         */
        private int code;

        @JsonCreator
        private FileUploadFailedEvent() {
        }

        public FileUploadFailedEvent(String filename, int code) {
            super(filename);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onFileUploadFailed(this);
        }
    }

    /**
     * Status report for one DVR request. Construction copies the request's values and adds a
     * separate dvrStatus. The -1 defaults on the first three fields remain only when the request
     * does not override them, or when the no-argument constructor is used.
     */
    public static class DVRRequestEvent extends BaseEvent {

        private int eventIndex = -1;
        private int timelapseCaptureInterval = -1;
        private double timelapseDisplayInterval = -1;
        private String notificationId;
        private String tripId;
        private long startTime;
        private long endTime;
        @LMConstants.Resolution private int resolutionId;
        private int metrics;
        private String mediaFileName;
        private int dvrStatus;
        private int quality;
        private boolean edvr;
        private boolean timeLapse;
        private String secondaryMediaFileName;
        private int primaryFileStatus;
        private int secondaryFileStatus;
        @LMConstants.Resolution private int secondaryFileResolutionId;
        private int secondaryFileQuality;

        @JsonCreator
        private DVRRequestEvent() {
        }

        /**
         * Reads from dvrRequest, so the request must be non-null. The request's fileName becomes
         * mediaFileName and its videoQuality becomes quality; the other copied fields keep their
         * names.
         */
        public DVRRequestEvent(DVRRequest dvrRequest, int dvrStatus) {
            this.notificationId = dvrRequest.notificationId;
            this.tripId = dvrRequest.tripId;
            this.startTime = dvrRequest.startTime;
            this.endTime = dvrRequest.endTime;
            this.resolutionId = dvrRequest.resolutionId;
            this.metrics = dvrRequest.metrics;
            this.mediaFileName = dvrRequest.fileName;
            this.dvrStatus = dvrStatus;
            this.quality = dvrRequest.videoQuality;
            // The request's eventIndex is compared with null, so it is a reference type. When
            // present, edvr becomes true and the index replaces -1; for example, 5 gives
            // isEdvrEnabled true and getEventIndex 5. When absent, edvr stays false and the index
            // stays -1.
            if (dvrRequest.eventIndex != null) {
                this.edvr = true;
                this.eventIndex = dvrRequest.eventIndex;
            }
            this.timeLapse = dvrRequest.isTimelapse;
            // These are copied without a check, so they overwrite the -1 initial values with
            // whatever the request holds.
            this.timelapseCaptureInterval = dvrRequest.timelapseCaptureInterval;
            this.timelapseDisplayInterval = dvrRequest.timelapseDisplayInterval;
            // Secondary data is copied only when DeviceUtils.isNullOrEmpty returns false for
            // secondaryFileName. Otherwise secondaryMediaFileName stays null and the secondary
            // status, resolution and quality stay 0. primaryFileStatus is inside this branch too,
            // so a request with only a primary file reports 0 for it.
            if (!DeviceUtils.isNullOrEmpty(dvrRequest.secondaryFileName)) {
                this.secondaryMediaFileName = dvrRequest.secondaryFileName;
                this.primaryFileStatus = dvrRequest.primaryFileStatus;
                this.secondaryFileStatus = dvrRequest.secondaryFileStatus;
                this.secondaryFileResolutionId = dvrRequest.secondaryFileResolutionId;
                this.secondaryFileQuality = dvrRequest.secondaryFileVideoQuality;
            }
        }

        public int getDVRStatus() {
            return dvrStatus;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Returns -1 both when the request had no event index and when that index was itself -1.
         * isEdvrEnabled tells the two apart.
         */
        public int getEventIndex() {
            return eventIndex;
        }

        @Nullable
        public String getMediaFileName() {
            return mediaFileName;
        }

        public int getMetrics() {
            return metrics;
        }

        @Nullable
        public String getNotificationId() {
            return notificationId;
        }

        public int getPrimaryFileStatus() {
            return primaryFileStatus;
        }

        public int getQuality() {
            return quality;
        }

        @LMConstants.Resolution
        public int getResolutionId() {
            return resolutionId;
        }

        public int getSecondaryFileQuality() {
            return secondaryFileQuality;
        }

        @LMConstants.Resolution
        public int getSecondaryFileResolutionId() {
            return secondaryFileResolutionId;
        }

        public int getSecondaryFileStatus() {
            return secondaryFileStatus;
        }

        @Nullable
        public String getSecondaryMediaFileName() {
            return secondaryMediaFileName;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getTimelapseCaptureInterval() {
            return timelapseCaptureInterval;
        }

        public double getTimelapseDisplayInterval() {
            return timelapseDisplayInterval;
        }

        @Nullable
        public String getTripId() {
            return tripId;
        }

        public boolean isEdvrEnabled() {
            return edvr;
        }

        public boolean isTimeLapseEnabled() {
            return timeLapse;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDVRRequestStatus(this);
        }
    }

    /**
     * The one-argument constructor keeps delayForNextAttempt at -1 and reasonForPostpone at an
     * empty, non-null string. The three-argument constructor overwrites both, and a null reason
     * passed there is stored as null.
     */
    public static class DataSyncEvent extends BaseEvent {
        private int syncState;
        private long delayForNextAttempt = -1;
        private String reasonForPostpone = "";

        @JsonCreator
        private DataSyncEvent() {
        }

        public DataSyncEvent(int syncState) {
            this.syncState = syncState;
        }

        public DataSyncEvent(int syncState, long delayForNextAttempt, String reasonForPostpone) {
            this.syncState = syncState;
            this.delayForNextAttempt = delayForNextAttempt;
            this.reasonForPostpone = reasonForPostpone;
        }

        public long getDelayForNextAttempt() {
            return delayForNextAttempt;
        }

        public String getReasonForPostpone() {
            return reasonForPostpone;
        }

        public int getSyncState() {
            return syncState;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onDataSyncState(this);
        }
    }

    /**
     * The fields are public and mutable as well as exposed through getters, so any holder can
     * replace data or timestamp. The JSONObject is stored by reference, and the constructor takes
     * data before timestamp.
     */
    public static class ReceivedDataFromCameraDeviceEvent extends BaseEvent {

        public long timestamp;
        public JSONObject data;

        public ReceivedDataFromCameraDeviceEvent(JSONObject data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public JSONObject getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDataReceivedFromCameraDevice(this);
        }
    }

    /**
     * Same shape as ReceivedDataFromCameraDeviceEvent, with public mutable fields and a JSONObject
     * held by reference.
     */
    public static class ReceivedDataFromClientEvent extends BaseEvent {

        public long timestamp;

        public JSONObject data;

        public ReceivedDataFromClientEvent(JSONObject data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }


        public JSONObject getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onDataReceivedFromClient(this);
        }
    }

    /**
     * All three APN values may be null and are stored by reference. A null list and an empty list
     * stay distinct, so listeners must check both cases.
     */
    public static class ReceivedAPNModifyDataFromCameraDeviceEvent extends BaseEvent {
        @Nullable
        public ArrayList<APNConfig> apnAddList;
        @Nullable
        public ArrayList<APNConfig> apnDelList;
        @Nullable
        public APNConfig preferredApn;
        public long timestamp;

        public ReceivedAPNModifyDataFromCameraDeviceEvent(@Nullable ArrayList<APNConfig> apnAddList, @Nullable ArrayList<APNConfig> apnDelList, @Nullable APNConfig preferredApn, long timestamp) {
            this.apnAddList = apnAddList;
            this.apnDelList = apnDelList;
            this.preferredApn = preferredApn;
            this.timestamp = timestamp;
        }

        @Nullable
        public ArrayList<APNConfig> getApnAddList() {
            return apnAddList;
        }

        @Nullable
        public ArrayList<APNConfig> getApnDelList() {
            return apnDelList;
        }

        @Nullable
        public APNConfig getPreferredApn() {
            return preferredApn;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onAPNModifyDataReceivedFromCameraDevice(this);
        }
    }

    /**
     * enable is public, so it can be read or changed directly as well as through isEnable.
     */
    public static class WifiStateChangeEvent extends BaseEvent {
        public boolean enable;

        public WifiStateChangeEvent(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onWifiStateChangeRequest(this);
        }
    }

    /**
     * requestToAllow is public and mutable, like the flag in WifiStateChangeEvent.
     */
    public static class WifiSuggestionEvent extends BaseEvent {
        public boolean requestToAllow;

        public WifiSuggestionEvent(boolean requestToAllow) {
            this.requestToAllow = requestToAllow;
        }

        public boolean isRequestToAllow() {
            return requestToAllow;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onWifiSuggestionRequest(this);
        }
    }

    public static class SmartCamNetworkInfoEvent extends BaseEvent {
        public boolean connectedToWifiAccessPoint;
        @Nullable
        public String connectedAccessPointSSID;

        public SmartCamNetworkInfoEvent(boolean connectedToWifiAccessPoint, @Nullable String connectedAccessPointSSID) {
            this.connectedToWifiAccessPoint = connectedToWifiAccessPoint;
            this.connectedAccessPointSSID = connectedAccessPointSSID;
        }

        /**
         * Builds a debug string with the SSID in single quotes. Connected true with SSID "CamNet"
         * gives SmartCamNetworkInfoEvent{connectedToWifiAccessPoint=true,
         * connectedAccessPointSSID='CamNet'}, and a null SSID prints as 'null'.
         */
        @Override
        public String toString() {
            return "SmartCamNetworkInfoEvent{connectedToWifiAccessPoint=" + connectedToWifiAccessPoint
                    + ", connectedAccessPointSSID='" + connectedAccessPointSSID + '\'' + '}';
        }

        @Nullable
        public String getConnectedAccessPointSSID() {
            return connectedAccessPointSSID;
        }

        public boolean isConnectedToWifiAccessPoint() {
            return connectedToWifiAccessPoint;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSmartCamNetworkInfoChanged(this);
        }
    }

    public static class DVRStorageSpace extends BaseEvent {
        private long externalSpaceUsedByDVR;
        private long internalSpaceUsedByDVR;
        private long internalSpaceAvailableForDVR;
        private long externalSpaceAvailableForDVR;

        /**
         * The parameter order is internal used, external used, internal available, external
         * available, which differs from the field order above and from StoppingDVREvent's
         * constructor. All four are long, so a swap compiles.
         */
        public DVRStorageSpace(long internalSpaceUsedByDVR, long externalSpaceUsedByDVR, long internalSpaceAvailableForDVR, long externalSpaceAvailableForDVR) {
            this.externalSpaceUsedByDVR = externalSpaceUsedByDVR;
            this.internalSpaceUsedByDVR = internalSpaceUsedByDVR;
            this.internalSpaceAvailableForDVR = internalSpaceAvailableForDVR;
            this.externalSpaceAvailableForDVR = externalSpaceAvailableForDVR;
        }

        public long getExternalSpaceAvailableForDVR() {
            return externalSpaceAvailableForDVR;
        }

        public long getExternalSpaceUsedByDVR() {
            return externalSpaceUsedByDVR;
        }

        public long getInternalSpaceAvailableForDVR() {
            return internalSpaceAvailableForDVR;
        }

        public long getInternalSpaceUsedByDVR() {
            return internalSpaceUsedByDVR;
        }

        /**
         * Empty body: dispatching this event reaches no listener method.
         */
        @Override
        public void notifyToUser(EventCallback callback) {
        }
    }

    public static class SmartCamConnectedEvent extends BaseEvent {

        private String id;
        private String smartCamVersion;
        private int volume;
        private int maxVolume;
        private boolean isSmartCamLTE;
        private boolean isUploadingDataDirectly;

        /**
         * The six arguments are stored as passed. volume and maxVolume are independent, and
         * nothing keeps volume within maxVolume.
         */
        public SmartCamConnectedEvent(String id, String smartCamVersion, int volume, int maxVolume, boolean isSmartCamLTE, boolean isUploadingDataDirectly) {
            this.id = id;
            this.smartCamVersion = smartCamVersion;
            this.volume = volume;
            this.maxVolume = maxVolume;
            this.isSmartCamLTE = isSmartCamLTE;
            this.isUploadingDataDirectly = isUploadingDataDirectly;
        }

        public String getId() {
            return id;
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        /**
         * Returns the smartCamVersion field under a shorter name.
         */
        public String getVersion() {
            return smartCamVersion;
        }

        public int getVolume() {
            return volume;
        }

        public boolean isSmartCamLTE() {
            return isSmartCamLTE;
        }

        public boolean isUploadingDataDirectly() {
            return isUploadingDataDirectly;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSmartCamConnected(this);
        }
    }

    public static class SmartCamConnectionLostEvent extends BaseEvent {
        /**
         * Has no data; the public constructor lets library code create it directly.
         */
        public SmartCamConnectionLostEvent() {
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onSmartCamConnectionLost(this);
        }
    }

    public static class SmartCamUnsupportedEvent extends BaseEvent {
        private final String deviceName;

        /**
         * Stores the device name as passed, null included. The field is final, so the value cannot
         * change after construction.
         */
        public SmartCamUnsupportedEvent(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onSmartCamUnsupported(this);
        }
    }

    public static class SmartCamConnectionClosedEvent extends BaseEvent {

        /**
         * Has no data, like SmartCamConnectionLostEvent.
         */
        public SmartCamConnectionClosedEvent() {
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onSmartCamConnectionClosed(this);
        }
    }

    public static class InstallingSmartCamEvent extends BaseEvent {

        /**
         * Has no data; only its type and listener method carry meaning.
         */
        public InstallingSmartCamEvent() {
        }

        @Override
        public void notifyToUser(@NonNull EventCallback callback) {
            callback.onInstallingSmartCam(this);
        }
    }

    public static class SmartCamAccountInfoEvent extends BaseEvent {

        @Nullable private String fleetId;
        @Nullable private String assetId;
        @Nullable private String driverId;
        @Nullable private String driverName;

        /**
         * All four values may be null and are stored as passed.
         */
        public SmartCamAccountInfoEvent(@Nullable String fleetId, @Nullable String assetId, @Nullable String driverId, @Nullable String driverName) {
            this.fleetId = fleetId;
            this.assetId = assetId;
            this.driverId = driverId;
            this.driverName = driverName;
        }

        /**
         * Equal when all four strings match by Objects.equals, where two nulls count as equal. The
         * negated OR is true only if no comparison differs. For example, two events with fleet
         * "F1" and the other three null are equal. The instanceof check lets a subclass instance
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SmartCamAccountInfoEvent)) return false;
            SmartCamAccountInfoEvent that = (SmartCamAccountInfoEvent) o;
            return !(!Objects.equals(getFleetId(), that.getFleetId()) ||
                    !Objects.equals(getAssetId(), that.getAssetId()) ||
                    !Objects.equals(getDriverId(), that.getDriverId()) ||
                    !Objects.equals(getDriverName(), that.getDriverName()));
        }

        @Nullable
        public String getAssetId() {
            return assetId;
        }

        @Nullable
        public String getDriverId() {
            return driverId;
        }

        @Nullable
        public String getDriverName() {
            return driverName;
        }

        @Nullable
        public String getFleetId() {
            return fleetId;
        }

        /**
         * Hashes the same four fields that equals compares, so equal events give equal hashes and
         * can serve as HashSet or HashMap keys.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getFleetId(), getAssetId(), getDriverId(), getDriverName());
        }

        @Override
        public void notifyToUser(@NonNull EventCallback dallaDexEventListener) {
            dallaDexEventListener.onSmartCamAccountInfoEvent(this);
        }
    }

    /**
     * Base for trip events tied to recorded media. File names arrive through setMediaFiles and
     * location values through the setters, never from Jackson.
     */
    public abstract static class FileTripEvent extends TripEvent {

        /**
         * Every file field is JsonIgnore, so Jackson never fills them. They stay null until
         * setMediaFiles runs.
         */
        @Nullable
        @JsonIgnore
        private String filename;

        @Nullable
        @JsonIgnore
        private String secondaryFilename;

        @Nullable
        @JsonIgnore
        private String fullFilepath;

        @Nullable
        @JsonIgnore
        private String fullSecondaryFilepath;

        /**
         * Created with the event and never reassigned, so getLocation never returns null and
         * always returns the same object the setters change. JsonIgnore keeps Jackson from reading
         * or writing it.
         */
        @JsonIgnore
        private LMLocation location = new LMLocation();

        private FileTripEvent() {
        }

        /**
         * Returns the text after the last "/". "trips/a/clip.mp4" gives "clip.mp4" and "/clip.mp4"
         * gives "clip.mp4". With no slash, the split has one part and the path comes back
         * unchanged. "dir/" also comes back unchanged, because split drops trailing empty strings.
         * A null path throws NullPointerException.
         */
        private static String getFinalFilename(String path) {
            String result = path;
            String[] split = path.split("/");
            if (split.length > 1) {
                result = split[split.length - 1];
            }
            return result;
        }

        /**
         * Takes the first array element as the primary file and the second as the secondary; any
         * further elements are ignored. An empty array changes nothing. Each used element must
         * have mediaFile.fileName, since get returns null for a missing field and the next call
         * then throws NullPointerException.
         */
        public void setMediaFiles(ArrayNode mediaFiles) {
            if (mediaFiles.size() > 0) {
                fullFilepath = mediaFiles.get(0).get("mediaFile").get("fileName").textValue();
                filename = getFinalFilename(fullFilepath);
            }
            // Secondary fields change only when a second element exists. A later call with a
            // one-element array therefore keeps the earlier secondary names.
            if (mediaFiles.size() > 1) {
                fullSecondaryFilepath = mediaFiles.get(1).get("mediaFile").get("fileName").textValue();
                secondaryFilename = getFinalFilename(fullSecondaryFilepath);
            }
        }

        public @Nullable String getFilename() {
            return filename;
        }

        public @Nullable String getFullFilepath() {
            return fullFilepath;
        }

        public @Nullable String getFullSecondaryFilepath() {
            return fullSecondaryFilepath;
        }

        /**
         * Returns the live location object, not a copy, so later setter calls show through a
         * reference taken earlier.
         */
        public LMLocation getLocation() {
            return location;
        }

        public @Nullable String getSecondaryFilename() {
            return secondaryFilename;
        }

        /**
         * Each setter changes one field of the shared location object. None checks the range of
         * its value.
         */
        public void setAccuracy(float accuracy) {
            this.location.accuracy = accuracy;
        }

        public void setAltitude(float altitude) {
            this.location.altitude = altitude;
        }

        public void setBearing(float bearing) {
            this.location.bearing = bearing;
        }

        public void setHasSpeed(boolean hasSpeed) {
            this.location.hasSpeed = hasSpeed;
        }

        public void setLatitude(float latitude) {
            this.location.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.location.longitude = longitude;
        }

        public void setSpeed(float speed) {
            this.location.speed = speed;
        }
    }

    /**
     * Sign data shared by the speed sign events. The getter names differ from the JSON keys:
     * getMaxAllowedSpeedLimit returns maxAllowedSpeedInMPH and getSpeedLimit returns
     * speedLimitReadByEngine, both unconverted.
     */
    public abstract static class SpeedSignEvent extends FileTripEvent {
        @JsonProperty
        private int maxAllowedSpeedInMPH;

        @JsonProperty
        private int speedLimitReadByEngine;

        @JsonProperty
        private boolean isSchoolZone;

        private SpeedSignEvent() {
        }

        public int getMaxAllowedSpeedLimit() {
            return maxAllowedSpeedInMPH;
        }

        public int getSpeedLimit() {
            return speedLimitReadByEngine;
        }

        public boolean isSchoolZone() {
            return isSchoolZone;
        }
    }

    /**
     * Severity is a float here, while SensorDetectionEvent and the distraction events use int
     * severities.
     */
    public abstract static class SeverityEvent extends FileTripEvent {
        @JsonProperty
        private float severity;

        private SeverityEvent() {
        }

        public float getSeverity() {
            return severity;
        }
    }

    public static class SmartCamLteConnectivityChangedEvent extends BaseEvent {
        private int state;
        private int signalStrength;
        private int downstreamBandwidthKbps;
        private int upstreamBandwidthKbps;

        /**
         * The arguments are stored as passed. All four are int, so the order state, signal
         * strength, downstream, upstream must be kept by the caller.
         */
        public SmartCamLteConnectivityChangedEvent(int state, int signalStrength, int downstreamBandwidthKbps, int upstreamBandwidthKbps) {
            this.state = state;
            this.signalStrength = signalStrength;
            this.downstreamBandwidthKbps = downstreamBandwidthKbps;
            this.upstreamBandwidthKbps = upstreamBandwidthKbps;
        }

        /**
         * Equal when all four ints match; the negated OR is true only if none differ. For example,
         * state 1, signal 3, 500 down and 100 up equals another event with the same four values.
         * The instanceof check lets subclass instances compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SmartCamLteConnectivityChangedEvent)) return false;
            SmartCamLteConnectivityChangedEvent that = (SmartCamLteConnectivityChangedEvent) o;
            return !(getState() != that.getState() ||
                    getSignalStrength() != that.getSignalStrength() ||
                    getDownstreamBandwidthKbps() != that.getDownstreamBandwidthKbps() ||
                    getUpstreamBandwidthKbps() != that.getUpstreamBandwidthKbps());
        }

        /**
         * Hashes the same four values that equals compares, so equal events hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getState(), getSignalStrength(), getDownstreamBandwidthKbps(), getUpstreamBandwidthKbps());
        }

        public int getDownstreamBandwidthKbps() {
            return downstreamBandwidthKbps;
        }

        public int getSignalStrength() {
            return signalStrength;
        }

        public int getState() {
            return state;
        }

        public int getUpstreamBandwidthKbps() {
            return upstreamBandwidthKbps;
        }

        @Override
        public void notifyToUser(@NonNull EventCallback dallaDexEventListener) {
            dallaDexEventListener.onSmartCamLteConnectivityChangedEvent(this);
        }
    }

    public static class SmartCamCurrentStatusChangedEvent extends BaseEvent {

        /**
         * ignitionOn and powerPlugged are public and mutable, while the other status fields are
         * private with getters only.
         */
        public boolean ignitionOn;
        public boolean powerPlugged;
        private boolean canRunTripNow;
        private boolean isShuttingDown;
        private int pendingTripsToTransfer;
        private int pendingFileToTransfer;
        private String runningTripId;

        private DeviceDetails deviceDetails;
        private String rideCamPlusPlan;
        private String driverIdSource;

        /**
         * driverIdSource comes before rideCamPlusPlan in the parameters but after it in the field
         * list. Both are Strings, so swapping them compiles. Every value is stored as passed,
         * nulls included.
         */
        public SmartCamCurrentStatusChangedEvent(boolean ignitionOn, boolean powerPlugged, boolean canRunTripNow, boolean isShuttingDown,
                                                 int pendingTripsToTransfer, int pendingFileToTransfer, String runningTripId,
                                                 DeviceDetails deviceDetails, String driverIdSource, String rideCamPlusPlan) {
            this.ignitionOn = ignitionOn;
            this.powerPlugged = powerPlugged;
            this.canRunTripNow = canRunTripNow;
            this.isShuttingDown = isShuttingDown;
            this.pendingTripsToTransfer = pendingTripsToTransfer;
            this.pendingFileToTransfer = pendingFileToTransfer;
            this.runningTripId = runningTripId;
            this.deviceDetails = deviceDetails;
            this.driverIdSource = driverIdSource;
            this.rideCamPlusPlan = rideCamPlusPlan;
        }

        /**
         * Uses getClass, so an instance of a subclass never equals one of this class, unlike the
         * instanceof checks in the other two events with equals. All ten fields are compared,
         * deviceDetails through its own equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SmartCamCurrentStatusChangedEvent that = (SmartCamCurrentStatusChangedEvent) o;
            return ignitionOn == that.ignitionOn &&
                    powerPlugged == that.powerPlugged &&
                    canRunTripNow == that.canRunTripNow &&
                    isShuttingDown == that.isShuttingDown &&
                    pendingTripsToTransfer == that.pendingTripsToTransfer &&
                    pendingFileToTransfer == that.pendingFileToTransfer &&
                    Objects.equals(runningTripId, that.runningTripId) &&
                    Objects.equals(driverIdSource, that.driverIdSource) &&
                    Objects.equals(deviceDetails, that.deviceDetails) &&
                    Objects.equals(rideCamPlusPlan, that.rideCamPlusPlan);
        }

        public boolean canRunTripNow() {
            return canRunTripNow;
        }

        /**
         * Hashes the same ten fields that equals compares, so equal events hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(ignitionOn, powerPlugged, canRunTripNow, isShuttingDown, pendingTripsToTransfer, pendingFileToTransfer, runningTripId, driverIdSource, deviceDetails, rideCamPlusPlan);
        }

        /**
         * Marked Nullable because the constructor stores deviceDetails without a check.
         */
        @Nullable
        public DeviceDetails getDeviceDetails() {
            return deviceDetails;
        }

        public String getDriverIdSource() {
            return driverIdSource;
        }

        public int getPendingFileToTransfer() {
            return pendingFileToTransfer;
        }

        public int getPendingTripsToTransfer() {
            return pendingTripsToTransfer;
        }

        @Nullable
        public String getRideCamPlusPlan() {
            return rideCamPlusPlan;
        }

        @Nullable
        public String getRunningTripId() {
            return runningTripId;
        }

        public boolean isIgnitionOn() {
            return ignitionOn;
        }

        public boolean isPowerPlugged() {
            return powerPlugged;
        }

        public boolean isShuttingDown() {
            return isShuttingDown;
        }

        @Override
        public void notifyToUser(EventCallback callback) {
            callback.onSmartCamCurrentStatusChanged(this);
        }

    }

}
