/*
 * Carries a list of DriverLanguageCode values in a request and a boolean result in the response.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@Keep
class UpdateDriverLanguage {
    public UpdateDriverLanguage() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        @NonNull
        public List<DriverLanguageCode> driverLanguageCode;

        @JsonCreator
        public Request() {
        }

    }

    @Keep
    public static class Response {
        public boolean value;

        @JsonCreator
        public Response() {
        }

        public Response(boolean value) {
            this.value = value;
        }
    }
}
