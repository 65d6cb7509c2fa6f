/*
 * A JSON-mapped override record that adds an id, a type string, a bearing to match and two
 * optional speed sign values to the location fields inherited from TilePoint. id() makes
 * overrideId the point's identity. equals, hashCode and toString combine the inherited state with
 * the new fields.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@Keep
class LoceeOverride extends TilePoint {
    @JsonProperty
    public long overrideId;
    @JsonProperty
    public String overrideType;
    @JsonProperty
    public double matchBearing;
    /**
     * Boxed so it can hold null, which stays distinct from a value of 0. equals compares it with
     * Objects.equals, so two nulls match.
     */
    @JsonProperty
    @Nullable
    public Integer expectedSpeedSignBoardValue;
    @JsonProperty
    @Nullable
    public Integer overrideSpeedSignBoardValue;

    /**
     * Returns overrideId as this point's id.
     */
    @Override
    public long id() {
        return overrideId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This requires the exact same class, so a subclass instance is never equal to a plain
        // LoceeOverride, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LoceeOverride override = (LoceeOverride) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return overrideId == override.overrideId &&
                Double.compare(override.matchBearing, matchBearing) == 0 &&
                Objects.equals(overrideType, override.overrideType) &&
                Objects.equals(expectedSpeedSignBoardValue, override.expectedSpeedSignBoardValue) &&
                Objects.equals(overrideSpeedSignBoardValue, override.overrideSpeedSignBoardValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the super hash, so equal objects keep
        // equal hashes.
        return Objects.hash(super.hashCode(), overrideId, overrideType, matchBearing, expectedSpeedSignBoardValue, overrideSpeedSignBoardValue);
    }

    @Override
    public String toString() {
        return "LoceeOverride{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", deleted=" + deleted +
                ", overrideId=" + overrideId +
                ", overrideType='" + overrideType + '\'' +
                ", matchBearing=" + matchBearing +
                ", expectedSpeedSignBoardValue=" + expectedSpeedSignBoardValue +
                ", overrideSpeedSignBoardValue=" + overrideSpeedSignBoardValue +
                '}';
    }
}
