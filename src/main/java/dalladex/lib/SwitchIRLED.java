/*
 * Messages for switching the IR LED. The request carries a configuration string, and the response
 * carries a single boolean result.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Keep
class SwitchIRLED {

    public SwitchIRLED() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * Required in the JSON and must be non-blank when validated. It is tagged with the same
         * LMConstants.SMARTCAM_IRLEDConfig annotation as the constructor parameter.
         */
        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        @LMConstants.SMARTCAM_IRLEDConfig
        public String config;

        @JsonCreator
        public Request() {}

        public Request(@LMConstants.SMARTCAM_IRLEDConfig String config) {
            this.config = config;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request{");
            sb.append("config='").append(config).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    @Keep
    public static class Response {
        public boolean value;

        /**
         * Public no-argument creator, so value stays false until it is set.
         */
        @JsonCreator
        public Response() { }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
