/*
 * Status snapshot message. Request reports ignition, power, trip and upload state plus optional
 * provisioning, SIM, fleet and driver details, on top of inherited trip header fields. Response
 * returns one boolean. Jackson builds each message through its @JsonCreator no-argument
 * constructor. The eight-argument constructor sets only the core trip fields, so callers assign
 * the rest directly.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;
import java.util.Objects;

@Keep
class CurrentStatus {
    @Keep
    public static class Request extends TripHeaderWrapper {

        public boolean ignitionOn;
        public boolean powerPlugged;
        public boolean canRunTrip;
        public boolean isShuttingDown;
        public int pendingTrips;
        public int pendingFiles;
        @Nullable
        public String runningTripId;
        public boolean isSmartCamLTE;
        public boolean isDirectUploadEnabled;
        @Nullable
        public String runningTripRequestId;
        public String driverIdSource;
        @Nullable
        public String ridecamPlusPlan;
        @Nullable
        public List<String> activePackages;
        public int pendingDVRRequests;
        @Nullable
        public DeviceDetails provisionedDeviceDetails;
        @Nullable
        public SimState simState;
        @Nullable
        public FleetDetails fleetDetails;
        @Nullable
        public DriverDetails driverDetails;

        @SuppressWarnings("never")
        @JsonCreator
        public Request() {
        }

        /**
         * Sets only the core trip state: isSmartCamLTE, isDirectUploadEnabled, driverIdSource,
         * ridecamPlusPlan, activePackages, pendingDVRRequests and the four detail objects keep
         * their defaults (false, 0 or null) until assigned. The shuttingDown parameter lands in
         * isShuttingDown.
         */
        public Request(boolean ignitionOn, boolean powerPlugged, boolean canRunTrip, boolean shuttingDown, int pendingTrips, int pendingFiles, String runningTripId, @Nullable String runningTripRequestId) {
            this.ignitionOn = ignitionOn;
            this.powerPlugged = powerPlugged;
            this.canRunTrip = canRunTrip;
            this.isShuttingDown = shuttingDown;
            this.pendingTrips = pendingTrips;
            this.pendingFiles = pendingFiles;
            this.runningTripId = runningTripId;
            this.runningTripRequestId = runningTripRequestId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means a subclass instance never equals a plain Request,
            // unlike the instanceof check in ConnectedAccessPoint.Request.
            if (o == null || getClass() != o.getClass()) return false;
            Request request = (Request) o;
            // driverIdSource, ridecamPlusPlan, activePackages and pendingDVRRequests are left out,
            // so two requests that differ only there compare equal. Nested details use their own
            // equals; DeviceDetails, for example, compares all seven of its fields.
            return pendingTrips == request.pendingTrips &&
                    pendingFiles == request.pendingFiles &&
                    ignitionOn == request.ignitionOn &&
                    powerPlugged == request.powerPlugged &&
                    canRunTrip == request.canRunTrip &&
                    isShuttingDown == request.isShuttingDown &&
                    isSmartCamLTE == request.isSmartCamLTE &&
                    isDirectUploadEnabled == request.isDirectUploadEnabled &&
                    Objects.equals(runningTripId, request.runningTripId) &&
                    Objects.equals(runningTripRequestId, request.runningTripRequestId) &&
                    Objects.equals(provisionedDeviceDetails, request.provisionedDeviceDetails) &&
                    Objects.equals(simState, request.simState) &&
                    Objects.equals(fleetDetails, request.fleetDetails) &&
                    Objects.equals(driverDetails, request.driverDetails);
        }

        @Override
        public int hashCode() {
            // Hashes the same fourteen fields that equals compares, so equal requests always get
            // equal hashes.
            return Objects.hash(pendingTrips, pendingFiles, ignitionOn, powerPlugged, canRunTrip,
                    runningTripId, runningTripRequestId, isShuttingDown, isSmartCamLTE, isDirectUploadEnabled,
                    provisionedDeviceDetails, simState, fleetDetails, driverDetails);
        }

        @Override
        public String toString() {
            // Prints only seven fields, for example Request{pendingTrips=2, pendingFiles=5,
            // ignitionOn=true, powerPlugged=true, canRunTrip=true, runningTripId='null',
            // isShuttingDown=false}. A null trip id shows as 'null' in quotes.
            final StringBuilder sb = new StringBuilder("Request{");
            sb.append("pendingTrips=").append(pendingTrips);
            sb.append(", pendingFiles=").append(pendingFiles);
            sb.append(", ignitionOn=").append(ignitionOn);
            sb.append(", powerPlugged=").append(powerPlugged);
            sb.append(", canRunTrip=").append(canRunTrip);
            sb.append(", runningTripId='").append(runningTripId).append('\'');
            sb.append(", isShuttingDown=").append(isShuttingDown);
            sb.append('}');
            return sb.toString();
        }
    }

    @Keep
    public static class Response {
        public boolean value;

        @SuppressWarnings("never")
        @JsonCreator
        private Response() {
        }

        public Response(boolean value) {
            this.value = value;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Response{");
            sb.append("value=").append(value);
            sb.append('}');
            return sb.toString();
        }
    }
}
