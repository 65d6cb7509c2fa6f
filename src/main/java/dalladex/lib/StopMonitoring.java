/*
 * Messages for stopping monitoring. The request names the trip request to stop, and the response
 * returns a trip id that may be null.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Keep
class StopMonitoring {

    public StopMonitoring() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        /**
         * Must be present and contain non-whitespace text when the request is validated.
         */
        @NotNull
        @NotBlank
        @JsonProperty(required = true)
        public String tripRequestId;

        /**
         * Private no-argument constructor for Jackson to build the request from JSON.
         */
        private Request () { }

        public Request(String tripRequestId) {
            this.tripRequestId = tripRequestId;
        }
    }

    @Keep
    public static class Response {
        @Nullable
        public String tripId;

        private Response() { }

        public Response(@Nullable String tripId) {
            this.tripId = tripId;
        }
    }
}
