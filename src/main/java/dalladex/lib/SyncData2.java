/*
 * Messages for the newer sync call. Unlike SyncData, every request field except enabled is
 * nullable and there is no field-setting constructor, so fields are filled after the no-argument
 * creator. The response carries only a success flag.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@Keep
class SyncData2 {

    public SyncData2() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        public boolean enabled;

        @Nullable
        public String syncType;

        @Nullable
        public String fleetId;

        @Nullable
        public String driverId;

        // Synced events
        @Nullable
        public List<String> syncedEventList;

        @Nullable
        public List<ClientFile> clientFiles;

        @JsonCreator
        public Request() { }

        /**
         * Prints enabled, syncType, fleetId and driverId; the two lists are not printed.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SyncData2{");
            sb.append("enabled=").append(enabled);
            sb.append(", syncType=").append(syncType);
            sb.append(", fleetId=").append(fleetId);
            sb.append(", driverId=").append(driverId);
            sb.append('}');
            return sb.toString();
        }
    }

    @Keep
    public static class Response {

        public boolean success;

        @JsonCreator
        private Response() { }

        public Response(boolean success) {
            this.success = success;
        }
    }
}
