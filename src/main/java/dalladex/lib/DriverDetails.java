/*
 * Carries a driver's id and optional name, deserialized by Jackson. Two instances are equal only
 * when both the id and the name match.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Keep
class DriverDetails {

    /**
     * Jackson requires this property in the input, and bean validation rejects null or
     * whitespace-only ids.
     */
    @NotNull
    @NotBlank
    @JsonProperty(required = true)
    public String driverId;

    @Nullable
    public String driverName;

    @JsonCreator
    public DriverDetails() {
    }

    /**
     * The name may be null, and Objects.equals in equals handles that case.
     */
    public DriverDetails(@NonNull String driverId, @Nullable String driverName) {
        this.driverId = driverId;
        this.driverName = driverName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // DriverDetails.
        if (object == null || getClass() != object.getClass()) return false;
        DriverDetails that = (DriverDetails) object;
        return Objects.equals(driverId, that.driverId) && Objects.equals(driverName, that.driverName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(driverId, driverName);
    }
}
