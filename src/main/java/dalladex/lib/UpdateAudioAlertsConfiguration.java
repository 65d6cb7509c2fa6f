/*
 * Groups the request and response bodies for changing the smart camera audio alert setup; the
 * request wraps one SmartCameraAudioAlertConfiguration and the response carries a single boolean.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

@Keep
class UpdateAudioAlertsConfiguration {
    public UpdateAudioAlertsConfiguration() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        @JsonProperty(required = true)
        @NotNull
        @Valid
        public SmartCameraAudioAlertConfiguration audioAlertConfiguration;

        public Request(SmartCameraAudioAlertConfiguration audioAlertConfiguration){
            this.audioAlertConfiguration = audioAlertConfiguration;
        }

        /**
         * Used by Jackson, which then fills the public field.
         */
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
