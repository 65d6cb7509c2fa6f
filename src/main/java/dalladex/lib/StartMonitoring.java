/*
 * Request and response shapes for starting trip monitoring, exchanged as JSON through Jackson. A
 * Request adds the trip start parameters and a speed-simulation flag to the inherited trip header.
 * A Response reports the trip request id, whether the trip cannot run now, and a message.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

@Keep
class StartMonitoring {

    public StartMonitoring() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        @NotNull
        @Valid
        public TripStartParameters parameters;

        public boolean simulateSpeed;

        /**
         * Private no-argument creator that lets Jackson build the object and fill the public
         * fields.
         */
        @JsonCreator
        private Request() { }

        public Request(TripStartParameters tripStartParameters, boolean simulateSpeed) {
            this.parameters = tripStartParameters;
            this.simulateSpeed = simulateSpeed;
        }
    }

    @Keep
    public static class Response {

        @Nullable
        public String tripRequestId;

        public boolean cannotRunTripNow;

        public String message;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Response{");
            sb.append("tripRequestId='").append(tripRequestId).append('\'');
            sb.append(", cannotRunTripNow=").append(cannotRunTripNow);
            sb.append('}');
            return sb.toString();
        }

        public Response(String tripRequestId, boolean cannotRunTripNow, String message) {
            this.tripRequestId = tripRequestId;
            this.cannotRunTripNow = cannotRunTripNow;
            this.message = message;
        }

        private Response() {

        }
    }
}
