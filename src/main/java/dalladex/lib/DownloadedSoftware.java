/*
 * Describes one row of the Room table downloaded_software, keyed by softwareId. A row stores the
 * local file path, version, device model, source link, approval state and two timestamps kept as
 * text.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "downloaded_software")
class DownloadedSoftware {

    @ColumnInfo(name = "created_at")
    public String createdAt;

    @ColumnInfo(name = "download_link")
    public String downloadLink;

    @ColumnInfo(name = "device_model")
    public String deviceModel;

    /**
     * The only column marked non-null, because it is the primary key; saving a second row with the
     * same id is a key conflict in Room.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "software_id")
    public String softwareId;

    @ColumnInfo(name = "file_path")
    public String filePath;

    @ColumnInfo(name = "semver")
    public String semver;

    /**
     * A primitive, so it defaults to false and cannot be null, unlike the text columns around it.
     */
    @ColumnInfo(name = "globally_approved")
    public boolean globallyApproved;

    @ColumnInfo(name = "approved_at")
    public String approvedAt;

    /**
     * The parameter names match the field names, which lets Room build rows through this
     * constructor, since it is the only one.
     */
    public DownloadedSoftware(String softwareId,
                              String filePath,
                              String semver,
                              String deviceModel,
                              String downloadLink,
                              String createdAt,
                              boolean globallyApproved,
                              String approvedAt) {
        this.softwareId = softwareId;
        this.filePath = filePath;
        this.semver = semver;
        this.deviceModel = deviceModel;
        this.downloadLink = downloadLink;
        this.createdAt = createdAt;
        this.globallyApproved = globallyApproved;
        this.approvedAt = approvedAt;
    }
}
