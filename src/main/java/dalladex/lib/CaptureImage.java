package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Asynchronous capture of the image from the camera.
 */
@Keep
class CaptureImage {
    /**
     * Holds the request and response pair for the asynchronous image capture call.
     */
    public CaptureImage() {}

    /**
     * The request for an asynchronous image capture.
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
         * The parameters of the image capture.
         */
        @NotNull
        @Valid
        @JsonProperty(required = true)
        public CaptureImageRequest captureImageRequest;
    }

    /**
     * An object representing the JSON data structure for the remote method's
     * return value.
     */
    @Keep
    public static class Response {

        /**
         * Echoes the request's requestId so the caller can pair this response with its
         * asynchronous call.
         */
        @NotNull
        @JsonProperty
        public Long requestId;

        /**
         * For Jackson only; code builds responses through the long constructor.
         */
        @SuppressWarnings("unused")
        private Response() {}

        public Response(long requestId) {
            this.requestId = requestId;
        }
    }
}
