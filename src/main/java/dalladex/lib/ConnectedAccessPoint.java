/*
 * Message pair for reporting whether the device is connected to an access point. Request carries a
 * connection flag and an optional SSID on top of the trip header fields it inherits, and Response
 * returns a single boolean. The no-argument constructors marked @JsonCreator let Jackson build
 * instances and then fill the public fields.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

@Keep
class ConnectedAccessPoint {
    @Keep
    public static class Request extends TripHeaderWrapper {
        public boolean isConnected;
        @Nullable
        public String SSID;

        public Request(boolean isConnected, @Nullable String SSID) {
            this.isConnected = isConnected;
            this.SSID = SSID;
        }

        @SuppressWarnings("never")
        @JsonCreator
        public Request() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Request)) return false;
            Request request = (Request) o;
            // Equality covers only the flag and the SSID, and two null SSIDs match through
            // Objects.equals; inherited header fields are not compared, and hashCode below hashes
            // exactly these two fields.
            return isConnected == request.isConnected &&
                    Objects.equals(SSID, request.SSID);
        }

        @Override
        public int hashCode() {
            return Objects.hash(isConnected, SSID);
        }
    }

    @Keep
    public static class Response {
        public boolean value;
        @SuppressWarnings("never")
        @JsonCreator
        public Response() {
        }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
