/*
 * Maps one row of the Room table "client_files", keyed by file id, with the time its upload status
 * was recorded; Jackson also reads and writes the same class as JSON.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

/**
 * Datatype for database persistence of file transfer to the cloud.
 */
@Keep
@Entity(tableName = "client_files")
public class ClientFile {
    /**
     * The key is a boxed Long marked non-null and zero or positive, so validation rejects a
     * missing or negative id.
     */
    @NotNull
    @PrimaryKey
    @ColumnInfo(name = "file_id")
    @NonNull
    @PositiveOrZero
    public Long fileId;

    @NotNull
    @ColumnInfo(name = "upload_status_timestamp")
    @NonNull
    @PositiveOrZero
    public Long uploadStatusTimestamp;

    @Override
    public String toString() {
        return "ClientFile{" +
                "fileId=" + fileId +
                ", uploadStatusTimestamp=" + uploadStatusTimestamp +
                '}';
    }

    @JsonCreator
    public ClientFile() {}

    /**
     * Hidden from both Room and Jackson, so both build instances through the no-arg constructor
     * and set the fields directly; this one is for code and boxes the two primitives.
     */
    @Ignore
    @JsonIgnore
    public ClientFile(long fileId, long uploadStatusTimestamp) {
        this.fileId = fileId;
        this.uploadStatusTimestamp = uploadStatusTimestamp;
    }
}
