/*
 * Holds one Wi-Fi access point as a Room row in wifi_access_points, keyed by SSID, and as a
 * Jackson JSON model. Equality and hashing use only SSID and password, so timestamp, netId and
 * deleted do not affect them.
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
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Entity(tableName = "wifi_access_points")
@Keep
public class WIFIAccessPoint {

    /**
     * Primary key, so the table holds at most one row per SSID; JSON must include it and
     * validation rejects blank values.
     */
    @PrimaryKey
    @NotBlank
    @NotNull
    @NonNull
    @ColumnInfo(name = "ssid")
    @JsonProperty(required = true)
    public String SSID;

    @ColumnInfo(name = "deleted")
    public boolean deleted;

    public String password;

    @JsonIgnore
    public long timestamp;

    /**
     * -1 is the initial value; being JSON-ignored, a deserialized object keeps -1 and timestamp
     * keeps 0.
     */
    @JsonIgnore
    @ColumnInfo(name = "net_id")
    public int netId = -1;

    @JsonCreator
    public WIFIAccessPoint() {}

    @Ignore
    public WIFIAccessPoint(@NonNull String ssid, String password, long timestamp) {
        super();
        this.SSID = ssid;
        this.password = password;
        this.timestamp = timestamp;
        this.deleted = false;
    }

    @Ignore
    public String getPassword() {
        return password;
    }

    @Ignore
    @NonNull
    public String getSSID() {
        return this.SSID;
    }

    @Ignore
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WIFIAccessPoint)) return false;
        WIFIAccessPoint that = (WIFIAccessPoint) o;
        // Objects.equals lets a null password match another null password.
        return this.getSSID().equals(that.getSSID()) && Objects.equals(this.getPassword(), that.getPassword());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getSSID(), this.getPassword());
    }

    @NonNull
    @Override
    public String toString() {
        return "SSID - \"" + SSID + "\"";
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
