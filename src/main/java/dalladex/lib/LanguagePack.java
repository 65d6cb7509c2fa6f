/*
 * Room entity for table language_pack, with one row per language code tracking audio file
 * timestamps and download state.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "language_pack")
public class LanguagePack {

    @NonNull
    @ColumnInfo(name = "language_code")
    @PrimaryKey
    public String languageCode;

    @ColumnInfo(name = "audio_files_modified_timestamp")
    public long audioFilesModifiedTimestamp;

    @ColumnInfo(name = "audio_files_requested_timestamp")
    public long audioFilesRequestedTimestamp;

    @ColumnInfo(name = "audio_files_downloaded")
    public boolean audioFilesDownloaded;

    /**
     * A new pack starts with a modified timestamp of -1, a request time of the current wall clock,
     * and not downloaded.
     */
    public LanguagePack(@NonNull String languageCode) {
        this.languageCode = languageCode;
        audioFilesModifiedTimestamp = -1;
        audioFilesRequestedTimestamp = DeviceUtils.getWallClockMillis();
        audioFilesDownloaded = false;
    }

}
