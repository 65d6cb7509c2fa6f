/*
 * Payload types for pushing trip data. A Request carries trip entries, events, attributes and
 * route file info on top of TripHeaderWrapper's header. A Response reports whether the push
 * happened.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

@Keep
class PushEvents {

    @Keep
    public static class TripData {
        /**
         * Marked required for JSON and not-null for bean validation. The two boolean flags default
         * to false when they are not set.
         */
        @JsonProperty(required = true) @NotNull public Trip trip;
        public boolean shouldUpload;
        public boolean shouldDoContinuousUpdate;

        @JsonCreator
        public TripData() {

        }

        public TripData(Trip trip, boolean shouldUpload, boolean shouldDoContinuousUpdate) {
            this.trip = trip;
            this.shouldUpload = shouldUpload;
            this.shouldDoContinuousUpdate = shouldDoContinuousUpdate;
        }
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        public List<TripData> tripDataList;
        public Event[] events;
        public TripAttribute[] attributes;
        public List<RouteFileInfo> routeFileInfoList;

        /**
         * Private no-argument constructor for Jackson. The public constructor stores the given
         * lists and arrays by reference, without copying them.
         */
        @JsonCreator
        private Request() {

        }

        public Request(List<TripData> tripDataList,
                       Event[] events, TripAttribute[] attributes,
                       List<RouteFileInfo> routeFileInfoList) {
            this.tripDataList = tripDataList;
            this.events = events;
            this.attributes = attributes;
            this.routeFileInfoList = routeFileInfoList;
        }
    }

    @Keep
    public static class Response {
        public boolean pushed;

        @JsonCreator
        private Response() {

        }

        public Response(boolean pushed) {
            this.pushed = pushed;
        }
    }


}
