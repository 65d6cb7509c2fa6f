package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotNull;

/**
 * The data type encapsulating the parameters used for the two-way API to capture a video for
 * ADAS events.
 */
@Keep
public class CaptureEventVideoRequest {
    /**
     * Called with {@link Builder}; builds the data type.
     */
    @JsonIgnore
    private CaptureEventVideoRequest(Builder builder) {
        this.eventName = builder.eventName;
        // The violation config is rebuilt field by field from the builder's config. The
        // picture-in-picture type comes from this builder, not from that config. A null config set
        // on the builder makes this throw NullPointerException.
        this.eventViolationConfig = EventViolationConfig.builder().setViolationMediaFlag(builder.eventViolationConfig.getViolationMediaFlag()).setPastDuration(
                builder.eventViolationConfig.getPastDuration()).setFutureDuration(builder.eventViolationConfig.getFutureDuration()).setResolutionId(
                builder.eventViolationConfig.getResolutionId()).setQuality(builder.eventViolationConfig.getQuality()).setDriverCameraResolutionId(
                builder.eventViolationConfig.getDriverCameraVideoResolutionId()).setDriverCameraVideoQuality(
                builder.eventViolationConfig.getDriverCameraVideoQuality()).setMediaType(builder.eventViolationConfig.getMediaType()).setPictureInPictureType(
                builder.pictureInPictureType).setEnableForEDVR(builder.eventViolationConfig.getEnableForEDVR()).setStartTimestamp(
                builder.eventViolationConfig.getStartTimestamp()).setEndTimestamp(builder.eventViolationConfig.getEndTimestamp()).build();
        this.forcePushToCloud = builder.forcePushToCloud;
        this.severity = builder.severity;
        this.pictureInPictureType = builder.pictureInPictureType;
    }

    /**
     * The event tag for which we wish to record the video.
     */
    @JsonProperty(required = true)
    @NotNull
    private String eventName;

    /**
     * The configuration for the video capture to be applied.
     */
    @JsonProperty(required = true)
    @NotNull
    private EventViolationConfig eventViolationConfig;

    /**
     * If true, regardless of the rule, upload the event to the cloud.
     */
    private boolean forcePushToCloud;

    /**
     * Severity of the event if specified.
     */
    private int severity;

    /**
     * Specifies if we should get PIP video from the road camera or the driver camera.
     */
    @NonNull
    @NotNull
    private String pictureInPictureType = "road";

    /**
     * Builder for the task.
     */
    @Keep
    public static class Builder {

        /**
         * The event tag for which we wish to record the video.
         */
        private final String eventName;

        /**
         * If the event should be force pushed to the cloud.
         */
        private boolean forcePushToCloud = false;

        /**
         * The event config to be used to capture the record.
         */
        private EventViolationConfig eventViolationConfig = EventViolationConfig.builder().build();

        /**
         * Severity of the event if specified. Defaults to 10.
         */
        private int severity = 10;

        /**
         * Specifies if we should get PIP video from the road camera or the driver camera.
         */
        @NonNull
        private String pictureInPictureType = "road";

        /**
         * Constructor.
         *
         * @param eventName is the violation tag.
         */
        public Builder(String eventName) {
            // eventName is not checked here; the @NotNull on the request field applies only when
            // the object is validated.
            this.eventName = eventName;
        }

        /**
         * Sets the configuration for capturing the video.
         *
         * @param eventViolationConfig to set.
         * @return A builder.
         */
        public Builder setEventViolationConfig(EventViolationConfig eventViolationConfig) {
            // Must not be null, since build() reads every value from it.
            this.eventViolationConfig = eventViolationConfig;
            return this;
        }

        /**
         * Whether this event should be uploaded to the cloud irrespective of the preferences on
         * upload of events to cloud. The default value is false.
         *
         * @param forcePushToCloud to set.
         * @return A builder.
         */
        public Builder setForcePushToCloud(boolean forcePushToCloud) {
            this.forcePushToCloud = forcePushToCloud;
            return this;
        }

        /**
         * Sets the severity of the event.
         *
         * @param severity to set.
         * @return A builder.
         */
        public Builder setSeverity(int severity) {
            this.severity = severity;
            return this;
        }

        /**
         * Specifies whether the PIP video should be from the driver camera or the road camera.
         *
         * @param pictureInPictureType is the type of the Picture-in-Picture camera to set: driver/road
         *
         * @return A builder.
         */
        public Builder setPictureInPictureType(@NonNull String pictureInPictureType) {
            // Stored as given, unlike CaptureImageRequest, whose setter falls back to "road" for
            // unknown values.
            this.pictureInPictureType = pictureInPictureType;
            return this;
        }

        /**
         * Builds the parameter object.
         *
         * @return The parameter object.
         */
        public CaptureEventVideoRequest build() {
            // Each call creates a new request, so one builder can produce several requests.
            return new CaptureEventVideoRequest(this);
        }
    }


    /**
     * Empty constructor needed for the Jackson deserializer.
     */
    @SuppressWarnings("unused")
    @JsonCreator
    public CaptureEventVideoRequest() {

    }

    /**
     * The event name.
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * The event violation configuration.
     */
    public EventViolationConfig getEventViolationConfig() {
        return eventViolationConfig;
    }

    /**
     * Should the event be force pushed to the cloud.
     *
     * @return a boolean on whether to force push the event.
     */
    public boolean isForcePushToCloud() {
        return forcePushToCloud;
    }

    /**
     * Gets the severity of the event.
     *
     * @return The severity.
     */
    public int getSeverity() {
        // Requests made by the builder default to 10. A request deserialized without a severity
        // key keeps the field default of 0.
        return severity;
    }

    /**
     * @return The picture-in-picture camera type.
     */
    @NonNull
    public String getPictureInPictureType() {
        return pictureInPictureType;
    }

    /**
     * pictureInPictureType is not compared, so requests that differ only in it are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CaptureEventVideoRequest)) return false;
        CaptureEventVideoRequest that = (CaptureEventVideoRequest) o;
        return isForcePushToCloud() == that.isForcePushToCloud() && getSeverity() == that.getSeverity() && Objects
            .equals(getEventName(), that.getEventName()) && Objects.equals(getEventViolationConfig(), that.getEventViolationConfig());
    }

    /**
     * Hashes exactly the four fields equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getEventName(), getEventViolationConfig(), isForcePushToCloud(), getSeverity());
    }
}
