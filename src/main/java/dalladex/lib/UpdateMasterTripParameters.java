/*
 * Sends a TripStartParametersBuilder inside a request and returns a boolean in the response.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class UpdateMasterTripParameters {
    public UpdateMasterTripParameters() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        @Nullable
        public TripStartParametersBuilder builder;

        @JsonCreator
        public Request() {
        }
    }

    @Keep
    public static class Response {
        @JsonCreator
        public Response() {
        }

        public boolean value;

        public Response(boolean value) {
            this.value = value;
        }
    }
}
