/*
 * Messages for stopping the live preview. The request carries a time in milliseconds, and the
 * response returns a time plus whether the preview was stopped.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class StopLivePreview {

    public StopLivePreview() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        public long currentTimeMillis;

        @JsonCreator
        public Request() { }

        public Request(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
        }

    }

    @Keep
    public static class Response {

        public long currentTimeMillis;
        public boolean stoppedLivePreview;

        @JsonCreator
        private Response() { }

        /**
         * The result argument is stored as stoppedLivePreview.
         */
        public Response(long currentTimeMillis, boolean result) {
            this.currentTimeMillis = currentTimeMillis;
            this.stoppedLivePreview = result;
        }
    }
}
