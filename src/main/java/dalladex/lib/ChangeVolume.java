package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * The API to change the volume level on the smart cam.
 */
@Keep
class ChangeVolume {
    public ChangeVolume() {}

    /**
     * The request object to change the volume.
     */
    @Keep
    public static class Request extends TripHeaderWrapper {
        @JsonCreator
        public Request() {
        }

        /**
         * Built this way the boxed field is never null. The no-argument constructor leaves it null
         * until Jackson fills it.
         */
        public Request(int volume) {
            this.volume = volume;
        }

        /**
         * The volume level to set.
         */
        @NotNull
        @Min(0)
        @Max(15)
        @JsonProperty(required = true)
        public Integer volume;
    }

    /**
     * An object representing the JSON data structure for the remote method's return value.
     */
    @Keep
    public static class Response {
        /**
         * The volume level.
         */
        public int volume;

        @JsonCreator
        public Response() {
        }

        /**
         * volume is a primitive here, so a response deserialized without the key reads 0.
         */
        public Response(int volume) {
            this.volume = volume;
        }
    }
}
