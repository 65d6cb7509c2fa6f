/*
 * Room entity for the custom_audio_alert table. Each row links a file identifier and a language
 * code, both required, to an optional description, a cloud file name and a local file path.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "custom_audio_alert")
public class CustomAudioAlert {
    /**
     * Room assigns the id on insert because autoGenerate is set. The constructor leaves it at 0,
     * which Room treats as not yet set for an int key.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "file_id")
    @NonNull
    public String fileId;
    @ColumnInfo(name = "language_code")
    @NonNull
    public String languageCode;
    @ColumnInfo(name = "description")
    public String description;
    @ColumnInfo(name = "cloud_file_name")
    public String cloudFileName;
    @ColumnInfo(name = "local_file_path")
    public String localFilePath;

    public CustomAudioAlert(@NonNull String fileId, @NonNull String languageCode, String description, String cloudFileName, String localFilePath) {
        this.fileId = fileId;
        this.languageCode = languageCode;
        this.description = description;
        this.cloudFileName = cloudFileName;
        this.localFilePath = localFilePath;
    }
}
