/*
 * Detection settings are bound from JSON by Jackson, using fields only, and carry bean-validation
 * constraints. The settings can also be assembled in code through the nested Builder. Jackson goes
 * through the private no-arg constructor, so each field keeps its initializer unless the JSON
 * supplies it. The Builder path copies most values from the builder but fixes some fields to
 * constants. Width, height and vehicle-class name are computed on demand from the stored integers
 * rather than stored.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;
import javax.validation.constraints.PositiveOrZero;

/**
 * With only fields auto-detected, the public getters and setters here add no JSON properties, so
 * the JSON names are exactly the field names.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class DetectionSettings {
    public boolean enabled = true;

    /**
     * Default 2 is the same value the Builder starts with, and it feeds the dimension lookup in
     * getImageWidth and getImageHeight.
     */
    @LMConstants.Resolution
    public int resolution = 2;

    /**
     * Defaults for threshold and limit match the Builder's, so both construction paths agree when
     * nothing is overridden.
     */
    public int threshold = 10;

    public int limit = 50;

    @NotNull
    public ViolationConfiguration.HardBraking hardBraking =
            ViolationConfiguration.HardBraking.builder().build();

    @NotNull
    public ViolationConfiguration.HarshAcceleration harshAcceleration =
            ViolationConfiguration.HarshAcceleration.builder().build();

    @NotNull
    public ViolationConfiguration.Cornering cornering = ViolationConfiguration.Cornering.builder().build();

    @NotNull
    public ViolationConfiguration.Anomaly anomaly = ViolationConfiguration.Anomaly.builder().build();

    @NotNull
    public ViolationConfiguration.Speeding speeding = ViolationConfiguration.Speeding.builder().build();

    @NotNull
    public ViolationConfiguration.StopSign stopSign = ViolationConfiguration.StopSign.builder().build();

    @NotNull
    public ViolationConfiguration.LaneDrift laneDrift = ViolationConfiguration.LaneDrift.builder().build();

    @NotNull
    public ViolationConfiguration.LaneDeparture laneDeparture =
            ViolationConfiguration.LaneDeparture.builder().build();

    @NotNull
    public ViolationConfiguration.TailGating tailGating =
            ViolationConfiguration.TailGating.builder().build();

    @NotNull
    public ViolationConfiguration.ForwardCollisionWarning forwardCollisionWarning =
            ViolationConfiguration.ForwardCollisionWarning.builder().build();

    @NotNull
    public ViolationConfiguration.UpperSpeedLimit upperSpeedLimit =
            ViolationConfiguration.UpperSpeedLimit.builder().build();

    @NotNull
    public ViolationConfiguration.DistractedDriving distractedDriving =
            ViolationConfiguration.DistractedDriving.builder().build();

    @NotNull
    public ViolationConfiguration.DrowsyDriving drowsyDriving =
            ViolationConfiguration.DrowsyDriving.builder().build();

    @NotNull
    public ViolationConfiguration.CellphoneDistraction cellphoneDistraction =
            ViolationConfiguration.CellphoneDistraction.builder().build();

    @NonNull
    public ViolationConfiguration.SmokingDistraction smokingDistraction =
            ViolationConfiguration.SmokingDistraction.builder().build();

    @NonNull
    public ViolationConfiguration.DrinkingDistraction drinkingDistraction =
            ViolationConfiguration.DrinkingDistraction.builder().build();

    /**
     * Not set by the Builder; the Builder constructor writes 10 here, so both paths end at 10
     * unless JSON overrides it.
     */
    public int sampleCount = 10;

    /**
     * No initializer, so this stays null until JSON or the Builder constructor assigns it; it is
     * constrained to zero or more.
     */
    @JsonProperty(required = true)
    @NotNull
    @PositiveOrZero
    public Integer cameraCount;

    /**
     * No initializer either; the Builder constructor always writes 1, which getVehicleClassName
     * maps to "light".
     */
    @JsonProperty(required = true)
    @NotNull
    @Positive
    public Integer vehicleClass;

    public String getVehicleClassName() {
        // Switching on the Integer unboxes it, so a null vehicleClass throws NullPointerException
        // here. Values 1 and any unlisted value, for example 7, return "light".
        switch (vehicleClass) {
            case 2:
                return "medium";
            case 3:
                return "heavy";
            case 1:
            default:
                return "light";
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public void setVehicleClassName(String vehicleClassName) {

        // A null name throws NullPointerException from the string switch. Any unrecognised text,
        // for example "bus", stores 1, the same as "light", so a round trip through
        // getVehicleClassName does not preserve unknown input.
        switch (vehicleClassName) {
            case "medium":
                vehicleClass = 2;
                break;
            case "heavy":
                vehicleClass = 3;
                break;
            case "light":
            default:
                vehicleClass = 1;
                break;
        }
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Days an archived upload is kept before it expires.
     */
    public int retentionPeriod = 10;

    /**
     * Event image width in pixels, from the event image resolution.
     */
    @JsonIgnore
    public int getImageWidth() {
        // The lookup returns a two-element array; index 0 is width and index 1 is height,
        // recomputed on each call.
        return VideoResolutionUtil.getResolutionDimensions(resolution)[0];
    }

    /**
     * Event image height in pixels, from the event image resolution.
     */
    @JsonIgnore
    public int getImageHeight() {
        return VideoResolutionUtil.getResolutionDimensions(resolution)[1];
    }

    /**
     * Private so that Jackson, not callers, uses the no-arg path; code outside goes through the
     * Builder.
     */
    private DetectionSettings() {
    }

    @JsonIgnore
    public DetectionSettings(Builder builder) {
        // Field initializers have already run, so each assignment below replaces the default with
        // the builder's value.
        hardBraking = Builder.getHardBraking(builder);
        harshAcceleration = Builder.getHarshAcceleration(builder);
        cornering = Builder.getCornering(builder);
        anomaly = Builder.getAnomaly(builder);
        speeding = Builder.getSpeeding(builder);
        stopSign = Builder.getStopSign(builder);
        laneDrift = Builder.getLaneDrift(builder);
        laneDeparture = Builder.getLaneDeparture(builder);
        tailGating = Builder.getTailGating(builder);
        forwardCollisionWarning = Builder.getForwardCollisionWarning(builder);
        upperSpeedLimit = Builder.getUpperSpeedLimit(builder);
        distractedDriving = Builder.getDistractedDriving(builder);
        drowsyDriving = Builder.getDrowsyDriving(builder);
        cellphoneDistraction = Builder.getCellphoneDistraction(builder);
        smokingDistraction = Builder.getSmokingDistraction(builder);
        drinkingDistraction = Builder.getDrinkingDistraction(builder);
        // cameraCount takes the builder's samplingMode, which starts at 0 and satisfies the
        // zero-or-more constraint.
        cameraCount = Builder.getSamplingMode(builder);
        // The returned value is not stored anywhere.
        Builder.getDefaultSensitivity(builder);
        // Fixed to 1 regardless of the builder, which has no vehicle-class field.
        vehicleClass = 1;
        enabled = Builder.isEnabled(builder);
        resolution = Builder.getResolution(builder);
        threshold = Builder.getThreshold(builder);
        // The returned value is not stored anywhere.
        Builder.getDefaultInterval(builder);
        // Constant rather than taken from the builder.
        sampleCount = 10;
        limit = Builder.getLimit(builder);
    }

    /**
     * Mutable holder of public fields; set what you need, then call build, which copies the values
     * through the static accessors below.
     */
    public static class Builder {

        public boolean enabled;

        /**
         * Named samplingMode here but becomes cameraCount in the built settings.
         */
        public int samplingMode;

        @LMConstants.Resolution
        public int resolution;

        public int threshold;

        public int limit;

        public ViolationConfiguration.HardBraking hardBraking;

        public ViolationConfiguration.HarshAcceleration harshAcceleration;

        public ViolationConfiguration.Cornering cornering;

        public ViolationConfiguration.Anomaly anomaly;

        public ViolationConfiguration.Speeding speeding;

        public ViolationConfiguration.StopSign stopSign;

        public ViolationConfiguration.LaneDrift laneDrift;

        public ViolationConfiguration.LaneDeparture laneDeparture;

        public ViolationConfiguration.TailGating tailGating;

        public ViolationConfiguration.ForwardCollisionWarning forwardCollisionWarning;

        public ViolationConfiguration.UpperSpeedLimit upperSpeedLimit;

        public ViolationConfiguration.DistractedDriving distractedDriving;

        public ViolationConfiguration.DrowsyDriving drowsyDriving;

        public ViolationConfiguration.CellphoneDistraction cellphoneDistraction;

        public ViolationConfiguration.SmokingDistraction smokingDistraction;

        public ViolationConfiguration.DrinkingDistraction drinkingDistraction;

        /**
         * Starts with the same values the outer class's field initializers use, plus samplingMode
         * 0, so an untouched builder yields the JSON defaults with cameraCount 0 and vehicleClass
         * 1.
         */
        public Builder() {
            this.enabled = true;
            this.samplingMode = 0;
            this.resolution = 2;
            this.threshold = 10;
            this.limit = 50;
            this.hardBraking = ViolationConfiguration.HardBraking.builder().build();
            this.harshAcceleration = ViolationConfiguration.HarshAcceleration.builder().build();
            this.cornering = ViolationConfiguration.Cornering.builder().build();
            this.anomaly = ViolationConfiguration.Anomaly.builder().build();
            this.speeding = ViolationConfiguration.Speeding.builder().build();
            this.stopSign = ViolationConfiguration.StopSign.builder().build();
            this.laneDrift = ViolationConfiguration.LaneDrift.builder().build();
            this.laneDeparture = ViolationConfiguration.LaneDeparture.builder().build();
            this.tailGating = ViolationConfiguration.TailGating.builder().build();
            this.forwardCollisionWarning =
                    ViolationConfiguration.ForwardCollisionWarning.builder().build();
            this.upperSpeedLimit = ViolationConfiguration.UpperSpeedLimit.builder().build();
            this.distractedDriving = ViolationConfiguration.DistractedDriving.builder().build();
            this.drowsyDriving = ViolationConfiguration.DrowsyDriving.builder().build();
            this.cellphoneDistraction = ViolationConfiguration.CellphoneDistraction.builder().build();
            this.smokingDistraction = ViolationConfiguration.SmokingDistraction.builder().build();
            this.drinkingDistraction = ViolationConfiguration.DrinkingDistraction.builder().build();
        }

        /**
         * The static accessors take the builder as an argument and return its field unchanged.
         */
        public static ViolationConfiguration.HardBraking getHardBraking(Builder builder) {
            return builder.hardBraking;
        }

        public static ViolationConfiguration.HarshAcceleration getHarshAcceleration(Builder builder) {
            return builder.harshAcceleration;
        }

        public static ViolationConfiguration.UpperSpeedLimit getUpperSpeedLimit(Builder builder) {
            return builder.upperSpeedLimit;
        }

        public static ViolationConfiguration.DistractedDriving getDistractedDriving(Builder builder) {
            return builder.distractedDriving;
        }

        public static ViolationConfiguration.DrowsyDriving getDrowsyDriving(Builder builder) {
            return builder.drowsyDriving;
        }

        public static ViolationConfiguration.CellphoneDistraction getCellphoneDistraction(Builder builder) {
            return builder.cellphoneDistraction;
        }

        public static ViolationConfiguration.SmokingDistraction getSmokingDistraction(Builder builder) {
            return builder.smokingDistraction;
        }

        public static ViolationConfiguration.DrinkingDistraction getDrinkingDistraction(Builder builder) {
            return builder.drinkingDistraction;
        }

        public static int getSamplingMode(Builder builder) {
            return builder.samplingMode;
        }

        public static boolean isEnabled(Builder builder) {
            return builder.enabled;
        }

        public static ViolationConfiguration.Cornering getCornering(Builder builder) {
            return builder.cornering;
        }

        public static ViolationConfiguration.Anomaly getAnomaly(Builder builder) {
            return builder.anomaly;
        }

        public static ViolationConfiguration.Speeding getSpeeding(Builder builder) {
            return builder.speeding;
        }

        public static ViolationConfiguration.StopSign getStopSign(Builder builder) {
            return builder.stopSign;
        }

        public static ViolationConfiguration.LaneDrift getLaneDrift(Builder builder) {
            return builder.laneDrift;
        }

        public static ViolationConfiguration.LaneDeparture getLaneDeparture(Builder builder) {
            return builder.laneDeparture;
        }

        public static ViolationConfiguration.TailGating getTailGating(Builder builder) {
            return builder.tailGating;
        }

        public static ViolationConfiguration.ForwardCollisionWarning getForwardCollisionWarning(Builder builder) {
            return builder.forwardCollisionWarning;
        }

        /**
         * Each call constructs a new settings object from the builder's current values; later
         * changes to the builder do not reach objects already built.
         */
        public DetectionSettings build() {
            return new DetectionSettings(this);
        }

        /**
         * Ignores the builder and always returns 1.
         */
        public static int getDefaultSensitivity(Builder builder) {
            return 1;
        }

        public static int getResolution(Builder builder) {
            return builder.resolution;
        }

        public static int getThreshold(Builder builder) {
            return builder.threshold;
        }

        /**
         * Ignores the builder and always returns 10.
         */
        public static int getDefaultInterval(Builder builder) {
            return 10;
        }

        public static int getLimit(Builder builder) {
            return builder.limit;
        }
    }

}
