/*
 * Carries an optional driver name and id in a request and returns a boolean in the response.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class UpdateDriver {
    public UpdateDriver() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * Both fields are nullable and have no validation constraints, so either may be absent.
         */
        @Nullable
        public String driverName;

        @Nullable
        public String driverId;

        @JsonCreator
        public Request() {
        }
    }

    @Keep
    public static class Response {
        public boolean value;

        @JsonCreator
        public Response(){}

        public Response(boolean value) {
            this.value = value;
        }
    }
}
