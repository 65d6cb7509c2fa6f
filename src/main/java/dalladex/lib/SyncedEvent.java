/*
 * Room entity for the synced_events table. The event id is the text primary key, so each id can
 * appear in only one row.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "synced_events")
public class SyncedEvent {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "event_id")
    public String eventId;

    public SyncedEvent(@NonNull String eventId) {
        this.eventId = eventId;
    }

}
