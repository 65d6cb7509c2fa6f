/*
 * Room entity for the trip table, also mapped by Jackson straight from its fields. It holds one
 * trip's ids, driver, timing, distance, recording settings and first and last locations. Instances
 * come either from the no-argument constructor, which Room and Jackson use, or from TripBuilder,
 * whose build copies every builder value through the Trip(TripBuilder) constructor. Some getters
 * convert values: distance is scaled to miles and times are formatted, and equals and hashCode
 * work on those converted values. Camera type and plan, notification token, ignition id and index,
 * and division take no part in equality.
 */
package dalladex.lib;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * With field visibility ANY and every getter and setter kind set to NONE, Jackson reads and writes
 * the raw fields. JSON therefore carries tripDistance unscaled and tripStartTime as a number, not
 * the values the getters return.
 */
@Entity(tableName = "trip")
@Keep
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class Trip {
    /**
     * Collage mode ids. The DVR_ and TRIP_ sets share the same values: 0 side by side, 1 PIP, 2
     * separate.
     */
    public static final int DVR_COLLAGE_MODE_PIP = 1;
    public static final int DVR_COLLAGE_MODE_SEPARATE = 2;
    public static final int DVR_COLLAGE_MODE_SIDE_BY_SIDE = 0;
    /**
     * Frame rate ids are indexes, not rates: FRAME_RATE_30_FPS is 2, so storing 30 would match
     * none of these ids.
     */
    public static final int FRAME_RATE_10_FPS = 0;
    public static final int FRAME_RATE_15_FPS = 1;
    public static final int FRAME_RATE_30_FPS = 2;
    public static final int TRIP_COLLAGE_MODE_PIP = 1;
    public static final int TRIP_COLLAGE_MODE_SEPARATE = 2;
    public static final int TRIP_COLLAGE_MODE_SIDE_BY_SIDE = 0;

    /** The DVR frame rate ids. */
    @IntDef({FRAME_RATE_10_FPS, FRAME_RATE_15_FPS, FRAME_RATE_30_FPS})
    public @interface DVRFrameRate {
    }

    /** The DVR resolution ids, as in LMConstants. */
    @IntDef({LMConstants.RESOLUTION_320x180, LMConstants.RESOLUTION_640x360, LMConstants.RESOLUTION_1280x720,
            LMConstants.RESOLUTION_1920x1080})
    public @interface DVRResolution {
    }

    // main fields
    @PrimaryKey
    @ColumnInfo(name = "trip_id")
    @NonNull
    public String tripId;
    @NonNull
    @ColumnInfo(name="request_id")
    public String requestId;
    @ColumnInfo(name="update_index")
    public int updateIndex;
    @ColumnInfo(name = "device_id")
    public String deviceId;
    @ColumnInfo(name = "client_device_id")
    public String clientDeviceId;
    @ColumnInfo(name = "asset_id")
    public String assetId;
    @ColumnInfo(name = "fleet_id")
    public String fleetId;
    /**
     * Defaults to RIDECAM both here and in TripBuilder, so trips from either path get it unless it
     * is set. NonNull makes Room create the column as NOT NULL, so the value must stay non-null.
     */
    @NonNull
    @ColumnInfo(name = "camera_type")
    public String cameraType = "RIDECAM";
    @Nullable
    @ColumnInfo(name = "ridecam_plus_plan")
    public String ridecamPlusPlan;
    @ColumnInfo(name = "driver_id")
    public String driverId;
    @Nullable
    @ColumnInfo(name = "driver_name")
    public String driverName;
    /**
     * Stored unscaled; getTripDistance multiplies it by 0.6213 each time it is read.
     */
    @ColumnInfo(name = "trip_distance")
    public float tripDistance;
    @ColumnInfo(name = "trip_start_time")
    public long tripStartTime;
    /**
     * A boxed Long, so a trip without a stop time stores NULL. getTripStopTime then returns null,
     * and two such trips match on this field in equals.
     */
    @Nullable
    @ColumnInfo(name = "trip_stop_time")
    public Long tripStopTime;
    @ColumnInfo(name = "dvr")
    public boolean dvr;
    @ColumnInfo(name = "event_count")
    public int eventCount;
    @ColumnInfo(name = "edvr")
    public boolean edvr;
    @ColumnInfo(name = "time_lapse")
    public boolean timeLapse;
    /**
     * Without a ColumnInfo name, Room uses the field name, finished, as the column name.
     */
    public boolean finished;
    @ColumnInfo(name = "time_zone_offset")
    public int timeZoneOffset;

    @ColumnInfo(name = "source_count")
    public int sourceCount;
    @ColumnInfo(name = "collage_mode")
    public int collageMode;
    @ColumnInfo(name = "recorder_frame_rate")
    public int recorderFrameRate;
    @ColumnInfo(name = "recorder_frame_rate_secondary")
    public int recorderFrameRateSecondary;

    @NonNull
    @ColumnInfo(name = "version_name")
    public String versionName;
    /**
     * Stored in the version_id column, which matters when writing raw SQL against this table.
     */
    @ColumnInfo(name = "version_id")
    public int versionCode;
    @NonNull
    @ColumnInfo(name = "duty_type")
    public String dutyType;
    @NonNull
    @ColumnInfo(name = "packages")
    public String packages;
    @ColumnInfo(name = "metadata")
    public String metadata;
    @ColumnInfo(name = "did_start_trip_automatically")
    public boolean didStartTripAutomatically;

    /**
     * Both locations are embedded with prefixes, so every LMLocation column appears twice in the
     * trip table, once as a first_location_ column and once as a last_location_ column.
     */
    @NonNull
    @Embedded(prefix = "first_location_")
    public LMLocation firstLocation;
    @NonNull
    @Embedded(prefix = "last_location_")
    public LMLocation lastLocation;
    @ColumnInfo(name = "time_zone_id")
    public String timeZoneID;
    @Nullable
    @ColumnInfo(name = "notification_token")
    public String notificationToken;
    @Nullable
    @ColumnInfo(name = "ignition_id")
    public String ignitionId;
    @ColumnInfo(name = "ignition_trip_index")
    public int ignitionTripIndex;
    @ColumnInfo(name = "dvr_resolution_id_primary")
    public int dvrResolutionIdPrimary;
    @Nullable
    @ColumnInfo(name = "division")
    public String division;
    @ColumnInfo(name = "dvr_resolution_id_secondary")
    public int dvrResolutionIdSecondary;


    /**
     * Room uses this constructor because the builder constructor is marked Ignore; Jackson also
     * uses it and then sets the fields directly. Fields start at Java defaults, cameraType starts
     * at RIDECAM, and the NonNull strings and locations stay null until they are filled.
     */
    @JsonCreator
    public Trip() {};

    // getters
    @Ignore
    public float getTripDistance() {
        // Example: a stored 10.0 reads as 6.213. The factor is applied on every call, so writing
        // the result back into tripDistance would shrink it again on the next read.
        return tripDistance * 0.6213f; // convert to miles
    };

    @NonNull
    @Ignore
    public String getTripId() {return tripId;}

    @Ignore
    public String getFleetId() {return fleetId;}

    @Ignore
    public String getAssetId() {return assetId;}

    @Ignore
    public String getDriverId() {return driverId;}

    @Ignore
    public String getDriverName() {return driverName;}

    /**
     * Returns the start time formatted by DateUtils.formatFolderTimestamp, not the raw millis. equals
     * compares these strings, so two trips are equal only to the resolution of that format.
     */
    @Ignore
    public String getTripStartTime() {
        return DateUtils.formatFolderTimestamp(tripStartTime);
    }

    @Ignore
    public String getTripStopTime() {
        // A null stop time stays null instead of being formatted.
        return tripStopTime==null ? null : DateUtils.formatFolderTimestamp(tripStopTime);
    }

    @Ignore
    public boolean isDvr() {
        return dvr;
    }

    @Ignore
    public boolean isEDvr() {
        return edvr;
    }

    @Ignore
    public boolean isTimeLapse() {
        return timeLapse;
    }

    @Ignore
    public int getTimeZoneOffset() {return timeZoneOffset;}

    @Ignore
    public String getTimeZoneID() {return timeZoneID;}

    @Ignore
    public int getDvrResolutionIdPrimary() {return dvrResolutionIdPrimary;}

    @Ignore
    public int getDvrResolutionIdSecondary() {return dvrResolutionIdSecondary;}

    @Nullable
    @Ignore
    public String getHomeLocationId() {return division;}

    /**
     * Copies the builder values unchanged and does no checks. Set requestId, versionName,
     * dutyType, packages and both locations first, because equals dereferences them.
     */
    @Ignore
    public Trip(TripBuilder builder) {
        this.tripId = builder.tripId;
        this.requestId = builder.requestId;
        this.updateIndex = builder.updateIndex;
        this.deviceId = builder.deviceId;
        this.clientDeviceId = builder.clientDeviceId;
        this.assetId = builder.assetId;
        this.fleetId = builder.fleetId;
        this.cameraType = builder.cameraType;
        this.ridecamPlusPlan = builder.ridecamPlusPlan;
        this.driverId = builder.driverId;
        this.driverName = builder.driverName;
        this.tripDistance = builder.tripDistance;
        this.tripStartTime = builder.tripStartTime;
        this.tripStopTime = builder.tripStopTime;
        this.dvr = builder.dvr;
        this.eventCount = builder.eventCount;
        this.edvr = builder.edvr;
        this.timeLapse = builder.timeLapse;
        this.finished = builder.finished;
        this.timeZoneOffset = builder.timeZoneOffset;
        this.sourceCount = builder.sourceCount;
        this.collageMode = builder.collageMode;
        this.recorderFrameRate = builder.recorderFrameRate;
        this.recorderFrameRateSecondary = builder.recorderFrameRateSecondary;
        this.versionName = builder.versionName;
        this.versionCode = builder.versionCode;
        this.dutyType = builder.dutyType;
        this.packages = builder.packages;
        this.metadata = builder.metadata;
        this.didStartTripAutomatically = builder.didStartTripAutomatically;
        this.firstLocation = builder.firstLocation;
        this.lastLocation = builder.lastLocation;
        this.timeZoneID = builder.timeZoneId;
        this.notificationToken = builder.notificationToken;
        this.ignitionId = builder.ignitionId;
        this.ignitionTripIndex = builder.ignitionTripIndex;
        this.dvrResolutionIdPrimary = builder.dvrResolutionIdPrimary;
        this.division = builder.division;
        this.dvrResolutionIdSecondary = builder.dvrResolutionIdSecondary;
    }

    /**
     * Mutable holder of Trip values whose setters each return this for chaining. build can be
     * called repeatedly and makes a new Trip from the current values each time. Object values such
     * as the locations are passed by reference, so built trips share them with the builder and
     * with each other.
     */
    public static class TripBuilder {
        // main fields
        private String tripId;
        private String requestId;
        private int updateIndex;
        private String deviceId;
        private String clientDeviceId;
        private String assetId;
        private String fleetId;
        /**
         * Matches the Trip field default, so built trips keep RIDECAM unless setCameraType is
         * called.
         */
        private String cameraType = "RIDECAM";
        private String ridecamPlusPlan;
        private String driverId;
        private String driverName;
        private float tripDistance;
        private long tripStartTime;
        private Long tripStopTime;
        private boolean dvr;
        private int eventCount;
        private boolean edvr;
        private boolean timeLapse;
        private boolean finished;

        private int timeZoneOffset;

        private int sourceCount;
        private int collageMode;
        private int recorderFrameRate;
        private int recorderFrameRateSecondary;

        private String versionName;
        private int versionCode;
        private String dutyType;
        private String packages;
        private String metadata;
        private boolean didStartTripAutomatically;

        private LMLocation firstLocation;
        private LMLocation lastLocation;
        private String timeZoneId;
        private String notificationToken;
        private String ignitionId;
        private int ignitionTripIndex;
        /**
         * Both resolution ids start at 2; setDvrResolutionIdPrimary can change the primary one.
         */
        private int dvrResolutionIdPrimary = 2;
        private int dvrResolutionIdSecondary = 2;
        private String division;

        public TripBuilder() {}

        public TripBuilder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }
        public TripBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }
        public TripBuilder setUpdateIndex(int updateIndex) {
            this.updateIndex = updateIndex;
            return this;
        }
        public TripBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public TripBuilder setClientDeviceId(String clientDeviceId) {
            this.clientDeviceId = clientDeviceId;
            return this;
        }
        public TripBuilder setAssetId(String assetId) {
            this.assetId = assetId;
            return this;
        }
        public TripBuilder setFleetId(String fleetId) {
            this.fleetId = fleetId;
            return this;
        }
        public TripBuilder setCameraType(String cameraType) {
            this.cameraType = cameraType;
            return this;
        }
        public TripBuilder setRidecamPlusPlan(String ridecamPlusPlan) {
            this.ridecamPlusPlan = ridecamPlusPlan;
            return this;
        }
        public TripBuilder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }
        public TripBuilder setDriverName(String driverName) {
            this.driverName = driverName;
            return this;
        }
        public TripBuilder setTripDistance(float tripDistance) {
            this.tripDistance = tripDistance;
            return this;
        }
        public TripBuilder setTripStartTime(long tripStartTime) {
            this.tripStartTime = tripStartTime;
            return this;
        }
        public TripBuilder setTripStopTime(Long tripStopTime) {
            this.tripStopTime = tripStopTime;
            return this;
        }
        public TripBuilder setDvr(boolean dvr) {
            this.dvr = dvr;
            return this;
        }
        public TripBuilder setEventCount(int eventCount) {
            this.eventCount = eventCount;
            return this;
        }
        public TripBuilder setEdvr(boolean edvr) {
            this.edvr = edvr;
            return this;
        }
        public TripBuilder setTimeLapse(boolean timeLapse) {
            this.timeLapse = timeLapse;
            return this;
        }
        public TripBuilder setFinished(boolean finished) {
            this.finished = finished;
            return this;
        }
        public TripBuilder setTimeZoneOffset(int timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }
        public TripBuilder setSourceCount(int sourceCount) {
            this.sourceCount = sourceCount;
            return this;
        }
        public TripBuilder setCollageMode(int collageMode) {
            this.collageMode = collageMode;
            return this;
        }
        public TripBuilder setRecorderFrameRate(int recorderFrameRate) {
            this.recorderFrameRate = recorderFrameRate;
            return this;
        }
        public TripBuilder setRecorderFrameRateSecondary(int recorderFrameRateSecondary) {
            this.recorderFrameRateSecondary = recorderFrameRateSecondary;
            return this;
        }
        public TripBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
        public TripBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }
        public TripBuilder setDutyType(String dutyType) {
            this.dutyType = dutyType;
            return this;
        }
        public TripBuilder setPackages(String packages) {
            this.packages = packages;
            return this;
        }
        public TripBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }
        public TripBuilder setDidStartTripAutomatically(boolean didStartTripAutomatically) {
            this.didStartTripAutomatically = didStartTripAutomatically;
            return this;
        }
        public TripBuilder setFirstLocation(LMLocation firstLocation) {
            this.firstLocation = firstLocation;
            return this;
        }
        public TripBuilder setLastLocation(LMLocation lastLocation) {
            this.lastLocation = lastLocation;
            return this;
        }
        public TripBuilder setTimeZoneId(String timeZoneId) {
            this.timeZoneId = timeZoneId;
            return this;
        }
        public TripBuilder setNotificationToken(String notificationToken) {
            this.notificationToken = notificationToken;
            return this;
        }
        public TripBuilder setIgnitionId(String ignitionId) {
            this.ignitionId = ignitionId;
            return this;
        }
        public TripBuilder setIgnitionTripIndex(int ignitionTripIndex) {
            this.ignitionTripIndex = ignitionTripIndex;
            return this;
        }
        /**
         * The DVRResolution annotation lets lint flag ints outside the LMConstants resolution ids;
         * nothing is checked at runtime.
         */
        public TripBuilder setDvrResolutionIdPrimary(@DVRResolution int dvrResolutionIdPrimary) {
            this.dvrResolutionIdPrimary = dvrResolutionIdPrimary;
            return this;
        }
        public TripBuilder setDivision(@Nullable String division) {
            this.division = division;
            return this;
        }
        /**
         * Performs no validation. A trip built without setTripId has a null id, and its equals
         * then throws because equals calls equals on this trip's id.
         */
        public Trip build() {
            return new Trip(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses instanceof, so an instance of a Trip subclass can equal a plain Trip.
        if (!(obj instanceof Trip)) {
            return false;
        }

        Trip trip = (Trip) obj;

        // Start times are compared as formatted strings, and distances are compared in miles with
        // Float.compare, which treats NaN as equal to NaN. The string and location checks call
        // equals on this trip's fields. This trip's tripId, requestId, versionName, dutyType,
        // packages and both locations must therefore be non-null, while a null string on the other
        // trip simply gives false.
        return
                this.updateIndex == trip.updateIndex &&
                Float.compare(trip.getTripDistance(), this.getTripDistance()) == 0 &&
                Objects.equals(getTripStartTime(), trip.getTripStartTime()) &&
                this.isDvr() == trip.isDvr() &&
                this.eventCount == trip.eventCount &&
                this.edvr == trip.edvr &&
                this.isTimeLapse() ==  trip.isTimeLapse() &&
                this.finished == trip.finished &&
                this.getTimeZoneOffset() == trip.getTimeZoneOffset() &&
                this.versionCode == trip.versionCode &&
                this.sourceCount == trip.sourceCount &&
                this.collageMode == trip.collageMode &&
                this.recorderFrameRate == trip.recorderFrameRate &&
                this.recorderFrameRateSecondary == trip.recorderFrameRateSecondary &&
                this.didStartTripAutomatically == trip.didStartTripAutomatically &&
                this.dvrResolutionIdPrimary == trip.dvrResolutionIdPrimary &&
                this.dvrResolutionIdSecondary == trip.dvrResolutionIdSecondary &&
                this.getTripId().equals(trip.getTripId()) &&
                this.requestId.equals(trip.requestId) &&
                Objects.equals(this.deviceId, trip.deviceId) &&
                Objects.equals(this.clientDeviceId, trip.clientDeviceId) &&
                Objects.equals(this.getAssetId(), trip.getAssetId()) &&
                Objects.equals(this.getFleetId(), trip.getFleetId()) &&
                Objects.equals(this.getDriverId(), trip.getDriverId()) &&
                Objects.equals(this.getDriverName(), trip.getDriverName()) &&
                Objects.equals(this.getTripStopTime(), trip.getTripStopTime()) &&
                Objects.equals(this.getTimeZoneID(), trip.getTimeZoneID()) &&
                this.versionName.equals(trip.versionName) &&
                this.dutyType.equals(trip.dutyType) &&
                this.packages.equals(trip.packages) &&
                Objects.equals(this.metadata, trip.metadata) &&
                this.firstLocation.equals(trip.firstLocation) &&
                this.lastLocation.equals(trip.lastLocation);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, using the same converted getter values,
        // so equal trips always hash alike, and Objects.hash accepts the nullable fields. The
        // fields are public and mutable, so a trip changed while it is in a hash set, or used as a
        // map key, can no longer be found there.
        return Objects.hash(
                getTripId(),
                requestId,
                updateIndex,
                deviceId,
                clientDeviceId,
                getAssetId(),
                getFleetId(),
                getDriverId(),
                getDriverName(),
                getTripDistance(),
                getTripStartTime(),
                getTripStopTime(),
                isDvr(),
                eventCount,
                edvr,
                isTimeLapse(),
                finished,
                getTimeZoneOffset(),
                getTimeZoneID(),
                versionName,
                versionCode,
                sourceCount,
                collageMode,
                recorderFrameRate,
                dutyType,
                packages,
                metadata,
                didStartTripAutomatically,
                firstLocation,
                lastLocation,
                dvrResolutionIdPrimary,
                dvrResolutionIdSecondary,
                recorderFrameRateSecondary
                );
    }

    @Override
    @NonNull
    public String toString() {
        // Returns only the id, so logging a trip shows no other field; the result is null for a
        // trip that has not been given an id.
        return tripId;
    }
}
