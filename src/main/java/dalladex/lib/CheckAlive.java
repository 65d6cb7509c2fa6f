package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Check if the protocol server is running.
 */
@Keep
class CheckAlive {
    /**
     * Holds the request and response pair for the liveness check.
     */
    public CheckAlive() {}

    /**
     * The request object to check whether the protocol server is responding.
     */
    @Keep
    public static class Request extends TripHeaderWrapper {
        @JsonCreator
        public Request() {
        }

        /**
         * A placeholder boolean value.
         */
        public boolean value = true;
    }

    /**
     * An object representing the JSON data structure for the remote method's return value.
     */
    @Keep
    public static class Response {
        /**
         * True if the protocol server is running, false otherwise.
         */
        public boolean alive;

        /**
         * For Jackson only; code builds responses through the boolean constructor.
         */
        @SuppressWarnings("unused")
        private Response() {
        }

        public Response(boolean alive) {
            this.alive = alive;
        }
    }
}
