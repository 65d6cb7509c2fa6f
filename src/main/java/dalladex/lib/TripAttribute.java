/*
 * Defines one row of the trip_att table: a trip attribute keyed by trip id, name and count, so one
 * trip can hold several values under one name at different indexes. The value is always stored as
 * a string, and the type code is stored beside it. Jackson reads and writes the fields directly
 * and ignores getters and setters. It builds instances through the private no-argument
 * constructor. Both public constructors start a row as not uploaded and stamp it with the current
 * wall-clock time.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/** A named, typed attribute of a trip, stored in the trip_att table. */
@Keep
@Entity(tableName = "trip_att",
        primaryKeys = {"trip_id", "name", "count"})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TripAttribute {
    // Codes kept in the type column to record what kind of data value holds; nothing in this class
    // checks that value matches its code.
    public static final int TYPE_STRING = 0, TYPE_INT = 1, TYPE_DOUBLE = 2, TYPE_ARRAY = 3,
    TYPE_BOOLEAN = 4, TYPE_JSON = 5, TYPE_JSON_ARRAY = 6;

    @NonNull
    @ColumnInfo(name = "trip_id")
    public String tripId;


    @NonNull
    @ColumnInfo
    public String name;

    // Stored in the count column and part of the primary key, so rows with the same trip and name
    // stay distinct only while their index differs.
    @ColumnInfo(name = "count")
    public int index;

    @ColumnInfo
    public String value;

    @ColumnInfo
    public int type;

    // Set to false by both public constructors; nothing in this class sets it to true.
    public boolean uploaded;

    // Wall-clock milliseconds at construction; because equals compares it, two rows built with the
    // same data a millisecond apart are unequal.
    public long timestamp;


    // Only for Jackson, which then fills every field directly.
    @JsonCreator
    private TripAttribute() { }

    // Compares all seven fields, not only the primary key, so uploaded and timestamp affect
    // equality; value is nullable and goes through Objects.equals, while tripId and name are
    // compared directly as @NonNull.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripAttribute)) return false;
        TripAttribute that = (TripAttribute) o;
        return index == that.index &&
                type == that.type &&
                uploaded == that.uploaded &&
                timestamp == that.timestamp &&
                tripId.equals(that.tripId) &&
                name.equals(that.name) &&
                Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(tripId, name, index, value, type, uploaded, timestamp);
    }

    @Override
    public String toString() {
        return "TripAttribute{" +
                "tripId='" + tripId + '\'' +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", value='" + value + '\'' +
                ", type=" + type +
                ", uploaded=" + uploaded +
                ", timestamp=" + timestamp +
                '}';
    }

    // Hidden from Room by @Ignore; always stores the attribute at index 0.
    @Ignore
    public TripAttribute(@NonNull String tripId, @NonNull String name, String value, int type) {
        this.tripId = tripId;
        this.name = name;
        this.value = value;
        this.type = type;
        this.index = 0;
        this.uploaded = false;
        this.timestamp = DeviceUtils.getWallClockMillis();
    }

    // Same as the four-argument form but with an explicit index, so a second value under one trip
    // and name can use index 1, 2 and so on.
    public TripAttribute(@NonNull String tripId, @NonNull String name, int index, String value, int type) {
        this.tripId = tripId;
        this.name = name;
        this.value = value;
        this.type = type;
        this.index = index;
        this.uploaded = false;
        this.timestamp = DeviceUtils.getWallClockMillis();
    }
}
