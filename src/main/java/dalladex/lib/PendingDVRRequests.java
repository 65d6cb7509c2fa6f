/*
 * Request and response payloads for pending DVR requests. The request carries a list of DVRRequest
 * objects along with the trip header from TripHeaderWrapper, and the response carries one boolean.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@Keep
class PendingDVRRequests {

    @Keep
    public static class Request extends TripHeaderWrapper {
        public List<DVRRequest> dvrRequests;

        /**
         * Private no-argument constructor that Jackson uses to create the object before filling
         * its fields.
         */
        @JsonCreator
        private Request() {

        }

        public Request(List<DVRRequest> requests) {
            this.dvrRequests = requests;
        }
    }

    @Keep
    public static class Response {
        public boolean value;

        @JsonCreator
        private Response() {

        }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
