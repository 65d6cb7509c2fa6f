/*
 * Builds the settings for starting a trip by merging a builder's requests with the config loaded
 * for the fleet and asset and with values from the preference store. The main constructor works
 * all of this out once: the driver, the packages, the ADAS settings, the time zones and the upload
 * thresholds. The getters only return what it stored. getEnabledPackages derives package names
 * from the camera type and the resolved flags. Jackson reads and writes the private fields
 * directly through the no-argument constructor, so a deserialized instance carries the stored
 * values without running the merge logic again.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parameters used to start a trip. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
class TripStartParameters {
    private String requestId;
    private String fleetId;
    private String assetId;
    private String driverId;
    private String defaultDriverId;
    private String defaultDriverIdUpdatedAt;
    private String defaultDriverName;
    private String defaultDriverNameUpdatedAt;
    /**
     * True only when the constructor replaced a missing builder driver with the config's default
     * driver; it has no getter but is serialized with the other fields.
     */
    private boolean isDefaultDriver;
    @Nullable
    private String driverName;

    private AssetConfiguration.Configuration assetConfiguration;
    private long configFetchTime;

    private String cameraType;
    private boolean shouldCaptureMedia;
    private boolean enableDVR;
    private boolean enableEDVR;

    private boolean enableADAS;
    private boolean enableDMS;

    private boolean enableADASTG;
    private boolean enableDMSDistraction;
    private boolean enableDMSFaceId;
    /**
     * After the main constructor this is never null, because a default DetectionSettings is built
     * as a last resort.
     */
    private DetectionSettings adasParameters; // can be null
    private JSONObject assetMetadata;
    @Nullable
    public String ridecamPlusPlan; // can be null

    private boolean enableLOCEE;

    private boolean enableWritingAllLocationPoints;
    private boolean enableLiveTelematics;
    private int liveTelematicsPushFrequencySeconds;

    private String clientDeviceId;
    private String timeZoneId;
    private int timeZoneOffset;
    // media inscription timezone is the same as timezone if not given
    private String mediaInscriptionTimeZoneId;
    private int mediaInscriptionTimeZoneOffset;

    private boolean enableTimeLapseVideo;

    @Nullable
    private String homeLocationId;
    @Deprecated
    private Map<String, String> customTripAttributes;
    @Nullable
    private String tag;

    private boolean uploadAllDVRData;
    private long stopDVRThreshold;

    private boolean continuousUpdate;

    private boolean didStartTripAutomatically;

    private boolean enableH265Encoding;

    private int ignitionTripIndex;

    @Nullable
    private String ignitionId;

    /**
     * The initial 1 matters only for Jackson-created instances; the main constructor always
     * overwrites it.
     */
    private int debugMediaDataTransfer = 1;

    public boolean disableVideoGenerationDuringTrip;

    /**
     * Both thresholds stay 0 only in a deserialized instance lacking them; the main constructor
     * reads them from the preference store.
     */
    private float uploadTripAfterDistanceThreshold = 0.f;
    private int uploadTripAfterTimeThreshold = 0;

    /**
     * When set, the ADAS parameters are taken from the loaded config.
     */
    private boolean useDashboardADASParameters;

    private boolean showPreview;

    // used by Jackson for deserialization
    @JsonCreator public TripStartParameters() { }

    /**
     * Order matters: the config is loaded first, and the driver, asset configuration, packages and
     * ADAS settings are resolved from it before later steps read assetConfiguration fields without
     * null checks.
     */
    public TripStartParameters(Context context, @NonNull String cameraType, TripStartParametersBuilder builder) {
        this.requestId = builder.requestId;
        this.fleetId = builder.fleetId;
        this.assetId = builder.assetId;

        // May be null or empty here; the fallback below fills it.
        this.driverId = builder.getDriverId();

        this.driverName = builder.driverName;

        // The config can be null; every later use of it is guarded.
        LMConfig config = ConfigLoader.loadConfig(context, builder.getFleetId(),
                                                    builder.getAssetId());

        // The default driver fields come only from the config's asset configuration and are nulled
        // when it is missing.
        if (config != null && config.getAssetConfiguration() != null) {
            this.defaultDriverId = config.getAssetConfiguration().defaultDriverId;
            this.defaultDriverIdUpdatedAt = config.getAssetConfiguration().defaultDriverIdUpdatedAt;
            this.defaultDriverName = config.getAssetConfiguration().defaultDriverName;
            this.defaultDriverNameUpdatedAt = config.getAssetConfiguration().defaultDriverNameUpdatedAt;
        }
        else {
            this.defaultDriverId = null;
            this.defaultDriverIdUpdatedAt = null;
            this.defaultDriverName = null;
            this.defaultDriverNameUpdatedAt = null;
        }

        // Driver fallback: if the builder gave no driver id, the config's default driver id and
        // name are used and isDefaultDriver is set. For example, a builder id "" with default "d7"
        // gives "d7". With no default either, the id becomes "_UNASSIGNED" and driverName stays as
        // the builder gave it.
        if (DeviceUtils.isNullOrEmpty(this.driverId)) {
            if (!DeviceUtils.isNullOrEmpty(this.defaultDriverId)) {
                this.driverId = this.defaultDriverId;
                this.driverName = this.defaultDriverName;
                this.isDefaultDriver = true;
            }
            else {
                this.driverId = "_UNASSIGNED";
            }
        }

        if (config != null) {
            this.assetConfiguration = config.getConfiguration();
        }
        // Guarantees a non-null asset configuration, which the LOCEE, location-point and
        // debug-level steps below dereference.
        if (this.assetConfiguration == null) {
            this.assetConfiguration = new AssetConfiguration.Configuration();
        }

        // Time of the config fetch, read from preferences for this fleet and asset.
        this.configFetchTime =
                PrefsStore.getKeyDate(context, builder.getFleetId(), builder.getAssetId());

        this.cameraType = cameraType;
        this.shouldCaptureMedia = builder.shouldCaptureMedia;
        this.enableDVR = builder.enableDVR;
        this.enableEDVR = builder.enableEDVR;

        // ADAS and DMS start off. A RIDECAM_PLUS camera takes all five ADAS/DMS flags from the
        // plus packages when present and keeps the builder's DVR, EDVR and media requests as
        // given. Any other camera always enables ADAS and disables DMS.
        this.enableADAS = false;
        this.enableDMS = false;
        if (cameraType.equals("RIDECAM_PLUS")) {
            if (config != null && config.getPlusPackages() != null) {
                this.enableADAS = config.getPlusPackages().isHasADASPackage();
                this.enableADASTG = config.getPlusPackages().isHasADASTGPackage();
                this.enableDMSDistraction = config.getPlusPackages().isHasDMSDistractionPackage();
                this.enableDMSFaceId = config.getPlusPackages().isHasDMSFaceId();
                this.enableDMS = config.getPlusPackages().isHasDMSPackage();
            }
        }
        else {
            this.enableADAS = true;
            this.enableDMS = false;

            if (config != null && config.getPackages() != null) {
                // A builder request survives only if the config's packages include it. For
                // example, enableDVR true with no DVR package gives false.
                this.enableDVR = this.enableDVR && config.getPackages().isHasDVRPackage();
                this.enableEDVR = this.enableEDVR && config.getPackages().isHasEDVRPackage();
                this.shouldCaptureMedia =
                        this.shouldCaptureMedia && config.getPackages().isHasVideoPackage();
            }
            else {
                // Without a packages object DVR and EDVR are forced off, but shouldCaptureMedia
                // keeps the builder's value.
                this.enableDVR = false;
                this.enableEDVR = false;
            }
        }

        if (config != null) {
            // Dashboard ADAS settings are used only when the builder asks and the config has them;
            // their vehicle class is then set from the config's duty type.
            if (builder.useDashboardADASParameters) {
                DetectionSettings tmp = config.getAdasParameters();
                if (tmp != null) {
                    this.adasParameters = tmp;
                    this.adasParameters.setVehicleClassName(config.getDutyType());
                }
            }
            this.assetMetadata = config.getMetadata();

            String ridecamProPlan = config.getRidecamPlusPlan();
            // A null or empty plan from the config leaves ridecamPlusPlan null.
            if (!DeviceUtils.isNullOrEmpty(ridecamProPlan)) {
                this.ridecamPlusPlan = ridecamProPlan;
            }
        }

        // ADAS settings precedence: dashboard config first, then the builder's, then a default
        // build, so the field is never null afterwards.
        if (this.adasParameters == null) {
            this.adasParameters = builder.adasParameters;
        }

        if (this.adasParameters == null) {
            this.adasParameters = new DetectionSettings.Builder().build();
        }

        // The config value is the default, and a non-null builder value overrides it; the same
        // pattern applies to all-location-points writing and the debug transfer level.
        this.enableLOCEE = assetConfiguration.enableCrowdsourcedSpeedsigns;
        if (builder.enableLOCEE != null) {
            this.enableLOCEE = builder.enableLOCEE;
        }

        // Writing all location points defaults on only when the configured capture frequency is
        // exactly "high".
        this.enableWritingAllLocationPoints = assetConfiguration.gpsLocationCaptureFrequency.equals("high");
        if (builder.enableWritingAllLocationPoints != null) {
            this.enableWritingAllLocationPoints = builder.enableWritingAllLocationPoints;
        }

        this.enableLiveTelematics = PrefsStore.isLiveTelematicsEnabled(context);
        // The push interval falls back to 30 seconds when the preference is absent.
        this.liveTelematicsPushFrequencySeconds = PrefsStore.getIntOrDefault(context,
                "liveTelematicsPushFrequencySeconds", 30);

        // Converts the config's level name to an int through levelFromName; a non-null builder
        // Integer wins.
        this.debugMediaDataTransfer = DeviceUtils.levelFromName(assetConfiguration.debugMediaDataTransfer);
        if (builder.debugMediaDataTransfer != null) {
            this.debugMediaDataTransfer = builder.debugMediaDataTransfer;
        }

        this.clientDeviceId = builder.clientDeviceId;
        // When no client device id is given, the IMEI read from the context is used.
        if (this.clientDeviceId == null) {
            this.clientDeviceId = DeviceUtils.getImei(context);
        }

        this.timeZoneId = builder.timeZoneId;
        // Defaults to the device's time zone. The offset is taken at the current wall-clock time,
        // so daylight saving is fixed at construction; for example, a zone five hours behind UTC
        // gives getOffset of -18,000,000 ms, which msToMinutes converts.
        if (this.timeZoneId == null) {
            this.timeZoneId = TimeZone.getDefault().getID();
        }
        this.timeZoneOffset = DateUtils.msToMinutes(TimeZone.getTimeZone(this.timeZoneId)
                .getOffset(DeviceUtils.getWallClockMillis()));

        // A non-empty builder zone gets its own offset computed the same way; otherwise both the
        // media zone and its offset copy the trip's.
        if (!DeviceUtils.isNullOrEmpty(builder.mediaInscribeTimeZoneId)) {
            this.mediaInscriptionTimeZoneId = builder.mediaInscribeTimeZoneId;
            this.mediaInscriptionTimeZoneOffset = DateUtils.msToMinutes(TimeZone.getTimeZone(this.mediaInscriptionTimeZoneId)
                    .getOffset(DeviceUtils.getWallClockMillis()));
        }
        else {
            this.mediaInscriptionTimeZoneId = this.timeZoneId;
            this.mediaInscriptionTimeZoneOffset = this.timeZoneOffset;
        }

        // The remaining builder values are copied without change.
        this.enableTimeLapseVideo = builder.enableTimeLapseVideo;
        this.homeLocationId = builder.homeLocationId;
        this.customTripAttributes = builder.customTripAttributes;
        this.tag = builder.tag;
        this.uploadAllDVRData = builder.uploadAllDVRData;
        this.stopDVRThreshold = builder.stopDVRThreshold;
        this.continuousUpdate = builder.continuousUpdate;
        this.didStartTripAutomatically = builder.didStartTripAutomatically;
        this.enableH265Encoding = builder.enableH265Encoding;
        this.disableVideoGenerationDuringTrip = builder.disableVideoGenerationDuringTrip;
        this.useDashboardADASParameters = builder.useDashboardADASParameters;
        this.showPreview = builder.showPreview;
        this.uploadTripAfterDistanceThreshold = PrefsStore.getFloat(context, "uploadTripAfterDistanceThreshold");
        this.uploadTripAfterTimeThreshold = PrefsStore.getInt(context, "uploadTripAfterTimeThreshold");
    }

    /**
     * Package names for cameras other than RIDECAM_PLUS; the plus branch of getEnabledPackages
     * uses inline literals instead.
     */
    private static String PACKAGE_DVR = "Dvr",
            PACKAGE_VIDEO = "Video",
            PACKAGE_EDVR = "EDvr";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance is never equal to this class;
        // nullable references go through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        TripStartParameters that = (TripStartParameters) o;
        return shouldCaptureMedia == that.shouldCaptureMedia &&
                enableDVR == that.enableDVR &&
                enableEDVR == that.enableEDVR &&
                enableLOCEE == that.enableLOCEE &&
                useDashboardADASParameters == that.useDashboardADASParameters &&
                timeZoneOffset == that.timeZoneOffset &&
                mediaInscriptionTimeZoneOffset == that.mediaInscriptionTimeZoneOffset &&
                showPreview == that.showPreview &&
                enableTimeLapseVideo == that.enableTimeLapseVideo &&
                stopDVRThreshold == that.stopDVRThreshold &&
                enableH265Encoding == that.enableH265Encoding &&
                ignitionTripIndex == that.ignitionTripIndex &&
                debugMediaDataTransfer == that.debugMediaDataTransfer &&
                disableVideoGenerationDuringTrip == that.disableVideoGenerationDuringTrip &&
                continuousUpdate == that.continuousUpdate &&
                didStartTripAutomatically == that.didStartTripAutomatically &&
                uploadAllDVRData == that.uploadAllDVRData &&
                enableWritingAllLocationPoints == that.enableWritingAllLocationPoints &&
                configFetchTime == that.configFetchTime &&
                enableADAS == that.enableADAS &&
                enableDMS == that.enableDMS &&
                Objects.equals(requestId, that.requestId) &&
                Objects.equals(fleetId, that.fleetId) &&
                Objects.equals(assetId, that.assetId) &&
                Objects.equals(driverId, that.driverId) &&
                Objects.equals(driverName, that.driverName) &&
                Objects.equals(adasParameters, that.adasParameters) &&
                Objects.equals(tag, that.tag) &&
                Objects.equals(clientDeviceId, that.clientDeviceId) &&
                Objects.equals(timeZoneId, that.timeZoneId) &&
                Objects.equals(mediaInscriptionTimeZoneId, that.mediaInscriptionTimeZoneId) &&
                Objects.equals(homeLocationId, that.homeLocationId) &&
                Objects.equals(ignitionId, that.ignitionId) &&
                Objects.equals(customTripAttributes, that.customTripAttributes) &&
                Objects.equals(cameraType, that.cameraType) &&
                Objects.equals(ridecamPlusPlan, that.ridecamPlusPlan) &&
                Objects.equals(assetMetadata, that.assetMetadata);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; a field added to one must be added to
        // the other to keep them consistent.
        return Objects.hash(requestId, fleetId, assetId, driverId, driverName, shouldCaptureMedia, enableDVR,
                enableEDVR, enableLOCEE, adasParameters, useDashboardADASParameters, tag, clientDeviceId, timeZoneId,
                timeZoneOffset, mediaInscriptionTimeZoneId, mediaInscriptionTimeZoneOffset, showPreview,
                enableTimeLapseVideo, stopDVRThreshold, homeLocationId, enableH265Encoding, ignitionId,
                ignitionTripIndex, debugMediaDataTransfer, disableVideoGenerationDuringTrip, continuousUpdate,
                didStartTripAutomatically, uploadAllDVRData, enableWritingAllLocationPoints, customTripAttributes,
                cameraType, ridecamPlusPlan, configFetchTime, enableADAS, enableDMS, assetMetadata);
    }

    /**
     * Builds the list in a fixed order. A RIDECAM_PLUS camera always includes "G-sensor", and any
     * other camera always starts with "Base". For example, a non-plus camera with media and DVR
     * gives [Base, Video, Dvr].
     */
    public ArrayList<String> getEnabledPackages() {
        ArrayList<String> packages = new ArrayList<>();

        // cameraType must be non-null here; the main constructor requires it, but a deserialized
        // instance has it only if the JSON did.
        if (cameraType.equals("RIDECAM_PLUS")) {
            if (this.enableDVR) {
                packages.add("DVR");
            }
            if (this.enableEDVR) {
                packages.add("EDVR");
            }
            packages.add("G-sensor");
            if (this.enableADAS) {
                packages.add("ADAS");
            }
            if (this.enableDMS) {
                packages.add("DMS");
            }
            if (this.enableADASTG) {
                packages.add("ADAS_TG");
            }
            if (this.enableDMSDistraction) {
                packages.add("DMS_DISTRACTION");
            }
            if (this.enableDMSFaceId) {
                packages.add("DMS_FACEID");
            }
        }
        else {
            packages.add("Base");
            if (this.shouldCaptureMedia) {
                packages.add(PACKAGE_VIDEO);
            }
            if (this.enableDVR) {
                packages.add(PACKAGE_DVR);
            }
            if (this.enableEDVR) {
                packages.add(PACKAGE_EDVR);
            }
        }

        return packages;
    }

    /**
     * Same list and order as getEnabledPackages, as JSON array text such as ["Base","Video"].
     */
    public String getEnabledPackagesJson() {
        ArrayList<String> packages = getEnabledPackages();
        JSONArray array = new JSONArray();

        for (String pkg: packages) {
            array.put(pkg);
        }

        return array.toString();
    }

    /**
     * Never null for an instance built by the main constructor.
     */
    public AssetConfiguration.Configuration getAssetConfiguration() {
        return this.assetConfiguration;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getFleetId() {
        return this.fleetId;
    }

    public String getAssetId() {
        return this.assetId;
    }

    public String getClientDeviceId() {
        return this.clientDeviceId;
    }

    public String getTag() {
        return this.tag;
    }

    public String getMediaInscriptionTimeZoneId() {
        return this.mediaInscriptionTimeZoneId;
    }

    /**
     * After the main constructor this is never null or empty: it is the builder's id, the config
     * default, or "_UNASSIGNED".
     */
    public String getDriverId() {
        return this.driverId;
    }

    /**
     * Null when neither the builder nor the default driver supplied a name.
     */
    @Nullable
    public String getDriverName() {
        return this.driverName;
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    /**
     * In minutes, fixed at construction time.
     */
    public int getTimeZoneOffset() {
        return this.timeZoneOffset;
    }

    public String getHomeLocationId() {
        return this.homeLocationId;
    }

    public String getCameraType() {
        return this.cameraType;
    }

    @Nullable
    public String getRidecamPlusPlan() {
        return this.ridecamPlusPlan;
    }

    /** Returns the asset metadata as a JSON string, or null if there is none. */
    public String getAssetMetadata() {
        // The JSONObject's compact string form.
        JSONObject assetMetadata = this.assetMetadata;
        if (assetMetadata == null) {
            return null;
        }
        return assetMetadata.toString();
    }

    /**
     * No code in this class assigns ignitionId or ignitionTripIndex, so a constructor-built
     * instance returns null and 0; only a deserialized one can carry other values.
     */
    @Nullable
    public String getIgnitionId() {
        return this.ignitionId;
    }

    public int getIgnitionTripIndex() {
        return this.ignitionTripIndex;
    }

    /**
     * The resolved level: the builder's value, otherwise the one derived from the config name.
     */
    public int getDebugMediaDataTransfer() {
        return this.debugMediaDataTransfer;
    }

    public boolean isEnableTimeLapseVideo() {
        return this.enableTimeLapseVideo;
    }

    public boolean isShouldCaptureMedia() {
        return this.shouldCaptureMedia;
    }

    public boolean isContinuousUpdate() {
        return this.continuousUpdate;
    }

    public DetectionSettings getAdasParameters() {
        return this.adasParameters;
    }

    public boolean isEnableH265Encoding() {
        return this.enableH265Encoding;
    }

    public boolean isEnableLOCEE() {
        return this.enableLOCEE;
    }

    public boolean isDidStartTripAutomatically() {
        return this.didStartTripAutomatically;
    }

    public boolean isEnableDVR() {
        return this.enableDVR;
    }

    public boolean isEnableEDVR() {
        return this.enableEDVR;
    }

    public boolean isShowPreview() {
        return this.showPreview;
    }
    
    /**
     * Read from the preference store by the main constructor; a deserialized instance without it
     * reports 0.
     */
    public int getUploadTripAfterTimeThreshold() {
        return this.uploadTripAfterTimeThreshold;
    }
    
    public float getUploadTripAfterDistanceThreshold() {
        return this.uploadTripAfterDistanceThreshold;
    }
}
