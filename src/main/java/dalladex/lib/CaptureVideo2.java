package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Asynchronous capture of video from the camera.
 */
@Keep
class CaptureVideo2 {
    /**
     * Holds the request and response pair for the asynchronous video capture call, mirroring
     * CaptureImage.
     */
    public CaptureVideo2() {}

    /**
     * The request for an asynchronous video capture.
     */
    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * The request id will help match calls across asynchronous calls.
         */
        @NotNull
        @JsonProperty(required = true)
        public Long requestId;

        /**
         * The parameters of the video capture.
         */
        @NotNull
        @Valid
        public CaptureEventVideoRequest captureEventVideoRequest;
    }

    /**
     * An object representing the JSON data structure for the remote method's
     * return value.
     */
    @Keep
    public static class Response {

        /**
         * Echoes the request's requestId so the response can be paired with its asynchronous call.
         */
        @NotNull
        @JsonProperty(required = true)
        public Long requestId;

        /**
         * For Jackson only; code uses the long constructor.
         */
        @SuppressWarnings("unused")
        private Response() {}

        public Response(long requestId) {
            this.requestId = requestId;
        }
    }
}
