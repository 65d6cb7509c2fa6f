/*
 * Groups the request and reply shapes for an asset configuration refresh. Request adds fleetId and
 * assetId to the fields it inherits from TripHeaderWrapper. Response reports whether the
 * configuration changed, together with an int error code.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class RefreshAssetConfig {

    @Keep
    public static class Request extends TripHeaderWrapper {
        public String fleetId;
        public String assetId;

        public Request(String fleetId, String assetId) {
            this.fleetId = fleetId;
            this.assetId = assetId;
        }

        /**
         * Jackson uses this private no-argument constructor and then fills the public fields. Code
         * builds a Request through the two-argument constructor.
         */
        @JsonCreator
        private Request() {}
    }

    @Keep
    public static class Response {
        public boolean isConfigUpdated;
        public int errorCode;

        public Response(boolean isConfigUpdated, int errorCode) {
            this.isConfigUpdated = isConfigUpdated;
            this.errorCode = errorCode;
        }

        @JsonCreator
        public Response() {}
    }
}
