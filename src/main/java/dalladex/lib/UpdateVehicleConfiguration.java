/*
 * Carries two required integer settings and a moving flag for the vehicle in a request, with a
 * boolean response.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

@Keep
class UpdateVehicleConfiguration {
    public UpdateVehicleConfiguration() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * InInt lists the values 0 through 7 out of order; the message joins two string literals,
         * so it reads "signModule should one of Constants.Sign" verbatim.
         */
        @InInt(
                values = {3, 2, 4, 1, 0, 5, 6, 7},
                message = "signModule should one of "+"Constants.Sign")
        @NotNull
        @JsonProperty(required = true)
        public Integer signModule;

        /**
         * InInt lists only 0 and 1; the value is required in JSON and must be non-null.
         */
        @InInt(
                values = {0, 1},
                message = "metrics should one of "+"Constants.Metrics")
        @NotNull
        @JsonProperty(required = true)
        public Integer metrics;

        /**
         * Primitive, so it defaults to false when absent from JSON.
         */
        public boolean isVehicleMoving;

        @JsonCreator
        public Request() {
        }

        public Request(int signModule, int metrics, boolean isVehicleMoving){
            this.signModule = signModule;
            this.metrics = metrics;
            this.isVehicleMoving = isVehicleMoving;
        }
    }


    @Keep
    public static class Response {
        public boolean value;

        @JsonCreator
        public Response() {
        }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
