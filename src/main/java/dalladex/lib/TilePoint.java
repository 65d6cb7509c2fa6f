/*
 * Abstract base for points that Jackson serializes: a position, bearing, speed, accuracy and a
 * deleted flag. Subclasses supply id(), which Jackson skips but equals compares.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@Keep
abstract class TilePoint
{
    @JsonProperty
    public double latitude;
    @JsonProperty
    public double longitude;
    @JsonProperty
    public double bearing;
    @JsonProperty
    public double speed;
    @JsonProperty
    public double accuracy;
    @JsonProperty
    public boolean deleted;

    public TilePoint() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TilePoint point = (TilePoint) obj;
        // Two points are equal only when they are the same concrete class with the same id() and
        // the same fields. Double.compare treats NaN as equal to NaN and 0.0 as different from
        // -0.0.
        return
                id() == point.id() &&
                Double.compare(point.latitude, latitude) == 0 &&
                Double.compare(point.longitude, longitude) == 0 &&
                Double.compare(point.bearing, bearing) == 0 &&
                Double.compare(point.speed, speed) == 0 &&
                Double.compare(point.accuracy, accuracy) == 0 &&
                deleted == point.deleted;
    }

    @Override
    public int hashCode() {
        // id() is left out of the hash. This is still consistent with equals, because equal points
        // have equal fields, but points that differ only by id share a hash.
        return Objects.hash(latitude, longitude, bearing, speed, accuracy, deleted);
    }

    @JsonIgnore
    public abstract long id();
}
