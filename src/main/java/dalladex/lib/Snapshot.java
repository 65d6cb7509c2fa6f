/*
 * Room entity for one row of the snapshots table, recording either a GPS fix or an event. Each row
 * holds the location, time, optional trip and distance, ignition state and a sequence id. The
 * location object is flattened into columns whose names begin with location_.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Keep
@Entity(tableName = "snapshots")
public class Snapshot {

    /**
     * Lint-time check that limits type to TYPE_GPS or TYPE_EVENT. With class retention it is not
     * visible at runtime.
     */
    @Keep
    @StringDef({TYPE_GPS, TYPE_EVENT})
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
    public @interface Type {  }

    public static final String TYPE_GPS = "gps";
    public static final String TYPE_EVENT = "event";

    /**
     * Room treats 0 as unset and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @NonNull
    @Type
    @ColumnInfo(name = "type")
    public String type;

    @Nullable
    @ColumnInfo(name = "trip_id")
    public String tripId;

    @NonNull
    @Embedded(prefix = "location_")
    public LMLocation location;

    @Nullable
    @ColumnInfo(name = "event_type")
    public String eventType;

    @ColumnInfo(name = "timestamp")
    public long timestamp;

    @Nullable
    @ColumnInfo(name = "distance")
    public Float distance;

    @ColumnInfo(name = "ignition_status")
    public boolean ignitionStatus;

    @NonNull
    @ColumnInfo(name = "sequence_id")
    public String sequenceId;
}
