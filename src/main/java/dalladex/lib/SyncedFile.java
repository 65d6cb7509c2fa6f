/*
 * Room entity for the synced_files table whose only column, filename, is the primary key, so each
 * filename can appear in at most one row.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "synced_files")
public class SyncedFile {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name="filename")
    public String filename;

    public SyncedFile(@NonNull String filename) {
        this.filename = filename;
    }

}
