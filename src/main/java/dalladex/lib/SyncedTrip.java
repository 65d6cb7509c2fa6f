/*
 * Room entity for the synced_trips table that pairs a trip id, the primary key, with an update
 * index, so each trip id has at most one row and one index.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "synced_trips")
public class SyncedTrip {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "trip_id")
    public String tripId;
    @ColumnInfo(name = "update_index")
    public int updateIndex;

    public SyncedTrip(@NonNull String tripId, int updateIndex) {
        this.tripId = tripId;
        this.updateIndex = updateIndex;
    }
}
