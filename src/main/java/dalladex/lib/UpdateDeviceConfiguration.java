/*
 * Defines the request and response bodies for one combined device settings update. The request
 * bundles optional sub-requests from SwitchIRLED, ChangeVolume, UpdateVehicleConfiguration,
 * ConfigureDataTransfer and UpdateAudioAlertsConfiguration, plus fleet and driver details and
 * three scalar options, and each of its fields is marked nullable; the response returns one
 * boolean.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import javax.validation.Valid;
import javax.validation.constraints.PositiveOrZero;

@Keep
class UpdateDeviceConfiguration {
    public UpdateDeviceConfiguration() {
    }

    @Keep
    public static class Response {
        public boolean value;

        public Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        public Response() {
        }
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        @Valid
        @Nullable
        public FleetDetails fleetDetails;

        @Valid
        @Nullable
        public DriverDetails driverDetails;

        @Valid
        @Nullable
        public SwitchIRLED.Request irLEDConfig;

        @Valid
        @Nullable
        public ChangeVolume.Request volumeConfig;

        @Valid
        @Nullable
        public UpdateVehicleConfiguration.Request vehicleConfig;

        @Valid
        @Nullable
        public ConfigureDataTransfer.Request configureDataTransfer;

        @Valid
        @Nullable
        public UpdateAudioAlertsConfiguration.Request audioAlertsConfiguration;

        @Nullable
        public Boolean enableLongExposure;

        @Nullable
        public Boolean disableAllMediaInscriptions;

        /**
         * Null is accepted; when set it must be zero or greater.
         */
        @Nullable
        @PositiveOrZero
        public Integer expiryDays;

        /**
         * Takes primitive boolean and int, so the three scalar fields are always boxed non-null
         * here, whereas Jackson-built requests leave them null when absent; for example expiryDays
         * 0 becomes Integer 0, not null.
         */
        public Request(@Nullable FleetDetails fleetDetails,
                       @Nullable DriverDetails driverDetails,
                       SwitchIRLED.Request irLEDConfig,
                       ChangeVolume.Request volumeConfig,
                       UpdateVehicleConfiguration.Request vehicleConfig,
                       @Nullable ConfigureDataTransfer.Request configureDataTransfer,
                       boolean enableLongExposure,
                       boolean disableAllMediaInscriptions,
                       @Nullable UpdateAudioAlertsConfiguration.Request audioAlertsConfiguration,
                       int expiryDays){
            this.fleetDetails = fleetDetails;
            this.driverDetails = driverDetails;
            this.irLEDConfig = irLEDConfig;
            this.volumeConfig = volumeConfig;
            this.vehicleConfig = vehicleConfig;
            this.configureDataTransfer = configureDataTransfer;
            this.audioAlertsConfiguration = audioAlertsConfiguration;
            this.enableLongExposure = enableLongExposure;
            this.disableAllMediaInscriptions = disableAllMediaInscriptions;
            this.expiryDays = expiryDays;
        }
        /**
         * Used by Jackson; unset fields stay null.
         */
        @JsonCreator
        public Request() {
        }
    }
}
