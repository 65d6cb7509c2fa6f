/*
 * Groups the request and response messages for a camera disconnect, each carrying a millisecond
 * timestamp. The response also reports whether the disconnect happened.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class DisconnectDeviceCam {

    public DisconnectDeviceCam() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        public long currentTimeMillis;

        /**
         * The no-arg constructor is marked for Jackson, which then fills the public field.
         */
        @JsonCreator
        public Request() {
        }

        public Request(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
        }
    }

    @Keep
    public static class Response {

        public long  currentTimeMillis;
        public boolean disconnected;

        /**
         * Private, so outside code must build a response through the two-argument constructor.
         */
        @JsonCreator
        private Response() {
        }

        public Response(long currentTimeMillis, boolean disconnected) {
            this.currentTimeMillis = currentTimeMillis;
            this.disconnected = disconnected;
        }
    }
}
