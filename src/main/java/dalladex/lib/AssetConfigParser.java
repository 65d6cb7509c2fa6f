/*
 * Turns a JSON asset-configuration string into a DetectionSettings object. It deserializes the
 * string with the mapper from DeviceUtils, fills one DetectionSettings.Builder, and passes that
 * builder to the DetectionSettings constructor. A few top-level values are clamped into fixed
 * ranges or mapped to fixed numbers. Then each violation type gets its own ViolationConfiguration
 * builder, fed from fields whose names carry that type's suffix, and the built result is stored on
 * the detection builder. If deserialization fails, the IOException propagates and no builder is
 * ever created.
 */
package dalladex.lib;

import java.io.IOException;

/**
 * Holds the single static parse entry point and declares no fields, so separate calls share
 * nothing here beyond whatever DeviceUtils.getJsonMapper hands back.
 */
public class AssetConfigParser {
  /**
   * Callers pass raw JSON text. The result depends only on the nested configuration object, and
   * every violation type below is assigned on the builder before the settings object is created,
   * so a new violation type needs its own block here.
   */
  public static DetectionSettings parse(String jsonAssetParamString) throws IOException {
    // Deserializes into AssetConfiguration and keeps only its nested configuration object.
    // Malformed JSON makes readValue throw an IOException subtype, which leaves parse unchanged.
    // If configuration ends up null, the first field read below throws NullPointerException before
    // anything is built.
    AssetConfiguration.Configuration assetConfiguration =
        DeviceUtils.getJsonMapper().readValue(jsonAssetParamString, AssetConfiguration.class)
            .configuration;

    // All results accumulate on this mutable builder through its public fields. It is turned into
    // DetectionSettings only at the return, so every assignment in this method has to happen
    // before that line.
    DetectionSettings.Builder detection = new DetectionSettings.Builder();

    // The image quality value is what feeds detection.threshold on the next line; it is not stored
    // under any quality name.
    int eventImageQuality = assetConfiguration.eventImageQuality;
    // Clamps into 0..10 by taking the smaller of the value and 10, then the larger of that and 0.
    // For example 12 becomes 10, -3 becomes 0 and 7 stays 7.
    detection.threshold = Math.max(0, Math.min(10, eventImageQuality));
    // The resolution text is first turned into an id by DeviceUtils.resolutionToId, and that id is
    // then forced into 1..3, so an id of 0 becomes 1 and 5 becomes 3. The per-violation resolution
    // ids set further down get no such bound.
    detection.resolution = Math.max(1, Math.min(3, DeviceUtils.resolutionToId(assetConfiguration.eventImageResolution)));
    // Storage duration is bounded to 0..30 before being stored as samplingMode, so 45 yields 30
    // and any negative value yields 0.
    detection.samplingMode = Math.max(0, Math.min(30, assetConfiguration.edvrStorageDuration));
    // The push flag only chooses between two fixed limits; no numeric value from the configuration
    // reaches detection.limit.
    if (assetConfiguration.instantlyPushViolations) {
      // Pushing violations immediately selects the larger limit of 100.
      detection.limit = 100;
    } else {
      // Without immediate pushing the limit is 50, half the other branch.
      detection.limit = 50;
    }
    // The calibration flag is copied unchanged into enabled and is not combined with any of the
    // per-violation enabled flags below.
    detection.enabled = assetConfiguration.usePreviousLaneCalibration;

    // Each violation block below follows the same order. First the chained setters, then
    // eventMediaFileType assigned directly on the builder, then the type-specific setters, then
    // build(). Per-violation values are passed through without clamping.
    ViolationConfiguration.Speeding.Builder speedingBuilder = ViolationConfiguration.Speeding.builder()
        .setEnabled(assetConfiguration.speedingEnabled)
        .setSpeedAllowance(assetConfiguration.speedingAllowance)
        .setMinimumPostedSpeedEnforced(assetConfiguration.minimumPostedSpeedEnforced)
        .setIgnoreSchoolZoneSpeeding(assetConfiguration.ignoreSchoolZoneSpeedingViolations)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventSpeeding)
        .setPastDuration(assetConfiguration.preEventVideoDurationSpeeding)
        .setFutureDuration(assetConfiguration.postEventVideoDurationSpeeding)
        .setQuality(assetConfiguration.eventVideoQualitySpeeding)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionSpeeding))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionSpeeding))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualitySpeeding)
        .setEnableForEDVR(assetConfiguration.speedingEDVREnabled)
        .setMediaType(assetConfiguration.speedingEventVideoType);
    // eventMediaFileType is not set in this chain, so it is assigned on the builder itself. It must
    // happen before build() so the built Speeding config sees it.
    speedingBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeSpeeding;
    // Speeding's own limits, the allowance, minimum posted speed and school-zone flag, were
    // already set in the first chain, so only the minimum upload severity comes after the direct
    // assignment.
    detection.speeding = speedingBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeveritySpeeding)
        .build();

    // Stop sign starts with its allowed maximum speed, then takes the same shared media settings
    // as speeding, each read from a field ending in StopSign or StopSignViolation.
    ViolationConfiguration.StopSign.Builder stopSignBuilder = ViolationConfiguration.StopSign.builder()
        .setAllowedMaximumSpeed(assetConfiguration.stopSignMaximumSpeed)
        .setEnabled(assetConfiguration.stopSignEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventStopSignViolation)
        .setPastDuration(assetConfiguration.preEventVideoDurationStopSign)
        .setFutureDuration(assetConfiguration.postEventVideoDurationStopSign)
        .setQuality(assetConfiguration.eventVideoQualityStopSignViolation)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionStopSignViolation))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionStopSignViolation))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityStopSignViolation)
        .setEnableForEDVR(assetConfiguration.stopSignEDVREnabled)
        .setMediaType(assetConfiguration.stopSignEventVideoType);
    // Reads the StopSignViolation-suffixed media type, matching the suffix used by the quality and
    // resolution fields above rather than the shorter StopSign one.
    stopSignBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeStopSignViolation;
    // The monitoring time is the only stop-sign-specific value added after the direct assignment;
    // it follows the upload severity and precedes build().
    detection.stopSign = stopSignBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityStopSignViolation)
        .setTimeForStopSignViolation(assetConfiguration.timeToMonitorForStopSignViolation)
        .build();

    // Hard braking adds a threshold to the common media settings, and all of its first-chain
    // values come from fields ending in HardBraking.
    ViolationConfiguration.HardBraking.Builder hardBrakingBuilder = ViolationConfiguration.HardBraking.builder()
        .setEnabled(assetConfiguration.hardBrakingEnabled)
        .setThreshold(assetConfiguration.hardBrakingThreshold)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventHardBraking)
        .setPastDuration(assetConfiguration.preEventVideoDurationHardBraking)
        .setFutureDuration(assetConfiguration.postEventVideoDurationHardBraking)
        .setQuality(assetConfiguration.eventVideoQualityHardBraking)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionHardBraking))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionHardBraking))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityHardBraking)
        .setEnableForEDVR(assetConfiguration.hardBrakingEDVREnabled)
        .setMediaType(assetConfiguration.hardBrakingEventVideoType);
    // The media file type for hard braking also uses the HardBraking suffix, like the rest of the
    // first chain.
    hardBrakingBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeHardBraking;
    // The severity is read from the field ending in HarshBraking, while every other hard-braking
    // value uses HardBraking; renaming either configuration field has to keep this pairing intact.
    detection.hardBraking = hardBrakingBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityHarshBraking)
        .build();

    // Harsh acceleration has the same shape as hard braking, an enabled flag and a threshold
    // followed by the common media settings, all from HarshAcceleration-suffixed fields.
    ViolationConfiguration.HarshAcceleration.Builder harshAccelerationBuilder = ViolationConfiguration.HarshAcceleration.builder()
        .setEnabled(assetConfiguration.harshAccelerationEnabled)
        .setThreshold(assetConfiguration.harshAccelerationThreshold)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventHarshAcceleration)
        .setPastDuration(assetConfiguration.preEventVideoDurationHarshAcceleration)
        .setFutureDuration(assetConfiguration.postEventVideoDurationHarshAcceleration)
        .setQuality(assetConfiguration.eventVideoQualityHarshAcceleration)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionHarshAcceleration))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionHarshAcceleration))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityHarshAcceleration)
        .setEnableForEDVR(assetConfiguration.harshAccelerationEDVREnabled)
        .setMediaType(assetConfiguration.harshAccelerationEventVideoType);
    harshAccelerationBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeHarshAcceleration;
    // Only the upload severity is added before build(); harsh acceleration has no other setter
    // after the direct assignment.
    detection.harshAcceleration = harshAccelerationBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityHarshAcceleration)
        .build();

    // Cornering repeats the threshold-plus-media pattern of the two blocks above, with values from
    // Cornering-suffixed fields.
    ViolationConfiguration.Cornering.Builder corneringBuilder = ViolationConfiguration.Cornering.builder()
        .setEnabled(assetConfiguration.corneringEnabled)
        .setThreshold(assetConfiguration.corneringThreshold)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventCornering)
        .setPastDuration(assetConfiguration.preEventVideoDurationCornering)
        .setFutureDuration(assetConfiguration.postEventVideoDurationCornering)
        .setQuality(assetConfiguration.eventVideoQualityCornering)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionCornering))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionCornering))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityCornering)
        .setEnableForEDVR(assetConfiguration.corneringEDVREnabled)
        .setMediaType(assetConfiguration.corneringEventVideoType);
    corneringBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeCornering;
    // As with harsh acceleration, the upload severity is the only value set between the direct
    // assignment and build().
    detection.cornering = corneringBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityCornering)
        .build();

    // Anomaly has no threshold or other type-specific setter in its first chain; it carries only
    // the enabled flag and the common media settings.
    ViolationConfiguration.Anomaly.Builder anomalyBuilder = ViolationConfiguration.Anomaly.builder()
        .setEnabled(assetConfiguration.anomalyEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventAnomaly)
        .setPastDuration(assetConfiguration.preEventVideoDurationAnomaly)
        .setFutureDuration(assetConfiguration.postEventVideoDurationAnomaly)
        .setQuality(assetConfiguration.eventVideoQualityAnomaly)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionAnomaly))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionAnomaly))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityAnomaly)
        .setEnableForEDVR(assetConfiguration.anomalyEDVREnabled)
        .setMediaType(assetConfiguration.anomalyEventVideoType);
    anomalyBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeAnomaly;
    // Upload severity is the single addition for anomaly before the built object is stored.
    detection.anomaly = anomalyBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityAnomaly)
        .build();

    // Tailgating sets two extra values ahead of the common ones: whether an image is captured on a
    // tailgating warning, and the time-to-collision threshold.
    ViolationConfiguration.TailGating.Builder tailGatingBuilder = ViolationConfiguration.TailGating.builder()
        .setCaptureImageForTailGatingWarning(assetConfiguration.captureImageOnWarningTailgating)
        .setTtcThreshold(assetConfiguration.tailgatingTTCThreshold)
        .setEnabled(assetConfiguration.tailgatingEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventTailgating)
        .setPastDuration(assetConfiguration.preEventVideoDurationTailgating)
        .setFutureDuration(assetConfiguration.postEventVideoDurationTailgating)
        .setQuality(assetConfiguration.eventVideoQualityTailgating)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionTailgating))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionTailgating))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityTailgating)
        .setEnableForEDVR(assetConfiguration.tailgatingEDVREnabled)
        .setMediaType(assetConfiguration.tailgatingEventVideoType);
    // The media type comes from the field spelled TailGating, while the other tailgating fields in
    // this block use Tailgating.
    tailGatingBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeTailGating;
    // Three values follow the direct assignment, in this order: the trigger minimum speed from the
    // Mph field, the duration threshold, and the upload severity.
    detection.tailGating = tailGatingBuilder
        .setTriggerMinimumSpeed(assetConfiguration.triggerMinimumSpeedTailgatingMph)
        .setDurationThreshold(assetConfiguration.tailgatingTimeThreshold)
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityTailgating)
        .build();

    // Resolution ids here come from DeviceUtils.resolutionToId, the converter used for the
    // top-level resolution, and not from VideoResolutionUtil.parseResolution. No 1..3 clamp is
    // applied.
    ViolationConfiguration.ForwardCollisionWarning.Builder forwardCollisionWarningBuilder = ViolationConfiguration.ForwardCollisionWarning.builder()
        .setEnabled(assetConfiguration.forwardCollisionWarningEnabled)
        .setTtcThreshold(assetConfiguration.forwardCollisionWarningTTCThreshold)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventForwardCollisionWarning)
        .setPastDuration(assetConfiguration.preEventVideoDurationForwardCollisionWarning)
        .setFutureDuration(assetConfiguration.postEventVideoDurationForwardCollisionWarning)
        .setQuality(assetConfiguration.eventVideoQualityForwardCollisionWarning)
        .setResolutionId(DeviceUtils.resolutionToId(assetConfiguration.eventVideoResolutionForwardCollisionWarning))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityForwardCollisionWarning)
        .setDriverCameraResolutionId(DeviceUtils.resolutionToId(assetConfiguration.eventVideoDriverCameraResolutionForwardCollisionWarning))
        .setEnableForEDVR(assetConfiguration.forwardCollisionWarningEDVREnabled);
    // Forward collision warning ends its first chain at the EDVR flag, so the media type that
    // other blocks set early is left for the second chain here.
    forwardCollisionWarningBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeForwardCollisionWarning;
    // Media type, trigger minimum speed in mph and upload severity are all set in this chain. The
    // severity is read from the field whose name ends in TTCThreshold.
    detection.forwardCollisionWarning = forwardCollisionWarningBuilder
        .setMediaType(assetConfiguration.forwardCollisionWarningEventVideoType)
        .setTriggerMinimumSpeed(assetConfiguration.triggerMinimumSpeedForwardCollisionWarningMph)
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityForwardCollisionWarningTTCThreshold)
        .build();

    // Lane departure carries only the enabled flag and the common media settings, each from a
    // LaneDeparture-suffixed field.
    ViolationConfiguration.LaneDeparture.Builder laneDepartureBuilder = ViolationConfiguration.LaneDeparture.builder()
        .setEnabled(assetConfiguration.laneDepartureEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventLaneDeparture)
        .setPastDuration(assetConfiguration.preEventVideoDurationLaneDeparture)
        .setFutureDuration(assetConfiguration.postEventVideoDurationLaneDeparture)
        .setQuality(assetConfiguration.eventVideoQualityLaneDeparture)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionLaneDeparture))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionLaneDeparture))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityLaneDeparture)
        .setEnableForEDVR(assetConfiguration.laneDepartureEDVREnabled)
        .setMediaType(assetConfiguration.laneDepartureEventVideoType);
    laneDepartureBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeLaneDeparture;
    // build() is called straight after the direct assignment, with no upload severity or other
    // setter, so those values stay as the builder already had them.
    detection.laneDeparture = laneDepartureBuilder.build();

    // Lane drift uses the same common media settings as lane departure, read from
    // LaneDrift-suffixed fields.
    ViolationConfiguration.LaneDrift.Builder laneDriftBuilder = ViolationConfiguration.LaneDrift.builder()
        .setEnabled(assetConfiguration.laneDriftEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventLaneDrift)
        .setPastDuration(assetConfiguration.preEventVideoDurationLaneDrift)
        .setFutureDuration(assetConfiguration.postEventVideoDurationLaneDrift)
        .setQuality(assetConfiguration.eventVideoQualityLaneDrift)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionLaneDrift))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionLaneDrift))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityLaneDrift)
        .setEnableForEDVR(assetConfiguration.laneDriftEDVREnabled)
        .setMediaType(assetConfiguration.laneDriftEventVideoType);
    laneDriftBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeLaneDrift;
    // Only a trigger minimum speed, taken from the Mph-suffixed field, is added; lane drift sets
    // no upload severity.
    detection.laneDrift = laneDriftBuilder
        .setTriggerMinimumSpeed(assetConfiguration.triggerMinimumSpeedLaneDriftMph)
        .build();

    // The speed limit comes from speedUpperLimit while the enabled flag and media settings come
    // from MaxSpeed-suffixed fields; both sets feed this one upper-speed-limit configuration.
    ViolationConfiguration.UpperSpeedLimit.Builder upperSpeedLimitBuilder = ViolationConfiguration.UpperSpeedLimit.builder()
        .setSpeedLimit(assetConfiguration.speedUpperLimit)
        .setEnabled(assetConfiguration.maxSpeedEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventMaxSpeed)
        .setPastDuration(assetConfiguration.preEventVideoDurationMaxSpeed)
        .setFutureDuration(assetConfiguration.postEventVideoDurationMaxSpeed)
        .setQuality(assetConfiguration.eventVideoQualityMaxSpeed)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionMaxSpeed))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionMaxSpeed))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityMaxSpeed)
        .setEnableForEDVR(assetConfiguration.maxSpeedEDVREnabled)
        .setMediaType(assetConfiguration.maxSpeedEventVideoType);
    upperSpeedLimitBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeMaxSpeed;
    // Upload severity is read from the MaxSpeed-suffixed field, matching the media settings above.
    detection.upperSpeedLimit = upperSpeedLimitBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityMaxSpeed)
        .build();

    // Distracted driving first takes the common media settings from fields ending in
    // DistractedDriving.
    ViolationConfiguration.DistractedDriving.Builder distractedDrivingBuilder = ViolationConfiguration.DistractedDriving.builder()
        .setEnabled(assetConfiguration.distractedDrivingEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventDistractedDriving)
        .setPastDuration(assetConfiguration.preEventVideoDurationDistractedDriving)
        .setFutureDuration(assetConfiguration.postEventVideoDurationDistractedDriving)
        .setQuality(assetConfiguration.eventVideoQualityDistractedDriving)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionDistractedDriving))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionDistractedDriving))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityDistractedDriving)
        .setEnableForEDVR(assetConfiguration.distractedDrivingEDVREnabled)
        .setMediaType(assetConfiguration.distractedDrivingEventVideoType);
    // The media file type here is read from the field ending in Distraction, not from the
    // DistractedDriving-suffixed one the rest of this block uses.
    distractedDrivingBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeDistraction;
    // Five values follow: upload severity, the yaw and pitch speed thresholds from Mph fields,
    // then the warning threshold from the warning minimum severity and the violation threshold
    // from the trigger minimum severity.
    detection.distractedDriving = distractedDrivingBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityDistractedDriving)
        .setYawDistractionSpeedThreshold(assetConfiguration.yawDistractionSpeedThresholdMph)
        .setPitchDistractionSpeedThreshold(assetConfiguration.pitchDistractionSpeedThresholdMph)
        .setWarningThreshold(assetConfiguration.warningMinimumSeverityDistractedDriving)
        .setViolationThreshold(assetConfiguration.triggerMinimumSeverityDistractedDriving)
        .build();

    // Drowsy driving takes the common media settings from DrowsyDriving-suffixed fields.
    ViolationConfiguration.DrowsyDriving.Builder drowsyDrivingBuilder = ViolationConfiguration.DrowsyDriving.builder()
        .setEnabled(assetConfiguration.drowsyDrivingEnabled)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventDrowsyDriving)
        .setPastDuration(assetConfiguration.preEventVideoDurationDrowsyDriving)
        .setFutureDuration(assetConfiguration.postEventVideoDurationDrowsyDriving)
        .setQuality(assetConfiguration.eventVideoQualityDrowsyDriving)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionDrowsyDriving))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionDrowsyDriving))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityDrowsyDriving)
        .setEnableForEDVR(assetConfiguration.drowsyDrivingEDVREnabled)
        .setMediaType(assetConfiguration.drowsyDrivingEventVideoType);
    drowsyDrivingBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeDrowsyDriving;
    // Along with the upload severity, a drowsiness threshold and a minimum speed in mph are added,
    // in that order, before build().
    detection.drowsyDriving = drowsyDrivingBuilder
        .setMediaUploadMinimumSeverity(assetConfiguration.mediaUploadMinimumSeverityDrowsyDriving)
        .setMinimumDrowsinessThreshold(assetConfiguration.drowsinessThreshold)
        .setMinimumSpeedThreshold(assetConfiguration.triggerMinimumSpeedDrowsinessMph)
        .build();

    // The enabled flag is read from enableCellphoneDistraction, the same enable-prefixed naming
    // that smoking and drinking use below, rather than from a field ending in Enabled.
    ViolationConfiguration.CellphoneDistraction.Builder cellphoneDistractionBuilder = ViolationConfiguration.CellphoneDistraction.builder()
        .setEnabled(assetConfiguration.enableCellphoneDistraction)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventCellphoneDistraction)
        .setPastDuration(assetConfiguration.preEventVideoDurationCellphoneDistraction)
        .setFutureDuration(assetConfiguration.postEventVideoDurationCellphoneDistraction)
        .setQuality(assetConfiguration.eventVideoQualityCellphoneDistraction)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionCellphoneDistraction))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionCellphoneDistraction))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityCellphoneDistraction)
        .setEnableForEDVR(assetConfiguration.cellphoneDistractionEDVREnabled)
        .setMediaType(assetConfiguration.cellphoneDistractionEventVideoType);
    cellphoneDistractionBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeCellphoneDistraction;
    // Only a minimum speed in mph is added; cellphone distraction sets no upload severity.
    detection.cellphoneDistraction = cellphoneDistractionBuilder
        .setMinimumSpeedThreshold(assetConfiguration.triggerMinimumSpeedCellphoneDistractionMph)
        .build();

    // Smoking and drinking share the cellphone distraction media settings
    ViolationConfiguration.SmokingDistraction.Builder smokingDistractionBuilder = ViolationConfiguration.SmokingDistraction.builder()
        .setEnabled(assetConfiguration.enableSmokingWhileDrivingDistraction)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventCellphoneDistraction)
        .setPastDuration(assetConfiguration.preEventVideoDurationCellphoneDistraction)
        .setFutureDuration(assetConfiguration.postEventVideoDurationCellphoneDistraction)
        .setQuality(assetConfiguration.eventVideoQualityCellphoneDistraction)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionCellphoneDistraction))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionCellphoneDistraction))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityCellphoneDistraction)
        .setEnableForEDVR(assetConfiguration.cellphoneDistractionEDVREnabled)
        .setMediaType(assetConfiguration.cellphoneDistractionEventVideoType);
    // Because every media value in this block is a cellphone field, changing a cellphone media
    // field in the configuration also changes smoking captures. Only the enabled flag belongs to
    // smoking alone.
    smokingDistractionBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeCellphoneDistraction;
    // No setter comes before build(), so smoking gets no minimum speed or upload severity from the
    // configuration.
    detection.smokingDistraction = smokingDistractionBuilder.build();

    // Drinking reads its enabled flag from its own field and takes everything else from the
    // cellphone media fields, just as smoking does.
    ViolationConfiguration.DrinkingDistraction.Builder drinkingDistractionBuilder = ViolationConfiguration.DrinkingDistraction.builder()
        .setEnabled(assetConfiguration.enableDrinkingWhileDrivingDistraction)
        .setViolationMediaFlag(assetConfiguration.captureMediaOnEventCellphoneDistraction)
        .setPastDuration(assetConfiguration.preEventVideoDurationCellphoneDistraction)
        .setFutureDuration(assetConfiguration.postEventVideoDurationCellphoneDistraction)
        .setQuality(assetConfiguration.eventVideoQualityCellphoneDistraction)
        .setResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoResolutionCellphoneDistraction))
        .setDriverCameraResolutionId(VideoResolutionUtil.parseResolution(assetConfiguration.eventVideoDriverCameraResolutionCellphoneDistraction))
        .setDriverCameraVideoQuality(assetConfiguration.eventVideoDriverCameraQualityCellphoneDistraction)
        .setEnableForEDVR(assetConfiguration.cellphoneDistractionEDVREnabled)
        .setMediaType(assetConfiguration.cellphoneDistractionEventVideoType);
    drinkingDistractionBuilder.eventMediaFileType = assetConfiguration.eventMediaTypeCellphoneDistraction;
    // Like smoking, drinking is built with no minimum speed or upload severity set from the
    // configuration.
    detection.drinkingDistraction = drinkingDistractionBuilder.build();

    // The filled builder goes to the DetectionSettings constructor. Each call produces a new
    // builder and a new settings object, and parse keeps no reference to either afterwards.
    return new DetectionSettings(detection);
  }
}
