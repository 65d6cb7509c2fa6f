package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;
import javax.validation.constraints.PositiveOrZero;

/**
 * The connect handshake. The request carries credentials, time, time zone and versions. The
 * response returns the camera's status, versions and volume range.
 */
@Keep
class Connect {
    public Connect() {}

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * The constructor.
         */
        public Request(String hawkId, String hawkKey, Integer regionId, long currentTimeMillis, String timeZone, String sdkVersion, String runningTripRequestId, int version, @Nullable String deviceName, @Nullable String deviceOS) {
            // The version argument fills apiVersion. bundledSmartCamVersion, hasVPNServer and
            // vpnServerPort are not set here and stay null. To pass validation, regionId must be 0
            // to 4, currentTimeMillis must not be negative, and bundledSmartCamVersion, when set,
            // must be positive.
            this.hawkId = hawkId;
            this.hawkKey = hawkKey;
            this.regionId = regionId;
            this.currentTimeMillis = currentTimeMillis;
            this.timeZone = timeZone;
            this.sdkVersion = sdkVersion;
            this.runningTripRequestId = runningTripRequestId;
            this.apiVersion = version;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }

        /**
         * The constructor.
         */
        @JsonCreator
        public Request() {

        }

        /**
         * The Hawk application id used for authentication.
         */
        @JsonProperty(required = true)
        public String hawkId;

        /**
         * The Hawk shared secret used for authentication.
         */
        @JsonProperty(required = true)
        public String hawkKey;

        /**
         * The region.
         */
        @JsonProperty(required = true)
        @InInt(values = {0, 1, 2, 3, 4}, message = "regionId should be on of LMConstants.Region")
        public Integer regionId;

        /**
         * The current time in milliseconds since epoch.
         */
        @NotNull
        @PositiveOrZero
        @JsonProperty(required = true)
        public Long currentTimeMillis;

        /**
         * The timezone of the smart cam, i.e. that of the vehicle that houses the smart cam.
         * Cannot be null.
         */
        @NotNull
        @JsonProperty(required = true)
        @NotBlank
        public String timeZone;

        /**
         * The SDK version of the app that's using this API.
         */
        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        public String sdkVersion;

        /**
         * We either supply the running tripID or null.
         */
        @Nullable
        public String runningTripRequestId;

        /**
         * The API version supported on this platform.
         */
        @NotNull
        @JsonProperty(required = true)
        public Integer apiVersion;
        /**
         * The name of this device.
         */
        @NotNull
        @NotBlank
        @JsonProperty(required = true)
        public String deviceName;
        /**
         * The name of the OS of this device.
         */
        @NotNull
        @NotBlank
        @JsonProperty(required = true)
        public String deviceOS;

        /**
         * The Bundled Smart Cam Driver Version
         */
        @Positive
        @Nullable
        public Integer bundledSmartCamVersion;


        /**
         * Optional; neither constructor fills these two, so they must be assigned directly.
         */
        @Nullable
        public Boolean hasVPNServer;

        @Nullable
        public Integer vpnServerPort;
    }
    /**
     * An object representing the JSON data structure for the remote method's return value.
     */
    @Keep
    public static class Response {
        /**
         * imei and shouldInstallTheBundledVersion are not parameters and stay null unless set
         * afterwards.
         */
        public Response(String tripId, String id, int apiVersion, String wifiName, long currentTimeMillis, String sdkVersion, String appVersion, CurrentStatus.Request currentStatus, int volume, int maxVolume, @Nullable String deviceName, String deviceOS, int watchdogInterval) {
            this.tripId = tripId;
            this.id = id;
            this.apiVersion = apiVersion;
            this.wifiName = wifiName;
            this.currentTimeMillis = currentTimeMillis;
            this.sdkVersion = sdkVersion;
            this.appVersion = appVersion;
            this.volume = volume;
            this.maxVolume = maxVolume;
            this.currentStatus = currentStatus;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
            this.watchdogInterval = watchdogInterval;
        }

        /**
         * Optional; no constructor fills it.
         */
        public String imei;

        /**
         * Serialized under the key "id".
         */
        @JsonProperty(value = "id", required = true)
        @NotNull
        public String id;

        @JsonProperty(required = true)
        public int apiVersion;

        /**
         * Not marked required; a response deserialized without it reads 0.
         */
        public long currentTimeMillis;
        @Nullable
        public String wifiName;

        /**
         * The current status of the camera.
         */
        @NotNull
        @JsonProperty(value = "currentStatus", required = true)
        public CurrentStatus.Request currentStatus;

        /**
         * The SDK version installed on this device.
         */
        @NotNull
        @JsonProperty(required = true)
        public String sdkVersion;

        /**
         * The app version installed on this device.
         */
        @NotNull
        @JsonProperty(required = true)
        public String appVersion;

        /**
         * Hardware volume that is currently set on the smart cam.
         */
        @JsonProperty(required = true)
        public int volume;

        /**
         * The maximum value of {@link #volume}.
         */
        @JsonProperty(required = true)
        public int maxVolume;

        /**
         * The tripId of the running trip.
         */
        @Nullable
        public String tripId;

        /**
         * Is the installed smart-cam driver version the same as the bundled driver version
         */
        @Nullable
        public Boolean shouldInstallTheBundledVersion;

        /**
         * The interval watch dog timer would check if protocol server is alive
         */
        @JsonProperty(required = true)
        public int watchdogInterval;

        /**
         * The name of this device.
         */
        @JsonProperty(required = true)
        @NotNull
        public String deviceName;

        /**
         * The name of the OS of this device.
         */
        @JsonProperty(required = true)
        @NotNull
        public String deviceOS;

        /**
         * The constructor.
         */
        @JsonCreator
        private Response() {}
    }
}
