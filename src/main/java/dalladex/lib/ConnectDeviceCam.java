package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Specifies the HTTP API for a CAM to connect to the server.
 */
@Keep
class ConnectDeviceCam {
    /**
     * Holds the camera's HTTP connect call. It is lighter than Connect, with no credentials, trip
     * id, status or volume.
     */
    public ConnectDeviceCam() {}

    /**
     * An object representing the JSON data structure for the remote method's return value.
     */
    @Keep
    public static class Response {
        /**
         * The constructor.
         */
        @JsonCreator
        private Response() {
        }

        /**
         * deviceName may be null. No field here has validation annotations, so any of them may be
         * absent after deserialization.
         */
        public Response(String id, int apiVersion, String wifiName, long currentTimeMillis, String sdkVersion, @Nullable String deviceName, String deviceOS) {
            this.id = id;
            this.apiVersion = apiVersion;
            this.wifiName = wifiName;
            this.currentTimeMillis = currentTimeMillis;
            this.sdkVersion = sdkVersion;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }

        public String id;

        public int apiVersion;

        public long currentTimeMillis;
        public String wifiName;

        /**
         * The SDK version installed on this device.
         */
        public String sdkVersion;

        /**
         * The name of this device.
         */
        @Nullable
        public String deviceName;

        /**
         * The name of the OS of this device.
         */
        public String deviceOS;
    }

    /**
     * The object that defines the arguments to connect to the device camera.
     */
    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * The constructor.
         */
        @SuppressWarnings("unused")
        @JsonCreator
        public Request() {
        }

        /**
         * apiVersion and currentTimeMillis are primitives, so a request deserialized without them
         * reads 0.
         */
        public Request(long currentTimeMillis, String timeZone, String sdkVersion, int apiVersion, @Nullable String deviceName, @Nullable String deviceOS) {
            this.currentTimeMillis = currentTimeMillis;
            this.timeZone = timeZone;
            this.sdkVersion = sdkVersion;
            this.apiVersion = apiVersion;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }

        /**
         * The number of mills since epoch - shared so another device can use it as a time source.
         */
        public long currentTimeMillis;

        /**
         * The timezone of the smart cam, i.e. that of the vehicle that houses the smart cam.
         */
        public String timeZone;
        /**
         * The sdk version
         */
        public String sdkVersion;

        /**
         * The API version supported on this platform.
         */
        public int apiVersion;

        /**
         * The name of this device.
         */
        @Nullable
        public String deviceName;

        /**
         * The name of the OS of this device.
         */
        @Nullable
        public String deviceOS;
    }
}
