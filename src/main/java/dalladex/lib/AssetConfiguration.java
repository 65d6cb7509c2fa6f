/*
 * Holds one asset's settings as plain public fields, with no logic except one derived getter. The
 * outer object carries identity, package lists and driver defaults. It points to a nested
 * Configuration that groups per-event switches, media capture settings, detection thresholds,
 * sensor tuning and LED notification patterns, and Configuration may in turn hold a list of
 * WifiCredentials. Each value comes from its field initializer or, where none is given, from
 * Java's zero, false or null default, so a newly built object already carries a full default set.
 * Nothing here validates ranges or formats, so readers see whatever value was last assigned.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@Keep
class AssetConfiguration {
    /**
     * The asset id has no initializer and is null until assigned; active starts false for the same
     * reason.
     */
    public String assetId;
    public boolean active;
    /**
     * None of the four package lists has an initializer, so each starts as null rather than empty
     * and must be null-checked before iterating.
     */
    public List<String> packages;
    public List<String> plusPackages;
    public List<String> standardPackages;
    public List<String> standardPlusPackages;
    /**
     * Driver id and driver name each pair with an UpdatedAt string. All four are plain text, and
     * nothing here parses or compares the timestamps.
     */
    public String defaultDriverId;
    public String defaultDriverIdUpdatedAt;
    public String defaultDriverName;
    public String defaultDriverNameUpdatedAt;
    /**
     * Null on a new AssetConfiguration, because the empty constructor does not create a
     * Configuration.
     */
    public Configuration configuration;
    public String cameraType;
    public String fleetId;

    /**
     * Static nested holder for one access point. It declares no constructor, so Java's default one
     * leaves both fields null until set.
     */
    @Keep
    public static class WifiCredentials {
        public String ssid;
        /**
         * Stored as given; no code in this class decrypts or checks it.
         */
        public String passwordEncrypted;
    }

    /**
     * The constructor runs no code, so every field ends up with its declared initializer or with
     * zero, false or null.
     */
    public AssetConfiguration() { }

    /**
     * Static nested, so it can be built without an outer AssetConfiguration. Defaults differ field
     * by field: a few event kinds come enabled with media capture, while most stay off until set.
     */
    @Keep
    public static class Configuration {
        /**
         * None of the sixteen EDVR switches in this run has an initializer, so all of them start
         * false.
         */
        public boolean cellphoneDistractionEDVREnabled;
        public boolean useStaticEndpointForDVR;
        public boolean distractedDrivingEDVREnabled;
        public boolean drowsyDrivingEDVREnabled;
        public boolean tailgatingEDVREnabled;
        public boolean speedingEDVREnabled;
        public boolean corneringEDVREnabled;
        public boolean harshAccelerationEDVREnabled;
        public boolean hardBrakingEDVREnabled;
        public boolean maxSpeedEDVREnabled;
        public boolean laneDriftEDVREnabled;
        public boolean laneDepartureEDVREnabled;
        public boolean anomalyEDVREnabled;
        public boolean customEventsEDVREnabled;
        public boolean forwardCollisionWarningEDVREnabled;
        public boolean stopSignEDVREnabled;
        /**
         * No initializer, so the storage duration starts at 0.
         */
        public int edvrStorageDuration;

        /**
         * Both TTC thresholds default to 1.00, while tailgatingTimeThreshold defaults to 15 and
         * tailgatingSensitivity to 0.
         */
        public float tailgatingTTCThreshold = 1.00f;
        public int tailgatingTimeThreshold = 15;
        public int tailgatingSensitivity;
        public float forwardCollisionWarningTTCThreshold = 1.00f;
        /**
         * The enable flags in this block have no initializers and start false.
         * forwardCollisionWarningEnabled and drowsyDrivingEnabled further down are different: they
         * start true.
         */
        public boolean corneringEnabled;
        public boolean distractedDrivingEnabled;
        public boolean laneDriftEnabled;
        public boolean laneDepartureEnabled;
        public boolean tailgatingEnabled;
        public boolean maxSpeedEnabled;
        public boolean stopSignEnabled;
        /**
         * Speeding allowance, upper limit and minimum enforced posted speed all start at 0; this
         * class fixes no unit for them.
         */
        public int speedingAllowance;
        public int speedUpperLimit;
        public int minimumPostedSpeedEnforced;
        public boolean speedingEnabled;
        public boolean ignoreSchoolZoneSpeedingViolations;
        public boolean hardBrakingEnabled;
        /**
         * The hard braking, harsh acceleration and cornering thresholds are floats with no
         * initializer, so each starts at 0.0.
         */
        public float hardBrakingThreshold;
        public boolean harshAccelerationEnabled;
        public float harshAccelerationThreshold;
        public float corneringThreshold;
        public boolean anomalyEnabled;
        public boolean usePreviousLaneCalibration;
        public boolean useLongExposureCapture;
        public float potentialCrashThreshold = 25.0f;
        /**
         * This is a float given the int literal 65, which Java widens to 65.0f.
         */
        public float drowsinessThreshold = 65;
        /**
         * These two detection switches default to true, unlike the enable flags above. The three
         * distraction switches after them are set to false explicitly.
         */
        public boolean forwardCollisionWarningEnabled = true;
        public boolean drowsyDrivingEnabled = true;
        public boolean enableSmokingWhileDrivingDistraction = false;
        public boolean enableDrinkingWhileDrivingDistraction = false;
        public boolean enableCellphoneDistraction = false;
        public boolean instantlyPushViolations;
        /**
         * The max speed pre- and post-event durations have no initializers and start at 0.
         */
        public int  postEventVideoDurationMaxSpeed;
        public int  preEventVideoDurationMaxSpeed;

        /**
         * Only three event kinds get non-zero pre/post durations by default: forward collision
         * warning, drowsy driving and cellphone distraction. For example, forward collision
         * warning keeps 9 before and 5 after, 14 in total. Every event kind below starts at 0 for
         * both.
         */
        public int  postEventVideoDurationForwardCollisionWarning = 5;
        public int  preEventVideoDurationForwardCollisionWarning = 9;
        public int  postEventVideoDurationDrowsyDriving = 5;
        public int  preEventVideoDurationDrowsyDriving = 10;
        public int  postEventVideoDurationCellphoneDistraction = 6;
        public int  preEventVideoDurationCellphoneDistraction = 9;

        public int  postEventVideoDurationSpeeding;
        public int  preEventVideoDurationSpeeding;
        public int  postEventVideoDurationTailgating;
        public int  preEventVideoDurationTailgating;
        public int  postEventVideoDurationCornering;
        public int  preEventVideoDurationCornering;
        public int  postEventVideoDurationStopSign;
        public int  preEventVideoDurationStopSign;
        public int  postEventVideoDurationAnomaly;
        public int  preEventVideoDurationAnomaly;
        public int  postEventVideoDurationCustomEvents;
        public int  preEventVideoDurationCustomEvents;
        public int  postEventVideoDurationDistractedDriving;
        public int  preEventVideoDurationDistractedDriving;
        public int  postEventVideoDurationLaneDrift;
        public int  preEventVideoDurationLaneDrift;
        public int  postEventVideoDurationHardBraking;
        public int  preEventVideoDurationHardBraking;
        public int  postEventVideoDurationHarshAcceleration;
        public int  preEventVideoDurationHarshAcceleration;
        public int  postEventVideoDurationLaneDeparture;
        public int  preEventVideoDurationLaneDeparture;

        //Event video resolutions
        public String  eventVideoResolutionHardBraking = "640x360";
        /**
         * Road-event resolutions are text in WIDTHxHEIGHT form. All thirteen in this group default
         * to 640x360, and so do the distracted driving and custom events resolutions declared
         * further down.
         */
        public String  eventVideoResolutionHarshAcceleration = "640x360";
        public String  eventVideoResolutionCornering = "640x360";
        public String  eventVideoResolutionTailgating = "640x360";
        public String  eventVideoResolutionForwardCollisionWarning = "640x360";
        public String  eventVideoResolutionLaneDeparture = "640x360";
        public String  eventVideoResolutionLaneDrift = "640x360";
        public String  eventVideoResolutionSpeeding = "640x360";
        public String  eventVideoResolutionStopSignViolation = "640x360";
        public String  eventVideoResolutionAnomaly = "640x360";
        public String  eventVideoResolutionMaxSpeed = "640x360";
        public String  eventVideoResolutionDrowsyDriving = "640x360";
        public String  eventVideoResolutionCellphoneDistraction = "640x360";

        //Event video qualities
        public int  eventVideoQualityHardBraking = 10;
        /**
         * Every quality in this group defaults to 10. eventVideoQualityDistractedDriving and
         * eventVideoQualityCustomEvents are declared later without initializers, so those two
         * start at 0 unless set.
         */
        public int  eventVideoQualityHarshAcceleration = 10;
        public int  eventVideoQualityCornering = 10;
        public int  eventVideoQualityTailgating = 10;
        public int  eventVideoQualityForwardCollisionWarning = 10;
        public int  eventVideoQualityLaneDeparture = 10;
        public int  eventVideoQualityLaneDrift = 10;
        public int  eventVideoQualitySpeeding = 10;
        public int  eventVideoQualityStopSignViolation = 10;
        public int  eventVideoQualityAnomaly = 10;
        public int  eventVideoQualityMaxSpeed = 10;
        public int eventVideoQualityDrowsyDriving = 10;
        public int eventVideoQualityCellphoneDistraction = 10;


        //Event image resolution
        public String eventImageResolution = "640x360";
        /**
         * The image resolution has a default, but eventImageQuality has none and starts at 0.
         */
        public int eventImageQuality;

        public int  eventVideoQualityDistractedDriving;
        /**
         * Capture defaults follow the duration defaults: these three kinds capture media by
         * default, while the eleven captureMediaOnEvent flags below start false.
         */
        public boolean captureMediaOnEventForwardCollisionWarning = true;
        public boolean captureMediaOnEventDrowsyDriving = true;
        public boolean captureMediaOnEventCellphoneDistraction = true;

        public int  eventVideoQualityCustomEvents;

        public boolean captureMediaOnEventDistractedDriving;
        public boolean captureMediaOnEventHardBraking;
        public boolean captureMediaOnEventHarshAcceleration;
        public boolean captureMediaOnEventCornering;
        public boolean captureMediaOnEventAnomaly;
        public boolean captureMediaOnEventMaxSpeed;
        public boolean captureMediaOnEventTailgating;
        public boolean captureMediaOnEventSpeeding;
        public boolean captureMediaOnEventStopSignViolation;
        public boolean captureMediaOnEventLaneDeparture;
        public boolean captureMediaOnEventLaneDrift;
        @Nullable
        public List<WifiCredentials> accessPoints;
        public boolean useAccessPoints;

        /**
         * The nine locee values are doubles, in kilometres or degrees as their names state. All
         * start at 0.0, and nothing here checks them against one another.
         */
        public double loceeMaxMatchDistanceKm;
        public double loceeMaxBearingDiffDegrees;
        public double loceeTilePaddingKm;
        public double loceeQueryCacheHalfTileSizeKm;
        public double loceeTileHalfSideLengthKm;
        public double loceeMaxOverlapForOldBoxDeletion;
        public double loceeAccuracyPaddingKm;
        public double loceeTileBorderKm;
        public double loceeMinTileWidthKm;


        public boolean driverPersistenceEnabled;

        /**
         * Derives the seat side by an exact, case-sensitive match of defaultDriverSeatSide against
         * right. With the default left it returns false, and it also returns false for Right or
         * null, because equals called on the literal cannot throw on null. It reads a field
         * declared below, which is already set because initializers run at construction.
         */
        public boolean isRightHandDrive() {
            return "right".equals(defaultDriverSeatSide);
        }

        public boolean enableDriverCamera = true;
        public boolean enableMediaTextInscription = true;
        public String infraredLEDMode = "auto";
        public String gpsLocationCaptureFrequency = "low";
        public boolean enableCrowdsourcedSpeedsigns = true;
        public String debugMediaDataTransfer = "medium";
        /**
         * Media type per event kind is text. Every default is video except max speed, which is
         * none, and forward collision warning, which is image.
         */
        public String eventMediaTypeHardBraking = "video";
        public String eventMediaTypeHarshAcceleration = "video";
        public String eventMediaTypeCornering = "video";
        public String eventMediaTypeSpeeding = "video";
        public String eventMediaTypeMaxSpeed = "none";
        /**
         * The capital G sets this name apart from the other tailgating fields.
         */
        public String eventMediaTypeTailGating = "video";
        public String eventMediaTypeForwardCollisionWarning = "image";
        public String eventMediaTypeStopSignViolation = "video";
        public String eventMediaTypeLaneDrift = "video";
        public String eventMediaTypeLaneDeparture = "video";
        public String eventMediaTypeAnomaly = "video";
        public String eventMediaTypeDistraction = "video";
        public String eventMediaTypeDrowsyDriving = "video";
        public String eventMediaTypeCellphoneDistraction = "video";
        public String eventMediaTypeSmokingDistraction = "video";
        public String eventMediaTypeDrinkingDistraction = "video";
        /**
         * Live telematics is off by default; its push setting is in seconds, 30 by default, as the
         * field name states.
         */
        public boolean enableLiveTelematics = false;
        public int liveTelematicsPushFrequencySeconds = 30;
        public int shutDownTimeAfterIgnitionOff = 60;
        /**
         * The wiggle sensor is off and its three thresholds start at 0. The gSensor short-trip
         * thresholds further down instead default to 1 mile and 120 seconds.
         */
        public boolean wiggleSensorEnabled;
        public float wiggleSensorShortTripDistanceThresholdMiles;
        public int wiggleSensorShortTripTimeThresholdSeconds;
        public int wiggleSensorIgnitionOffCheckMinimumDurationSeconds;
        public int deviceAudioVolume = 8;
        public boolean enableSystemLogs;
        public boolean APNSwitchSupported;
        /**
         * Null by default, whereas allowedBluetoothBroadcastSchemas below starts as an empty
         * ArrayList. Readers must handle null for this list but can iterate that one directly.
         */
        @Nullable
        public List<String> audioAlertsEnabled;
        public List<Integer> allowedBluetoothBroadcastSchemas = new ArrayList<>();
        public String driverIdSource = "wifiDirect";
        /**
         * Both cameras store DVR video at 1280x720 by default, with 10 frames per second each set
         * further down.
         */
        public String dvrStoredVideoResolutionRoad = "1280x720";
        public String dvrStoredVideoResolutionDriver = "1280x720";
        public boolean suspendUponIgnitionOff = true;
        public boolean enablePassiveMode = true;
        /**
         * The road sign defaults pair US with mph, but nothing here ties the two together, so
         * changing one leaves the other as it was.
         */
        public String defaultRoadSignsType = "US";
        public String defaultRoadSignUnits = "mph";
        /**
         * Read by isRightHandDrive, which returns true only for the exact value right.
         */
        public String defaultDriverSeatSide = "left";
        /**
         * LED signalling is off by default. Each of the seven notification groups that follow has
         * a mode, colour, pulse duration, alternate colour and alternate pulse duration, and every
         * group defaults to pulse, red, 500, black, 500.
         */
        public boolean enableNotificationLED = false;
        public String shutdownNotificationLEDMode = "pulse";
        public String shutdownNotificationLEDColor = "red";
        public int shutdownNotificationLEDPulseDuration = 500;
        public String shutdownNotificationLEDAltColor = "black";
        public int shutdownNotificationLEDAltPulseDuration = 500;

        public String noPowerSupplyNotificationLEDMode = "pulse";
        public String noPowerSupplyNotificationLEDColor = "red";
        public int noPowerSupplyNotificationLEDPulseDuration = 500;
        public String noPowerSupplyNotificationLEDAltColor = "black";
        public int noPowerSupplyNotificationLEDAltPulseDuration = 500;

        public String ignitionOffNotificationLEDMode = "pulse";
        public String ignitionOffNotificationLEDColor = "red";
        public int ignitionOffNotificationLEDPulseDuration = 500;
        public String ignitionOffNotificationLEDAltColor = "black";
        public int ignitionOffNotificationLEDAltPulseDuration = 500;

        public String companionConnectionNotificationLEDMode = "pulse";
        public String companionConnectionNotificationLEDColor = "red";
        public int companionConnectionNotificationLEDPulseDuration = 500;
        public String companionConnectionNotificationLEDAltColor = "black";
        public int companionConnectionNotificationLEDAltPulseDuration = 500;

        public String tripMonitoringNotificationLEDMode = "pulse";
        public String tripMonitoringNotificationLEDColor = "red";
        public int tripMonitoringNotificationLEDPulseDuration = 500;
        public String tripMonitoringNotificationLEDAltColor = "black";
        public int tripMonitoringNotificationLEDAltPulseDuration = 500;

        public String unassignedTripsWarningNotificationLEDMode = "pulse";
        public String unassignedTripsWarningNotificationLEDColor = "red";
        public int unassignedTripsWarningNotificationLEDPulseDuration = 500;
        public String unassignedTripsWarningNotificationLEDAltColor = "black";
        public int unassignedTripsWarningNotificationLEDAltPulseDuration = 500;

        public String idleNotificationLEDMode = "pulse";
        public String idleNotificationLEDColor = "red";
        public int idleNotificationLEDPulseDuration = 500;
        public String idleNotificationLEDAltColor = "black";
        public int idleNotificationLEDAltPulseDuration = 500;

        public String defaultLanguageCode = "en-US";
        /**
         * A date pattern in letter form: a four-digit year, a two-digit month and a two-digit day,
         * separated by hyphens.
         */
        public String mediaTextInscriptionDateFormat = "yyyy-MM-dd";
        public boolean enableFRDriverIdentification = true;
        public boolean enableFRExperimentation = false;
        /**
         * Periodic capture is off by default. The 300-second interval is one capture every five
         * minutes, and both the road and driver images default to quality 10 at 1280x720.
         */
        public boolean periodicImageCaptureEnabled = false;
        public int periodicImageCaptureIntervalSeconds = 300;
        public String periodicImageCaptureImageType = "sideBySide";
        public String periodicImageCaptureImageTypeMainFrame = "road";
        public int periodicImageCaptureQuality = 10;
        public String periodicImageCaptureResolution = "1280x720";
        public int periodicImageCaptureDriverCameraQuality = 10;
        public String periodicImageCaptureDriverCameraResolution = "1280x720";

        public float poseVarianceThreshold = 34179.0f;
        public float maxHighPoseVarianceFramesRatio = 0.5f;
        public float yawDistractionSpeedThresholdMph = 19;
        public float pitchDistractionSpeedThresholdMph = 3.2f;
        /**
         * By default the warning minimum severity, 50, sits below the trigger minimum, 55. The
         * minimum yaw duration is 7 while the minimum pitch duration is 3.5.
         */
        public float warningMinimumSeverityDistractedDriving = 50;
        public float triggerMinimumSeverityDistractedDriving = 55;
        public float minYawDistractionDurationSeconds = 7;
        public float minimumPitchDistractionDurationSeconds = 3.5f;
        public float yawCalibrationThresholdDegrees = 55;
        public String eventVideoResolutionDistractedDriving = "640x360";
        public float minimumFDSuccessRateDistraction = 0.5f;
        public float landmarkVarianceThreshold = 4.0f;
        public float eyeOpenRatio = 0.8f;

        /**
         * Every event video type defaults to sideBySide, and so do the two custom-event types
         * further down.
         */
        public String hardBrakingEventVideoType = "sideBySide";
        public String harshAccelerationEventVideoType = "sideBySide";
        public String corneringEventVideoType = "sideBySide";
        public String speedingEventVideoType = "sideBySide";
        public String maxSpeedEventVideoType = "sideBySide";
        public String tailgatingEventVideoType = "sideBySide";
        public String forwardCollisionWarningEventVideoType = "sideBySide";
        public String stopSignEventVideoType = "sideBySide";
        public String laneDriftEventVideoType = "sideBySide";
        public String laneDepartureEventVideoType = "sideBySide";
        public String anomalyEventVideoType = "sideBySide";
        public String distractedDrivingEventVideoType = "sideBySide";
        public String drowsyDrivingEventVideoType = "sideBySide";
        public String cellphoneDistractionEventVideoType = "sideBySide";

        /**
         * Minimum trigger speeds are floats in mph. The cellphone distraction default is negative,
         * unlike the others.
         */
        public float triggerMinimumSpeedLaneDriftMph = 30;
        public float triggerMinimumSpeedTailgatingMph = 40;
        public float triggerMinimumSpeedForwardCollisionWarningMph = 40;
        public float triggerMinimumSpeedDrowsinessMph = 6.25f;
        public float triggerMinimumSpeedCellphoneDistractionMph = -100;
        /**
         * The upload severity minima mix float and int types across event kinds. All default to 0
         * except the forward collision warning one, which defaults to 4.
         */
        public float mediaUploadMinimumSeverityHarshBraking = 0;
        public float mediaUploadMinimumSeverityHarshAcceleration = 0;
        public float mediaUploadMinimumSeverityCornering = 0;
        public int mediaUploadMinimumSeveritySpeeding = 0;

        public int mediaUploadMinimumSeverityStopSignViolation = 0;
        public int mediaUploadMinimumSeverityAnomaly = 0;
        public int mediaUploadMinimumSeverityMaxSpeed = 0;
        public int mediaUploadMinimumSeverityDistractedDriving = 0;
        public float mediaUploadMinimumSeverityTailgating = 0;
        public float mediaUploadMinimumSeverityForwardCollisionWarningTTCThreshold = 4;
        public int mediaUploadMinimumSeverityDrowsyDriving = 0;

        public String eventVideoResolutionCustomEvents = "640x360";
        /**
         * Custom event image and video capture both start false, since neither has an initializer.
         */
        public boolean customEventImageEnabled;
        public boolean customEventVideoEnabled;
        public String customEventsEventVideoType = "sideBySide";
        public String customEventImageVideoType = "sideBySide";

        /**
         * The driver-camera resolutions cover fifteen event kinds in one run, distracted driving
         * and custom events included, and all default to 640x360.
         */
        public String  eventVideoDriverCameraResolutionHardBraking = "640x360";
        public String  eventVideoDriverCameraResolutionHarshAcceleration = "640x360";
        public String  eventVideoDriverCameraResolutionCornering = "640x360";
        public String  eventVideoDriverCameraResolutionTailgating = "640x360";
        public String  eventVideoDriverCameraResolutionForwardCollisionWarning = "640x360";
        public String  eventVideoDriverCameraResolutionLaneDeparture = "640x360";
        public String  eventVideoDriverCameraResolutionLaneDrift = "640x360";
        public String  eventVideoDriverCameraResolutionSpeeding = "640x360";
        public String  eventVideoDriverCameraResolutionStopSignViolation = "640x360";
        public String  eventVideoDriverCameraResolutionAnomaly = "640x360";
        public String  eventVideoDriverCameraResolutionMaxSpeed = "640x360";
        public String  eventVideoDriverCameraResolutionDistractedDriving = "640x360";
        public String  eventVideoDriverCameraResolutionCustomEvents = "640x360";
        public String  eventVideoDriverCameraResolutionDrowsyDriving = "640x360";
        public String  eventVideoDriverCameraResolutionCellphoneDistraction = "640x360";

        //Event video qualities
        public int  eventVideoDriverCameraQualityHardBraking = 10;
        /**
         * Unlike the road-camera qualities, every driver-camera quality defaults to 10, distracted
         * driving and custom events included.
         */
        public int  eventVideoDriverCameraQualityHarshAcceleration = 10;
        public int  eventVideoDriverCameraQualityCornering = 10;
        public int  eventVideoDriverCameraQualityTailgating = 10;
        public int  eventVideoDriverCameraQualityForwardCollisionWarning = 10;
        public int  eventVideoDriverCameraQualityLaneDeparture = 10;
        public int  eventVideoDriverCameraQualityLaneDrift = 10;
        public int  eventVideoDriverCameraQualitySpeeding = 10;
        public int  eventVideoDriverCameraQualityStopSignViolation = 10;
        public int  eventVideoDriverCameraQualityAnomaly = 10;
        public int  eventVideoDriverCameraQualityMaxSpeed = 10;
        public int  eventVideoDriverCameraQualityDistractedDriving = 10;
        public int  eventVideoDriverCameraQualityCustomEvents = 10;
        public int eventVideoDriverCameraQualityDrowsyDriving = 10;
        public int eventVideoDriverCameraQualityCellphoneDistraction = 10;
        
        public boolean useExternalUVCCameraForDMS = false;
        
        /**
         * No initializer, so the stop sign maximum speed starts at 0.
         */
        public int stopSignMaximumSpeed;
        public boolean useGrayscaleDriverCamera = false;
        /**
         * A 20 ms sampling period gives 1000 / 20 = 50 samples a second, with a sample size of 1
         * and a threshold of 0.037 by default.
         */
        public int gSensorSamplingPeriodMillis = 20;
        public int gSensorSampleSize = 1;
        public float gSensorThreshold = 0.037f;
        public int gSensorIgnitionOffThresholdPercentage = 94;
        /**
         * The only long in this group; 120 seconds is two minutes.
         */
        public long gSensorIgnitionOffConfirmationDurationSeconds = 120;
        public int gSensorIgnitionOffConfirmationSpeedMph = 5;
        public float gSensorShortTripDistanceThresholdMiles = 1;
        public int gSensorShortTripTimeThresholdSeconds = 120;
        public int dvrStoredVideoFramesPerSecondRoad = 10;
        public int dvrStoredVideoFramesPerSecondDriver = 10;
        public int timeToMonitorForStopSignViolation = 16;
        public boolean lowDataTransferMode = false;

        /**
         * No initializer, so capturing an image on a tailgating warning starts false.
         */
        public boolean captureImageOnWarningTailgating;
    }
}
