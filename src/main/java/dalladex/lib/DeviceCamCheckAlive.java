/*
 * Liveness probe message. Request carries a value preset to true beyond its inherited trip header
 * fields, and Response reports a single alive flag.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class DeviceCamCheckAlive {
    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * Starts as true, so a request built with the no-argument constructor sends true unless a
         * caller changes the public field.
         */
        @SuppressWarnings("never")
        public boolean value = true;

        @SuppressWarnings("never")
        @JsonCreator
        public Request() {
        }
    }

    @Keep
    public static class Response {
        public boolean alive;

        @SuppressWarnings("never")
        private Response() {
        }

        public Response(boolean alive) {
            this.alive = alive;
        }
    }
}
