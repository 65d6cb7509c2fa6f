/*
 * Message pair for handing a JSON object across. Request carries the object and a millisecond
 * timestamp on top of inherited trip header fields, and Response returns a timestamp with a
 * received flag. Both keep their no-argument constructors private, reachable by Jackson through
 * @JsonCreator.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.json.JSONObject;

@Keep
class DataTransfer {
    @Keep
    public static class Request extends TripHeaderWrapper {
        public JSONObject data;
        public long currentTimeMillis;

        @SuppressWarnings("never")
        @JsonCreator
        private Request() {
        }

        public Request(JSONObject data, long currentTimeMillis) {
            this.data = data;
            this.currentTimeMillis = currentTimeMillis;
        }
    }

    @Keep
    public static class Response {
        public long currentTimeMillis;
        public boolean received;

        @SuppressWarnings("never")
        @JsonCreator
        private Response() {
        }

        public Response(long currentTimeMillis, boolean received) {
            this.currentTimeMillis = currentTimeMillis;
            this.received = received;
        }
    }
}
