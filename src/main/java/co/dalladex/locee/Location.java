/*
 * Holds one immutable position fix. Equality compares all five values with == and the hash
 * combines the same five values. toString prints each value in a fixed name=value order, for
 * logging.
 */
package co.dalladex.locee;

import java.util.Objects;

/**
 * A position fix: latitude and longitude in degrees, speed, accuracy and the time it was taken.
 */
public class Location {
    private final double latitude;
    private final double longitude;
    private final double speed;
    private final double accuracy;
    private final double timestamp;

    /**
     * Stores the values exactly as given, with no range checks. Latitude and longitude outside
     * ±90/±180 are kept as they are, as is a negative speed.
     */
    public Location(double latitude, double longitude, double speed, double accuracy, double timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Location location = (Location) o;
        // Uses primitive == on each double, so 0.0 and -0.0 count as equal and a NaN field never
        // matches another object.
        return latitude == location.latitude && longitude == location.longitude && speed == location.speed
                && accuracy == location.accuracy && timestamp == location.timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude, speed, accuracy, timestamp);
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + " longitude=" + longitude + " speed=" + speed
                + " accuracy=" + accuracy + " timestamp=" + timestamp;
    }
}
