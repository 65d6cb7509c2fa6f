package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class StartLivePreview {

    public StartLivePreview() {
    }

    @Keep
    public static class Request extends TripHeaderWrapper {
        public long currentTimeMillis;
        /**
         * The Kinesis Video stream to send the preview to, and its AWS region.
         */
        public String liveStreamName;
        public String awsRegion;

        @JsonCreator
        public Request() { }
    }

    @Keep
    public static class Response {

        public long currentTimeMillis;
        public boolean startedLivePreview;

        @JsonCreator
        private Response() { }

        /**
         * Stamped with the current wall-clock time.
         */
        public Response(boolean result) {
            this.currentTimeMillis = DeviceUtils.getWallClockMillis();
            this.startedLivePreview = result;
        }
    }
}
