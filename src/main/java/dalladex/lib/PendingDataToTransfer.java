/*
 * Request and response payloads for asking how much data is waiting to be transferred. The request
 * holds a flag that defaults to true, and the response returns an integer count.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class PendingDataToTransfer {

    @Keep
    public static class Request extends TripHeaderWrapper {
        public boolean value = true;

        @JsonCreator
        public Request () {

        }
    }

    @Keep
    public static class Response {
        public int count;

        private Response() {

        }

        public Response(int count) {
            this.count = count;
        }
    }
}
