/*
 * Holds one position fix as plain public fields. It is filled either from another LMLocation or
 * from an Android Location, whose elapsed-realtime time is turned into wall-clock milliseconds
 * using two DeviceUtils base values. Instances can be reused: copyFrom overwrites them and reset
 * returns them to the state of a new object. toJson and toString export the values, equals and
 * hashCode compare the instance number, time and coordinates, and isGoodAccuracy screens fixes by
 * accuracy.
 */
package dalladex.lib;

import android.location.Location;

import androidx.annotation.Keep;
import androidx.room.Ignore;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class LMLocation implements Serializable {
    public double latitude;
    public double longitude;
    public float bearing = 0.0f;

    @Ignore
    public int instanceNum;
    public float speed = 0.0f;
    public double altitude;
    @Ignore
    public boolean isExternal = false;

    public float accuracy;
    public boolean hasSpeed;
    public long timestamp;
    /**
     * Set to 0 whenever the fix comes from an Android Location; written to JSON under the key
     * source.
     */
    @Ignore
    public int speedSource = 0;

    public LMLocation() {
    }

    /**
     * Copy constructor; a null argument leaves every field at its default.
     */
    public LMLocation(LMLocation that) {
        copyFrom(that);
    }

    public void copyFrom(LMLocation that) {
        if (that != null) {
            this.instanceNum = that.instanceNum;
            this.longitude = that.longitude;
            this.latitude = that.latitude;
            this.speed = that.speed;
            this.bearing = that.bearing;
            this.altitude = that.altitude;
            this.accuracy = that.accuracy;
            this.hasSpeed = that.hasSpeed;
            this.isExternal = that.isExternal;
            this.timestamp = that.timestamp;
            this.speedSource = that.speedSource;
        }
    }

    /**
     * Overwrites every field from the Android fix and marks it as not external; a null location
     * leaves this object unchanged. Example: 5,000,000,000 elapsed nanoseconds give 5000 ms, and
     * with elapsedBase 1000 and wallClockBase 100000 the timestamp becomes 104000.
     */
    public void copyFrom(Location location, int instance) {
        if (location != null) {
            this.longitude  = location.getLongitude();
            this.latitude = location.getLatitude();
            this.instanceNum = instance;
            this.speed = location.getSpeed();
            this.bearing = location.getBearing();
            this.altitude = location.getAltitude();
            this.accuracy = location.getAccuracy();
            this.hasSpeed = location.hasSpeed();
            // convert elapsed-realtime nanos to wall-clock millis
            this.timestamp = (location.getElapsedRealtimeNanos() / 1000000) - DeviceUtils.elapsedBase + DeviceUtils.wallClockBase;
            this.isExternal = false;
            this.speedSource = 0;
        }
    }

    @Ignore
    public float getSpeed() {
        // Returns -1 when the fix carries no speed, so callers can tell missing speed from zero.
        if ( !hasSpeed ) {
            return -1;
        }
        return this.speed;
    }

    /**
     * Restores the same values a new object gets from the no-arg constructor.
     */
    public void reset() {
        instanceNum = 0;
        longitude = 0.0;
        latitude = 0.0;
        speed = 0.0f;
        bearing = 0.0f;
        altitude = 0.0;
        isExternal = false;
        accuracy = 0.0f;
        hasSpeed = false;
        timestamp = 0L;
        speedSource = 0;
    }

    /**
     * Writes every field except instanceNum, with speedSource under the key source. JSONObject.put
     * throws JSONException for NaN or infinite doubles.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("longitude", longitude);
        object.put("latitude", latitude);
        object.put("speed", speed);
        object.put("bearing", bearing);
        object.put("altitude", altitude);
        object.put("isExternal", isExternal);
        object.put("accuracy", accuracy);
        object.put("hasSpeed", hasSpeed);
        object.put("timestamp", timestamp);
        object.put("source", speedSource);
        return object;
    }

    @Override
    public String toString() {
        return "LMLocation{" +
                "instanceNum=" + instanceNum +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", altitude=" + altitude +
                ", isExternal=" + isExternal +
                ", accuracy=" + accuracy +
                ", hasSpeed=" + hasSpeed +
                ", timestamp=" + timestamp +
                ", source=" + speedSource +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the instance number, timestamp and all three coordinates match exactly;
        // speed, bearing, accuracy and the flags are ignored.
        if (obj instanceof LMLocation) {
            LMLocation loc = (LMLocation) obj;
            return loc.instanceNum == this.instanceNum && loc.timestamp == this.timestamp && loc.longitude == this.longitude && loc.latitude == this.latitude && loc.altitude == this.altitude;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // adding 0.0 folds -0.0 into 0.0, matching the == comparison in equals
        long bits = Double.doubleToLongBits(longitude + 0.0) * 31 + Double.doubleToLongBits(latitude + 0.0);
        bits = bits * 31 + Double.doubleToLongBits(altitude + 0.0);
        // Mixes the instance number and timestamp, then folds in the coordinate bits, using only
        // fields that equals compares.
        int result = 31 * instanceNum + (int) (timestamp ^ (timestamp >>> 32));
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    @Ignore
    public int getSpeedSource() {
        return speedSource;
    }

    @Ignore
    public double getLatitude() {
        return latitude;
    }

    @Ignore
    public double getLongitude() {
        return longitude;
    }

    @Ignore
    public float getBearing() {
        return bearing;
    }

    @Ignore
    public double getAltitude() {
        return altitude;
    }

    @Ignore
    public float getAccuracy() {
        return accuracy;
    }

    @Ignore
    public boolean hasSpeed() {
        return hasSpeed;
    }

    /**
     * External fixes always pass. Others need accuracy above 0 and at most 50, so 50.0 passes
     * while 50.1 and 0.0 fail.
     */
    public boolean isGoodAccuracy() {
        return this.isExternal || ((this.accuracy > 0.0f) && (this.accuracy <= 50.0f));
    }


}
