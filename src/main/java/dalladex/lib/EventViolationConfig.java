/*
 * Holds the settings that decide whether and how media is captured for a violation event. These
 * cover seconds before and after the trigger, road and driver-camera resolution and quality,
 * output layout and a time window. Jackson fills it field by field through the no-argument
 * constructor, since getters and setters are hidden from auto-detection. Code builds it through
 * the self-typed Builder, whose setters snap unknown layout strings to defaults and whose values
 * the Builder-taking constructor passes through clamp helpers. Bitrates and total duration are
 * derived on each call rather than stored, and equals and hashCode include those derived bitrates.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

/**
 * Configuration for capture/retrieval of event videos.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.ANY
)
public class EventViolationConfig {

    /**
     * Whether to capture/send media for the violation events.
     */
    public boolean violationMediaFlag = true;
    /**
     * Duration before the event trigger for the event media
     */
    @PositiveOrZero
    public float pastDuration = 9;

    /**
     * Duration after the event trigger for the event media
     */
    @PositiveOrZero
    public float futureDuration = 6;

    /**
     * The Road Resolution ID of the event video
     */
    @LMConstants.Resolution
    public int resolutionId = 1;

    /**
     * The DMS Resolution ID of the event video.
     */
    @LMConstants.Resolution
    public int driverCameraVideoResolutionId = 1;

    /**
     * The Road Video Quality of the event video.
     */
    @PositiveOrZero
    public int quality = 10;

    /**
     * The DMS Video Quality of the event video.
     */
    @PositiveOrZero
    public int driverCameraVideoQuality = 10;

    /**
     * Whether event media is enabled for EDVR.
     */
    public boolean enableForEDVR = true;

    /**
     * Media type to be generated after a violation.
     * Supported types: road, separate, driver, sideBySide and pictureInPicture.
     */
    @NotNull
    @NonNull
    public String mediaType = "sideBySide";

    /**
     * Type of PIP video, when mediaType is pictureInPicture. Choices are "road" or "driver".
     */
    @NotNull
    @NonNull
    public String pictureInPictureType = "road";

    /**
     * Both timestamps default to 0 and are carried through the builder and the copy constructor.
     * They take part in equals and hashCode but are left out of toString.
     */
    public long startTimestamp;
    public long endTimestamp;
    /**
     * Copied by both the builder path and the copy constructor. equals and hashCode do not compare
     * it, so two configs differing only here are equal.
     */
    public String eventMediaFileType = "video";

    /**
     * Default constructor for Json
     */
    @JsonCreator
    public EventViolationConfig() {
    }

    /**
     * Starts from the Builder defaults, which differ from this class's field defaults in two
     * places: resolutionId 2 instead of 1 and enableForEDVR false instead of true. So
     * builder().build() and new EventViolationConfig() do not compare equal.
     */
    public static Builder<?, ?> builder() {
        return new ConcreteBuilder();
    }

    /**
     * Compares through the getters, so durations are compared after truncation to int: a
     * pastDuration of 9.4 and one of 9.0 both read as 9 and match. The derived road and driver
     * bitrates are compared as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EventViolationConfig)) return false;
        final EventViolationConfig other = (EventViolationConfig) obj;
        return (this.getViolationMediaFlag() == other.getViolationMediaFlag() &&
                Float.compare(other.getPastDuration(), this.getPastDuration()) == 0 &&
                Float.compare(other.getFutureDuration(), this.getFutureDuration()) == 0 &&
                this.getResolutionId() == other.getResolutionId() &&
                this.getDriverCameraVideoResolutionId() == other.getDriverCameraVideoResolutionId() &&
                this.getQuality() == other.getQuality() &&
                this.getDriverCameraVideoQuality() == other.getDriverCameraVideoQuality() &&
                this.getRoadQualityLevel() == other.getRoadQualityLevel() &&
                this.getDriverQualityLevel() == other.getDriverQualityLevel() &&
                this.getEnableForEDVR() == other.getEnableForEDVR() &&
                this.getStartTimestamp() == other.getStartTimestamp() &&
                this.getEndTimestamp() == other.getEndTimestamp() &&
                Objects.equals(this.getMediaType(), other.getMediaType()) &&
                Objects.equals(this.getPictureInPictureType(), other.getPictureInPictureType()));
    }

    /**
     * Hashes the same getter values that equals compares, with the same truncated durations, so
     * equal configs produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getViolationMediaFlag(),
                this.getPastDuration(),
                this.getFutureDuration(),
                this.getResolutionId(),
                this.getDriverCameraVideoResolutionId(),
                this.getQuality(),
                this.getDriverCameraVideoQuality(),
                this.getRoadQualityLevel(),
                this.getDriverQualityLevel(),
                this.getEnableForEDVR(),
                this.getStartTimestamp(),
                this.getEndTimestamp(),
                this.getMediaType(),
                this.getPictureInPictureType()
        );
    }

    /**
     * Omits the media flag, both layout strings, the timestamps and the file type.
     */
    @Override
    public String toString() {
        return "EventViolationConfig{" +
                "pastDuration=" + pastDuration +
                ", futureDuration=" + futureDuration +
                ", videoResolutionId=" + resolutionId +
                ", driverCameraVideoResolutionId=" + driverCameraVideoResolutionId +
                ", quality=" + quality +
                ", driverCameraVideoQuality=" + driverCameraVideoQuality +
                ", enableForEDVR=" + enableForEDVR +
                '}';
    }

    /**
     * The Builder copy reads durations through the truncating getters, so a pastDuration of 7.5
     * comes back as 7.0 after build().
     */
    public static Builder<?, ?> builder(EventViolationConfig eventViolationConfig) {
        return new ConcreteBuilder(eventViolationConfig);
    }

    @JsonIgnore
    public EventViolationConfig(Builder<?, ?> builder) {
        this.pastDuration = DeviceUtils.clampFloat(Builder.getPastDuration2(builder), 0, 9);
        this.futureDuration = DeviceUtils.clampFloat(Builder.getFutureDuration2(builder), 1, 50);
        this.resolutionId = DeviceUtils.clampInt(Builder.getResolutionId2(builder), 0, 3);
        this.driverCameraVideoResolutionId = DeviceUtils.clampInt(Builder.getDriverCameraResolutionId(builder), 0, 2);
        this.quality = DeviceUtils.clampInt(Builder.getQuality2(builder), 0, 10);
        this.driverCameraVideoQuality = DeviceUtils.clampInt(Builder.getDriverCameraVideoQuality2(builder), 0, 10);
        this.violationMediaFlag = Builder.getViolationMediaFlag2(builder);
        this.mediaType = Builder.getMediaType2(builder);
        this.pictureInPictureType = Builder.getPictureInPictureType2(builder);
        this.enableForEDVR = Builder.getEnableForEDVR2(builder);
        this.startTimestamp = Builder.getStartTimestamp2(builder);
        this.endTimestamp = Builder.getEndTimestamp2(builder);
        this.eventMediaFileType = Builder.getEventMediaFileType2(builder);
    }

    /**
     * Copies all thirteen fields directly, without the truncation and clamping that
     * builder(other).build() applies.
     */
    public EventViolationConfig(EventViolationConfig other) {
        this.pastDuration = other.pastDuration;
        this.futureDuration = other.futureDuration;
        this.resolutionId = other.resolutionId;
        this.driverCameraVideoResolutionId = other.driverCameraVideoResolutionId;
        this.quality = other.quality;
        this.driverCameraVideoQuality = other.driverCameraVideoQuality;
        this.violationMediaFlag = other.violationMediaFlag;
        this.mediaType = other.mediaType;
        this.pictureInPictureType = other.pictureInPictureType;
        this.enableForEDVR = other.enableForEDVR;
        this.startTimestamp = other.startTimestamp;
        this.endTimestamp = other.endTimestamp;
        this.eventMediaFileType = other.eventMediaFileType;
    }

    /**
     * All below methods are not included in the builder since their values are derived based on other values.
     * <br>
     * <br>
     * To get roadQualityLevel configured corresponding to the Resolution and Quality
     */
    public int getRoadQualityLevel() {
        // Recomputed from the current resolution and quality on every call instead of being
        // stored, so it follows later field changes. equals and hashCode call it too.
        return DeviceUtils.estimateBitrateBps(getResolutionId(), getQuality(), 10);
    }

    /**
     * To get DriverQualityLevel configured corresponding to the Resolution and Quality
     */
    public int getDriverQualityLevel() {
        return DeviceUtils.estimateBitrateBps(getDriverCameraVideoResolutionId(), getDriverCameraVideoQuality(), 10);
    }

    /**
     * To get total duration of the video
     */
    public int getTotalDuration() {
        // Adds the two truncated durations: a past of 9.5 and a future of 6.7 give 9 + 6 = 15, not
        // 16.
        return getPastDuration() + getFutureDuration();
    }


    public int getDriverCameraVideoQuality() {
        return driverCameraVideoQuality;
    }

    public @LMConstants.Resolution
    int getDriverCameraVideoResolutionId() {
        return driverCameraVideoResolutionId;
    }

    public boolean getEnableForEDVR() {
        return enableForEDVR;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getEventMediaFileType() {
        return eventMediaFileType;
    }

    /**
     * The cast truncates the stored float toward zero, so 6.9 reads as 6.
     */
    public int getFutureDuration() {
        return (int) futureDuration;
    }

    public @NonNull
    String getMediaType() {
        return mediaType;
    }

    /**
     * Truncates like getFutureDuration.
     */
    public int getPastDuration() {
        return (int) pastDuration;
    }

    public @NonNull
    String getPictureInPictureType() {
        return pictureInPictureType;
    }

    public int getQuality() {
        return quality;
    }

    public @LMConstants.Resolution
    int getResolutionId() {
        return resolutionId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public boolean getViolationMediaFlag() {
        return violationMediaFlag;
    }

    /**
     * Self-typed builder: B is the concrete builder, so each setter returns it through an
     * unchecked cast and chained calls keep the subtype. The defaults here set resolutionId to 2
     * and enableForEDVR to false, unlike the enclosing class.
     */
    public abstract static class Builder<T extends EventViolationConfig, B extends Builder<T, B>> {
        public boolean violationMediaFlag = true;
        public float pastDuration = 9;
        public float futureDuration = 6;
        public
        @LMConstants.Resolution
        int resolutionId = 2;
        public
        @LMConstants.Resolution
        int driverCameraResolutionId = 1;
        public @NonNull
        String mediaType = "sideBySide";
        public @NonNull
        String pictureInPictureType = "road";
        public int quality = 10;
        public int driverCameraVideoQuality = 10;
        public boolean enableForEDVR = false;
        public long startTimestamp;
        public long endTimestamp;
        public String eventMediaFileType = "video";

        /**
         * Starts from the field defaults declared above.
         */
        public Builder() {
        }

        /**
         * To copy the EventViolationConfig object passed
         *
         * @param eventViolationConfig Source
         */
        public Builder(EventViolationConfig eventViolationConfig) {
            // Values are read through the getters, so durations arrive truncated. mediaType and
            // pictureInPictureType go back through their setters and are validated again.
            setViolationMediaFlag(eventViolationConfig.getViolationMediaFlag());
            setPastDuration(eventViolationConfig.getPastDuration());
            setFutureDuration(eventViolationConfig.getFutureDuration());
            setResolutionId(eventViolationConfig.getResolutionId());
            setDriverCameraResolutionId(eventViolationConfig.getDriverCameraVideoResolutionId());
            setMediaType(eventViolationConfig.getMediaType());
            setPictureInPictureType(eventViolationConfig.getPictureInPictureType());
            setQuality(eventViolationConfig.getQuality());
            setDriverCameraVideoQuality(eventViolationConfig.getDriverCameraVideoQuality());
            setEnableForEDVR(eventViolationConfig.getEnableForEDVR());
            setStartTimestamp(eventViolationConfig.getStartTimestamp());
            setEndTimestamp(eventViolationConfig.getEndTimestamp());
            setEventMediaFileType(eventViolationConfig.getEventMediaFileType());
        }

        /**
         * These static readers hand raw builder fields to the EventViolationConfig constructor,
         * before any clamping.
         */
        public static float getPastDuration2(Builder builder) {
            return builder.pastDuration;
        }

        public static float getFutureDuration2(Builder builder) {
            return builder.futureDuration;
        }

        public static int getQuality2(Builder builder) {
            return builder.quality;
        }

        public static int getDriverCameraVideoQuality2(Builder builder) {
            return builder.driverCameraVideoQuality;
        }

        public static int getDriverCameraResolutionId(Builder builder) {
            return builder.driverCameraResolutionId;
        }

        public static int getResolutionId2(Builder builder) {
            return builder.resolutionId;
        }

        public static String getMediaType2(Builder builder) {
            return builder.mediaType;
        }

        public static boolean getViolationMediaFlag2(Builder builder) {
            return builder.violationMediaFlag;
        }

        public static boolean getEnableForEDVR2(Builder builder) {
            return builder.enableForEDVR;
        }

        public static long getStartTimestamp2(Builder builder) {
            return builder.startTimestamp;
        }

        public static long getEndTimestamp2(Builder builder) {
            return builder.endTimestamp;
        }

        public static String getPictureInPictureType2(Builder builder) {
            return builder.pictureInPictureType;
        }

        public static String getEventMediaFileType2(Builder builder) {
            return builder.eventMediaFileType;
        }

        /**
         * Supplied by the concrete subclass; ConcreteBuilder returns a new EventViolationConfig
         * built from this builder.
         */
        abstract public T build();

        public B setDriverCameraResolutionId(int driverCameraResolutionId) {
            this.driverCameraResolutionId = driverCameraResolutionId;
            return (B) this;
        }

        public B setDriverCameraVideoQuality(int driverCameraVideoQuality) {
            this.driverCameraVideoQuality = driverCameraVideoQuality;
            return (B) this;
        }

        public B setEnableForEDVR(boolean enableForEDVR) {
            this.enableForEDVR = enableForEDVR;
            return (B) this;
        }

        public B setEndTimestamp(long endTimestamp) {
            this.endTimestamp = endTimestamp;
            return (B) this;
        }

        public B setFutureDuration(float futureDuration) {
            this.futureDuration = futureDuration;
            return (B) this;
        }

        /**
         * Sets the intended pictureInPictureType for the output video
         *
         * Possible values are road and driver; anything else falls back to road
         */
        public B setPictureInPictureType(@NonNull String pictureInPictureType) {
            // The literal-first equals makes this null-tolerant. "Driver" with a capital letter,
            // or null, both end up as "road", since only exact matches are kept.
            this.pictureInPictureType = "road".equals(pictureInPictureType) || "driver".equals(pictureInPictureType) ?
                                                                    pictureInPictureType : "road";
            return (B) this;
        }

        public B setPastDuration(float pastDuration) {
            this.pastDuration = pastDuration;
            return (B) this;
        }

        public B setQuality(int quality) {
            this.quality = quality;
            return (B) this;
        }

        public B setResolutionId(int resolutionId) {
            this.resolutionId = resolutionId;
            return (B) this;
        }

        public B setStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
            return (B) this;
        }

        public B setViolationMediaFlag(boolean violationMediaFlag) {
            this.violationMediaFlag = violationMediaFlag;
            return (B) this;
        }

        public B setEventMediaFileType(String eventMediaFileType) {
            this.eventMediaFileType = eventMediaFileType;
            return (B) this;
        }

        /**
         * Sets the media type for the output video
         *
         * Possible values are sideBySide, pictureInPicture, driver, road and separate;
         * anything else falls back to sideBySide
         */
        public B setMediaType(@NonNull String mediaType) {
            // Exact, case-sensitive matching against five names: "PictureInPicture" or null
            // becomes "sideBySide", while "separate" is kept.
            this.mediaType = "sideBySide".equals(mediaType) || "pictureInPicture".equals(mediaType) ||
                    "driver".equals(mediaType) || "road".equals(mediaType) || "separate".equals(mediaType) ?
                    mediaType : "sideBySide";
            return (B) this;
        }

    }

    /**
     * Binds T and B to concrete types, so setters chain on ConcreteBuilder and build() goes
     * through the clamping constructor.
     */
    public static class ConcreteBuilder extends Builder<EventViolationConfig, ConcreteBuilder> {

        public ConcreteBuilder() {
            super();
        }

        public ConcreteBuilder(EventViolationConfig eventViolationConfig) {
            super(eventViolationConfig);
        }

        @Override
        public EventViolationConfig build() {
            return new EventViolationConfig(this);
        }
    }
}
