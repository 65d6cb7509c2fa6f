/*
 * Carries one location sample (coordinates, bearing, speed, trip distance and two integer mode
 * fields) in a request, with a boolean response.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class UpdateGPS {
    public UpdateGPS() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * All fields are primitives, so any value missing from JSON stays at zero rather than
         * null.
         */
        public int dataMode;
        public double latitude;
        public double longitude;
        public double bearing;
        public float speed;
        public float tripDistanceInkm;
        public int speedSource;

        @JsonCreator
        public Request() {
        }

        /**
         * Copies each argument into the matching field with no range checks.
         */
        public Request(int dataMode,
                       double latitude,
                       double longitude,
                       double bearing,
                       float speed,
                       float tripDistanceInkm,
                       int speedSource) {
            this.dataMode = dataMode;
            this.latitude = latitude;
            this.longitude = longitude;
            this.bearing = bearing;
            this.speed = speed;
            this.tripDistanceInkm = tripDistanceInkm;
            this.speedSource = speedSource;
        }
    }

    /**
     * Holds a single boolean; Jackson builds it through the no-argument constructor.
     */
    @Keep
    public static class Response {
        public boolean value;

        @JsonCreator
        public Response() {
        }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
