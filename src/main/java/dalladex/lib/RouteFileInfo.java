/*
 * Maps one route_file_info row, keyed by trip_id and file_index, and Jackson can also build it
 * through the empty @JsonCreator constructor. timestamp and uploaded have no @ColumnInfo, so Room
 * stores them under their field names. equals and hashCode cover all six fields. An object held in
 * a hash set or map therefore stops matching once uploaded or timestamp changes, even though its
 * key is the same.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

@Keep
@Entity(primaryKeys = {"trip_id", "file_index"}, tableName = "route_file_info")
public class RouteFileInfo {
    @ColumnInfo(name = "trip_id")
    @NonNull
    public String tripId;
    @ColumnInfo(name = "name")
    @NonNull
    public String name;
    @ColumnInfo(name = "s3_file_name")
    public String s3FileName;
    @ColumnInfo(name = "file_index")
    public int index;
    public long timestamp;

    public boolean uploaded;

    // Room ignores this constructor. It leaves timestamp at 0 and uploaded false.
    @Ignore
    public RouteFileInfo(String tripId, String name, String s3FileName, int index) {
        this.tripId = tripId;
        this.name = name;
        this.index = index;
        this.s3FileName = s3FileName;
    }

    // Compares all six fields, not just the key. It throws NullPointerException if this object's
    // tripId or name is null.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RouteFileInfo)) return false;
        RouteFileInfo fileInfo = (RouteFileInfo) obj;
        return this.index == fileInfo.index &&
            this.timestamp == fileInfo.timestamp &&
            this.uploaded == fileInfo.uploaded &&
            this.tripId.equals(fileInfo.tripId) &&
            Objects.equals(this.s3FileName, fileInfo.s3FileName) &&
            this.name.equals(fileInfo.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects hash alike.
        // Objects.hash accepts a null s3FileName.
        return Objects.hash(tripId, name, s3FileName, index, timestamp, uploaded);
    }

    @JsonCreator
    public RouteFileInfo() {
    }
}
