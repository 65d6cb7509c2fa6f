/*
 * Holds the spoken phrase to play for each camera event, as a settings object bound from JSON by
 * Jackson. Jackson builds it through the no-argument creator and then calls the setters. Any event
 * missing from the input keeps the default from its field initializer, while an explicit JSON null
 * clears that alert. A null alert field means no phrase is configured for that event. Each
 * AudioAlert pairs a phrase with a flag to skip it on automatic trips, and toString prints every
 * event alert for logging.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * These suppressions only silence IDE inspections and have no effect at runtime.
 */
@SuppressWarnings({"Duplicates", "FieldCanBeLocal"})
class SmartCameraAudioAlertConfiguration {

    // Read through isOverrideDefaults and set from JSON; false unless the input sets it. This
    // class stores the flag without acting on it.
    private boolean overrideDefaults = false;

    // Defaults built with the one-argument constructor, so disableForAutomaticTrips is false for
    // each of them.
    private AudioAlert onBoot = new AudioAlert("powered on");
    // A null default, here and on the other null fields, means no alert for that event unless the
    // JSON supplies one.
    private AudioAlert onShuttingDown = null;
    private AudioAlert onWifiConnected = new AudioAlert("connected to external hotspot");
    private AudioAlert onWifiDisconnected = new AudioAlert("disconnected from external hotspot");

    // The trip-start and trip-end alerts are the only defaults created with
    // disableForAutomaticTrips set to true.
    private AudioAlert onTripStarted = new AudioAlert("Trip has Started", true);
    private AudioAlert onDummyVideoCaptured = null;

    // Calibration progress has no default phrase, while calibration done has one.
    private AudioAlert onTGCalibrationProgress = null;
    private AudioAlert onTGCalibrationDone = new AudioAlert("following distance monitoring starts");
    private AudioAlert onLaneDrift = new AudioAlert("Lane drift");
    private AudioAlert onLaneDeparture = new AudioAlert("Lane departure");
    private AudioAlert onTailGatingWarning = new AudioAlert("T G warning");
    private AudioAlert onTailGatingDetected = new AudioAlert("T G violation");
    private AudioAlert onStopSignDetected = new AudioAlert("stop sign");
    private AudioAlert onStopSignViolated = new AudioAlert("stop sign violated");
    // The phrase holds a literal $speed_sign_value token. This class stores it unchanged and does
    // no substitution itself.
    private AudioAlert onSpeedSignDetected = new AudioAlert("speed sign $speed_sign_value");
    private AudioAlert onSpeedSignViolated = new AudioAlert("speed sign violated");
    private AudioAlert onCorneringDetected = new AudioAlert("cornering");
    private AudioAlert onHarshBrakingDetected = new AudioAlert("harsh braking");
    private AudioAlert onHarshAccelerationDetected = new AudioAlert("harsh acceleration");
    private AudioAlert onAnomalyDetected = null;
    private AudioAlert onIdlingDetected = null;

    private AudioAlert onExternalVideoCaptureStarted = new AudioAlert("capturing video");
    private AudioAlert onExternalImageRequestDone = new AudioAlert("capturing image");

    // Default phrase used unless the input replaces or nulls it.
    private AudioAlert onSpeedLimitCrossed = new AudioAlert("upper speed limit exceeded");

    // Like onTripStarted, this default is skipped for automatic trips.
    private AudioAlert onTripEnded = new AudioAlert("trip has ended", true);

    // Does no work of its own; every default comes from the field initializers, which run before
    // this body.
    @JsonCreator
    public SmartCameraAudioAlertConfiguration() {
    }

    // Lists the event alerts in declaration order, each printed through AudioAlert.toString or as
    // null. overrideDefaults is not included.
    @Override
    public String toString() {
        // The result looks like SmartCameraAudioAlertConfiguration{onBoot=AudioAlert{...},
        // onShuttingDown=null, ...}, with entries separated by ", ".
        final StringBuilder sb = new StringBuilder("SmartCameraAudioAlertConfiguration{");
        sb.append("onBoot=").append(onBoot);
        sb.append(", onShuttingDown=").append(onShuttingDown);
        sb.append(", onWifiConnected=").append(onWifiConnected);
        sb.append(", onWifiDisconnected=").append(onWifiDisconnected);
        sb.append(", onTripStarted=").append(onTripStarted);
        sb.append(", onDummyVideoCaptured=").append(onDummyVideoCaptured);
        sb.append(", onTGCalibrationProgress=").append(onTGCalibrationProgress);
        sb.append(", onTGCalibrationDone=").append(onTGCalibrationDone);
        sb.append(", onLaneDrift=").append(onLaneDrift);
        sb.append(", onLaneDeparture=").append(onLaneDeparture);
        sb.append(", onTailGatingWarning=").append(onTailGatingWarning);
        sb.append(", onTailGatingDetected=").append(onTailGatingDetected);
        sb.append(", onStopSignDetected=").append(onStopSignDetected);
        sb.append(", onStopSignViolated=").append(onStopSignViolated);
        sb.append(", onSpeedSignDetected=").append(onSpeedSignDetected);
        sb.append(", onSpeedSignViolated=").append(onSpeedSignViolated);
        sb.append(", onCorneringDetected=").append(onCorneringDetected);
        sb.append(", onHarshBrakingDetected=").append(onHarshBrakingDetected);
        sb.append(", onHarshAccelerationDetected=").append(onHarshAccelerationDetected);
        sb.append(", onAnomalyDetected=").append(onAnomalyDetected);
        sb.append(", onIdlingDetected=").append(onIdlingDetected);
        sb.append(", onExternalVideoCaptureStarted=").append(onExternalVideoCaptureStarted);
        sb.append(", onExternalImageRequestDone=").append(onExternalImageRequestDone);
        sb.append(", onSpeedLimitCrossed=").append(onSpeedLimitCrossed);
        sb.append(", onTripEnded=").append(onTripEnded);
        sb.append('}');
        return sb.toString();
    }

    // The event getters return the held AudioAlert instance or null. Null appears for any field
    // that defaults to null or was set to null, so callers must check before reading the text.
    public AudioAlert getOnAnomalyDetected() {
        return onAnomalyDetected;
    }

    public AudioAlert getOnBoot() {
        return onBoot;
    }

    public AudioAlert getOnCorneringDetected() {
        return onCorneringDetected;
    }

    public AudioAlert getOnDummyVideoCaptured() {
        return onDummyVideoCaptured;
    }

    public AudioAlert getOnExternalImageRequestDone() {
        return onExternalImageRequestDone;
    }

    public AudioAlert getOnExternalVideoCaptureStarted() {
        return onExternalVideoCaptureStarted;
    }

    public AudioAlert getOnHarshAccelerationDetected() {
        return onHarshAccelerationDetected;
    }

    public AudioAlert getOnHarshBrakingDetected() {
        return onHarshBrakingDetected;
    }

    public AudioAlert getOnIdlingDetected() {
        return onIdlingDetected;
    }

    public AudioAlert getOnLaneDeparture() {
        return onLaneDeparture;
    }

    public AudioAlert getOnLaneDrift() {
        return onLaneDrift;
    }

    public AudioAlert getOnShuttingDown() {
        return onShuttingDown;
    }

    public AudioAlert getOnSpeedLimitCrossed() {
        return onSpeedLimitCrossed;
    }

    public AudioAlert getOnSpeedSignDetected() {
        return onSpeedSignDetected;
    }

    public AudioAlert getOnSpeedSignViolated() {
        return onSpeedSignViolated;
    }

    public AudioAlert getOnStopSignDetected() {
        return onStopSignDetected;
    }

    public AudioAlert getOnStopSignViolated() {
        return onStopSignViolated;
    }

    public AudioAlert getOnTGCalibrationDone() {
        return onTGCalibrationDone;
    }

    public AudioAlert getOnTGCalibrationProgress() {
        return onTGCalibrationProgress;
    }

    public AudioAlert getOnTailGatingDetected() {
        return onTailGatingDetected;
    }

    public AudioAlert getOnTailGatingWarning() {
        return onTailGatingWarning;
    }

    public AudioAlert getOnTripEnded() {
        return onTripEnded;
    }

    public AudioAlert getOnTripStarted() {
        return onTripStarted;
    }

    public AudioAlert getOnWifiConnected() {
        return onWifiConnected;
    }

    public AudioAlert getOnWifiDisconnected() {
        return onWifiDisconnected;
    }

    // True only when the input or a caller set it to true.
    public boolean isOverrideDefaults() {
        return overrideDefaults;
    }

    // The setters accept null, which removes the alert for that event. Jackson calls them during
    // deserialization for each property present in the input.
    public void setOnAnomalyDetected(AudioAlert onAnomalyDetected) {
        this.onAnomalyDetected = onAnomalyDetected;
    }

    public void setOnBoot(AudioAlert onBoot) {
        this.onBoot = onBoot;
    }

    public void setOnCorneringDetected(AudioAlert onCorneringDetected) {
        this.onCorneringDetected = onCorneringDetected;
    }

    public void setOnDummyVideoCaptured(AudioAlert onDummyVideoCaptured) {
        this.onDummyVideoCaptured = onDummyVideoCaptured;
    }

    public void setOnExternalImageRequestDone(AudioAlert onExternalImageRequestDone) {
        this.onExternalImageRequestDone = onExternalImageRequestDone;
    }

    public void setOnExternalVideoCaptureStarted(AudioAlert onExternalVideoCaptureStarted) {
        this.onExternalVideoCaptureStarted = onExternalVideoCaptureStarted;
    }

    public void setOnHarshAccelerationDetected(AudioAlert onHarshAccelerationDetected) {
        this.onHarshAccelerationDetected = onHarshAccelerationDetected;
    }

    public void setOnHarshBrakingDetected(AudioAlert onHarshBrakingDetected) {
        this.onHarshBrakingDetected = onHarshBrakingDetected;
    }

    public void setOnIdlingDetected(AudioAlert onIdlingDetected) {
        this.onIdlingDetected = onIdlingDetected;
    }

    public void setOnLaneDeparture(AudioAlert onLaneDeparture) {
        this.onLaneDeparture = onLaneDeparture;
    }

    public void setOnLaneDrift(AudioAlert onLaneDrift) {
        this.onLaneDrift = onLaneDrift;
    }

    public void setOnShuttingDown(AudioAlert onShuttingDown) {
        this.onShuttingDown = onShuttingDown;
    }

    public void setOnSpeedLimitCrossed(AudioAlert onSpeedLimitCrossed) {
        this.onSpeedLimitCrossed = onSpeedLimitCrossed;
    }

    public void setOnSpeedSignDetected(AudioAlert onSpeedSignDetected) {
        this.onSpeedSignDetected = onSpeedSignDetected;
    }

    public void setOnSpeedSignViolated(AudioAlert onSpeedSignViolated) {
        this.onSpeedSignViolated = onSpeedSignViolated;
    }

    public void setOnStopSignDetected(AudioAlert onStopSignDetected) {
        this.onStopSignDetected = onStopSignDetected;
    }

    public void setOnStopSignViolated(AudioAlert onStopSignViolated) {
        this.onStopSignViolated = onStopSignViolated;
    }

    public void setOnTGCalibrationDone(AudioAlert onTGCalibrationDone) {
        this.onTGCalibrationDone = onTGCalibrationDone;
    }

    public void setOnTGCalibrationProgress(AudioAlert onTGCalibrationProgress) {
        this.onTGCalibrationProgress = onTGCalibrationProgress;
    }

    public void setOnTailGatingDetected(AudioAlert onTailGatingDetected) {
        this.onTailGatingDetected = onTailGatingDetected;
    }

    public void setOnTailGatingWarning(AudioAlert onTailGatingWarning) {
        this.onTailGatingWarning = onTailGatingWarning;
    }

    public void setOnTripEnded(AudioAlert onTripEnded) {
        this.onTripEnded = onTripEnded;
    }

    public void setOnTripStarted(AudioAlert onTripStarted) {
        this.onTripStarted = onTripStarted;
    }

    public void setOnWifiConnected(AudioAlert onWifiConnected) {
        this.onWifiConnected = onWifiConnected;
    }

    public void setOnWifiDisconnected(AudioAlert onWifiDisconnected) {
        this.onWifiDisconnected = onWifiDisconnected;
    }

    public void setOverrideDefaults(boolean overrideDefaults) {
        this.overrideDefaults = overrideDefaults;
    }

    // One spoken alert: the phrase, plus whether to suppress it on automatic trips. Both fields
    // are set only in the constructor and have no setters.
    public static class AudioAlert {

        /**
         * These constraints reject null, empty or whitespace-only text only when a Bean Validation
         * validator is run on the object.
         */
        @NotNull
        @NotBlank
        @JsonProperty(required = true)
        private String textToSpeak;

        /**
         * Under Jackson's default handling of a missing primitive creator argument, this becomes
         * false when absent from the JSON.
         */
        private boolean disableForAutomaticTrips;

        @JsonIgnore
        public AudioAlert(String textToSpeak) {
            this(textToSpeak, false);
        }

        @Override
        public String toString() {
            // The output looks like AudioAlert{textToSpeak='cornering',
            // disableForAutomaticTrips=false}.
            final StringBuilder sb = new StringBuilder("AudioAlert{");
            sb.append("textToSpeak='").append(textToSpeak).append('\'');
            sb.append(", disableForAutomaticTrips=").append(disableForAutomaticTrips);
            sb.append('}');
            return sb.toString();
        }

        /**
         * The creator Jackson uses; both JSON properties are passed in by name.
         */
        @JsonCreator
        public AudioAlert(@JsonProperty("textToSpeak") String textToSpeak,
                          @JsonProperty("disableForAutomaticTrips") boolean disableForAutomaticTrips) {
            // The text is passed to DeviceUtils.checkNotNull, together with its message, before it
            // is stored.
            DeviceUtils.checkNotNull("textToSpeak cannot be null", textToSpeak);
            this.textToSpeak = textToSpeak;
            this.disableForAutomaticTrips = disableForAutomaticTrips;
        }

        public String getTextToSpeak() {
            return textToSpeak;
        }

        public boolean isDisableForAutomaticTrips() {
            return disableForAutomaticTrips;
        }
    }
}
