/*
 * Stores a driver's chosen language as a Room row and as a JSON object. Fleet id and driver id
 * together form the primary key, so a table holds one language code per driver per fleet. Jackson
 * and Room both use the no-arg constructor and fill the public fields. Code that creates a value
 * itself uses the three-argument constructor, which also clears the deleted flag and stamps the
 * update time.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The keys name the column names from ColumnInfo, not the Java field names.
 */
@Keep
@Entity(primaryKeys = {"fleet_id", "driver_id"}, tableName = "driver_language_code")
public class DriverLanguageCode {

    @JsonProperty(required = true)
    @ColumnInfo(name = "fleet_id")
    @NonNull
    public String fleetId;

    @JsonProperty(required = true)
    @ColumnInfo(name = "driver_id")
    @NonNull
    public String driverId;

    @JsonProperty(required = true)
    @ColumnInfo(name = "language_code")
    @NonNull
    public String languageCode;

    // Not required in JSON, so a value read by Jackson without it stays false.
    @ColumnInfo(name = "deleted")
    public boolean deleted;

    // Stays 0 when Jackson builds the value and the JSON omits this field.
    @ColumnInfo(name = "driver_language_updated_timestamp")
    public long driverLanguageUpdatedTimestamp;


    @JsonCreator
    public DriverLanguageCode() {
    }

    @NonNull
    @Ignore
    public String getDriverId() {
        return this.driverId;
    }

    @NonNull
    @Ignore
    public String getFleetId() {
        return this.fleetId;
    }

    @NonNull
    @Ignore
    public String getLanguageCode() {
        return this.languageCode;
    }

    // Marked Ignore so that Room chooses the no-arg constructor.
    @Ignore
    public DriverLanguageCode(@NonNull String fleetId,
                              @NonNull String driverId,
                              @NonNull String languageCode) {
        this.fleetId = fleetId;
        this.languageCode = languageCode;
        this.driverId = driverId;
        this.deleted = false;
        // Uses wall-clock time, so the stamp shows when this object was made, not when it was
        // saved.
        this.driverLanguageUpdatedTimestamp = DeviceUtils.getWallClockMillis();
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the update timestamp under the label modified.
        return "DriverLanguageCode{"
                + "fleetId=" + fleetId
                + ", driverId=" + driverId
                + ", languageCode=" + languageCode
                + ", deleted=" + deleted
                + ", modified=" + driverLanguageUpdatedTimestamp
                + "}";
    }
}
