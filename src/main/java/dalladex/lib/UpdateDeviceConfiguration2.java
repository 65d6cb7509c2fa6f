/*
 * Defines a device settings request made only of nullable fields, including a list of
 * WIFIAccessPoint and a TripStartParametersBuilder, and a boolean response.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@Keep
class UpdateDeviceConfiguration2 {
    public UpdateDeviceConfiguration2() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        /**
         * Has no explicit constructor, so Jackson uses the implicit no-argument one; wrapper types
         * let null stand apart from false or zero.
         */
        @Nullable
        public EmptyJsonModel notificationLEDConfiguration;
        @Nullable
        public String irLEDConfig;
        @Nullable
        public Boolean enableDriverCamera;
        @Nullable
        public Integer volume;
        @Nullable
        public Boolean persistDriver;
        @Nullable
        public Boolean enableLongExposure;
        @Nullable
        public Integer expiryDays;
        @Nullable
        public Boolean lowTransferSpeeds;
        @Nullable
        public List<WIFIAccessPoint> accessPoints;

        @Nullable
        public Boolean disableTransferThroughCompanion;

        @Nullable
        public TripStartParametersBuilder autoTripStartParameters;
    }

    /**
     * Extends TripHeaderWrapper, as the request does.
     */
    @Keep
    public static class Response extends TripHeaderWrapper {
        public boolean value;

        public Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        public Response() {
        }
    }
}
