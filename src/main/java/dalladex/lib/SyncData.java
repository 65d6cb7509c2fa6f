/*
 * Deprecated messages for a sync call. The request identifies the fleet and driver and lists
 * synced event ids and client files. The response reports success and the counts of files and
 * events still pending.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Deprecated
@Keep
class SyncData {

    public SyncData() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {

        /**
         * fleetId and driverId must both hold non-whitespace text when validated.
         */
        @NotBlank
        @NotNull
        public String fleetId;
        @NotBlank
        @NotNull
        public String driverId;

        // Synced events
        @NotNull
        @Valid
        public List<String> syncedEventList;

        @NotNull
        @Valid
        public List<ClientFile> clientFiles;

        @JsonCreator
        private Request() { }

        public Request(String fleetId, String driverId, List<String> syncedEventList, List<ClientFile> clientFiles) {
            this.fleetId = fleetId;
            this.driverId = driverId;
            this.syncedEventList = syncedEventList;
            this.clientFiles = clientFiles;
        }

        /**
         * clientFiles are not included in the printed form.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request{");
            sb.append("fleetId='").append(fleetId).append('\'');
            sb.append(", driverId='").append(driverId).append('\'');
            sb.append(", syncedEventList=").append(syncedEventList);
            sb.append('}');
            return sb.toString();
        }
    }

    @Keep
    public static class Response {

        public boolean success;
        public int pendingFileCount; // current pending files count
        public int pendingEventCount; // current pending events count

        @JsonCreator
        private Response() { }

        /**
         * Both counts are stored as given, with no range checks.
         */
        public Response(boolean success, int pendingFileCount, int pendingEventCount) {
            this.success = success;
            this.pendingFileCount = pendingFileCount;
            this.pendingEventCount = pendingEventCount;
        }
    }
}
