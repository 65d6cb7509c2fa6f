package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * The configuration to set up data transfer between the Smart Cam and its attached phone.
 */
@Keep
class ConfigureDataTransfer {
    /**
     * Holds the request and response pair that sets up data transfer.
     */
    public ConfigureDataTransfer() {}

    /**
     * The object that defines the arguments to set up data transfer.
     */
    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * Primary constructor used by Jackson.
         */
        @SuppressWarnings("unused")
        @JsonCreator
        private Request() {
        }

        /**
         * The arguments to set up data transfer.
         *
         * @param accessPoints         that can be used by the camera to connect for data transfer.
         * @param enableDataUploadViaWIFI true when desiring to send the data over Wi-Fi.
         */
        public Request(List<WIFIAccessPoint> accessPoints, boolean enableDataUploadViaWIFI) {
            // The list is stored as passed, so its order is the order in which access points are
            // tried.
            this.accessPoints = accessPoints;
            this.enableDataUploadViaWIFI = enableDataUploadViaWIFI;
        }

        /**
         * List of the access points the server might try to connect to in that sequence, i.e. the
         * first one which is reachable, is the network we transfer files over.
         */
        @JsonProperty(required = true)
        @NotNull
        public List<WIFIAccessPoint> accessPoints;

        /**
         * When true, data over Wi-Fi is allowed, when false, LTE data is used for data transfer.
         */
        public boolean enableDataUploadViaWIFI;
    }

    /**
     * An object representing the JSON data structure for the remote method's
     * return value.
     */
    @Keep
    public static class Response {

        /**
         * A return value.
         */
        public boolean value;

        /**
         * Jackson entry point; value stays false until it is set.
         */
        @JsonCreator
        public Response() {

        }

        /**
         * The constructor.
         *
         * @param value A return value.
         */
        public Response(boolean value) {
            this.value = value;
        }
    }

}
