/*
 * Message pair for the transfer-data command handled by DeviceCamServer.deviceCamTransferData.
 * Request carries a millisecond timestamp and a JSON object on top of inherited trip header
 * fields. Response returns a server timestamp with a received flag taken from the adapter's
 * result.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.json.JSONObject;

@Keep
class DeviceCamTransferData {
    @Keep
    public static class Request extends TripHeaderWrapper {
        public long currentTimeMillis;
        public JSONObject jsonObject;

        @SuppressWarnings("never")
        @JsonCreator
        public Request() {

        }

        public Request(long currentTimeMillis, JSONObject jsonObject) {
            this.currentTimeMillis = currentTimeMillis;
            this.jsonObject = jsonObject;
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
