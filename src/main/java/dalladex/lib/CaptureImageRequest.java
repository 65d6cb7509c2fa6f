package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * The data type encapsulating the parameters used for the two-way API to capture the image
 */
@Keep
public class CaptureImageRequest {

    /**
     * The event for which the image has to be uploaded
     */
    @JsonProperty(required = true)
    @NotNull
    @NotBlank
    private String eventName;

    /**
     * If images are to be force pushed
     */
    private boolean forcePushToCloud;

    /**
     * Severity of the event for image capture
     */
    private int severity;

    /**
     * Type of requested Image
     */
    @NotNull
    @NonNull
    private String imageType = "sideBySide";

    /**
     * Type of image to be picture-In-picture if imageType is pictureInPicture
     */
    @NotNull
    @NonNull
    private String pictureInPictureType = "road";

    /**
     * Builder for the task.
     */
    @Keep
    public static class Builder {

        /**
         * Unlike CaptureEventVideoRequest's builder, severity defaults to 0 here.
         */
        private String eventName;
        private boolean forcePushToCloud;
        private int severity;
        @NonNull
        private String imageType = "sideBySide";
        @NonNull
        private String pictureInPictureType = "road";

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Sets the image type; unknown types fall back to side by side.
         */
        public Builder setImageType(@NonNull String imageType) {
            // Only these five exact, case-sensitive values are kept. Anything else becomes
            // "sideBySide", so "Driver" or "pip" both store "sideBySide".
            if (!"sideBySide".equals(imageType)
                    && !"pictureInPicture".equals(imageType)
                    && !"driver".equals(imageType)
                    && !"road".equals(imageType)
                    && !"separate".equals(imageType)) {
                imageType = "sideBySide";
            }
            this.imageType = imageType;
            return this;
        }

        /**
         * Sets the picture-in-picture type; unknown types fall back to road.
         */
        public Builder setPictureInPictureType(@NonNull String pictureInPictureType) {
            // Case-sensitive, so "Driver" is stored as "road".
            if (!"driver".equals(pictureInPictureType)
                    && !"road".equals(pictureInPictureType)) {
                pictureInPictureType = "road";
            }
            this.pictureInPictureType = pictureInPictureType;
            return this;
        }

        public CaptureImageRequest build() {
            return new CaptureImageRequest(this);
        }

        public Builder setForcePushToCloud(boolean forcePushToCloud) {
            this.forcePushToCloud = forcePushToCloud;
            return this;
        }

        public Builder setSeverity(int severity) {
            this.severity = severity;
            return this;
        }
    }

    /**
     * Used by Jackson; the fallbacks in the Builder's setters do not run on this path.
     */
    @JsonCreator
    public CaptureImageRequest() {
    }

    @JsonIgnore
    public CaptureImageRequest(Builder builder) {
        this.eventName = builder.eventName;
        this.forcePushToCloud = builder.forcePushToCloud;
        this.severity = builder.severity;
        this.imageType = builder.imageType;
        this.pictureInPictureType = builder.pictureInPictureType;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isForcePushToCloud() {
        return forcePushToCloud;
    }

    public int getSeverity() {
        return severity;
    }

    @NonNull
    public String getImageType() {
        return imageType;
    }

    @NonNull
    public String getPictureInPictureType() {
        return pictureInPictureType;
    }
}
