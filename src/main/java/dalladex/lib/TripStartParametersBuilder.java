package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * Only fields are auto-detected, so Jackson ignores the getters and fluent setters below. A JSON
 * field that is absent keeps the initializer value set here.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility =
 JsonAutoDetect.Visibility.NONE, isGetterVisibility =
 JsonAutoDetect.Visibility.NONE, setterVisibility =
 JsonAutoDetect.Visibility.NONE)
public class TripStartParametersBuilder {
    /**
     * A null time zone means "not set". The setters below never write null or empty into these
     * fields.
     */
    @Nullable
    public String timeZoneId = null;
    @Nullable
    public String mediaInscribeTimeZoneId = null;
    @NotNull
    public String requestId;
    @Nullable
    public String clientDeviceId;
    @Nullable
    public String fleetId;
    @Nullable
    public String assetId;
    @Nullable
    public String driverId;
    @Nullable
    public String driverName;
    /**
     * Single-attribute adds skip null or empty keys and values; map adds copy entries as given. An
     * equal key overwrites the earlier value.
     */
    public Map<String, String> customTripAttributes = new HashMap<>();
    @Nullable
    public String tag;
    /**
     * No setter writes this, because setUploadAllDVRData is a no-op. Only JSON or direct field
     * access changes it.
     */
    public boolean uploadAllDVRData;
    public boolean continuousUpdate;
    public boolean useDashboardADASParameters = true;
    public boolean shouldCaptureMedia = true;
    public boolean enableDVR = true;
    public boolean enableEDVR = true;
    public String cameraType;
    public boolean enableH265Encoding;
    /**
     * Defaults to 0 when neither JSON nor code sets it.
     */
    public long stopDVRThreshold;
    public boolean enableTimeLapseVideo = true;
    public boolean disableVideoGenerationDuringTrip = false;
    public boolean showPreview;
    public boolean didStartTripAutomatically = false;
    /**
     * Null means no override. setAdasParameters cannot clear a value once it is set.
     */
    @Nullable
    public DetectionSettings adasParameters = null;
    @Nullable
    public Integer debugMediaDataTransfer = null;
    @Nullable
    public String homeLocationId;
    /**
     * Boxed so that null ("not specified") stays distinct from an explicit false. After a setter
     * call, null cannot be restored through the builder.
     */
    @Nullable
    public Boolean enableLOCEE = null;
    @Nullable
    public Boolean enableWritingAllLocationPoints = null;
    public boolean isFrEnabled = true;
    public boolean isFrExperimentationEnabled = false;

    /**
     * Jackson builds through this empty constructor, so every field initializer above applies
     * before JSON values are written.
     */
    @JsonCreator
    public TripStartParametersBuilder() {
    }

    /**
     * home locationId for the fleet, ignored if null or empty
     */
    public TripStartParametersBuilder setFleetHomeLocationId(String id){
        // An empty id leaves any earlier value in place, so this setter cannot clear the field.
        if(DeviceUtils.isNullOrEmpty(id))
            // do nothing
            return this;
        this.homeLocationId = id;
        return this;
    }

    /**
     * Enables timezone to be set for media files
     * @param timezone - ignored if null or empty
     * @return self
     */
    public TripStartParametersBuilder setMediaInscribeTimeZoneId(String timezone){
        if(DeviceUtils.isNullOrEmpty(timezone)){
            return this;
        }
        this.mediaInscribeTimeZoneId = timezone;
        return this;
    }

    /**
     * Sets the timezone of the trip
     * @param timeZoneId - ignored if null or empty
     * @return self
     */
    public TripStartParametersBuilder setTimeZoneId(String timeZoneId){
        if(DeviceUtils.isNullOrEmpty(timeZoneId)){
            return this;
        }
        this.timeZoneId = timeZoneId;
        return this;
    }

    /**
     * Get the assetId associated with the Trip
     *
     * @return assetId
     */
    public String getAssetId() {
        return assetId;
    }


    /**
     * Add a single custom trip attribute, ignored if key or value is null or empty
     *
     * @param key attribute key
     * @param value attribute value
     * @return self
     */
    @Deprecated
    public TripStartParametersBuilder addCustomTripAttribute(String key, String value){
        // Both parts must be non-empty. For example, ("k", "") leaves the map unchanged.
        if(!DeviceUtils.isNullOrEmpty(key) && !DeviceUtils.isNullOrEmpty(value))
            this.customTripAttributes.put(key, value);
        return this;
    }

    /**
     * Add a map of custom trip attributes to be mapped to the trip
     *
     * @param parsedData attributes
     * @return self
     */
    @Deprecated
    public TripStartParametersBuilder addCustomTripAttributes(Map<String,String> parsedData){
        // Unlike the single add, entries are not filtered, so empty keys or values in the map are
        // stored as they are.
        if(parsedData != null)
            this.customTripAttributes.putAll(parsedData);
        return this;
    }

    /**
     * get DriverId, if set
     * @return string representation
     */
    public String getDriverId() {
        return this.driverId;
    }

    /**
     * Get the string representation of FleetId
     * @return string representation
     */
    public String getFleetId() {
        return fleetId;
    }

    /**
     * Disables video generation during the trip
     * @return self
     */
    public TripStartParametersBuilder disableVideoGenerationDuringTrip(){
        disableVideoGenerationDuringTrip = true;
        return this;
    }

    /**
     * Sets whether all location points are written
     *
     * @param enableWritingAllLocationPoints - value specified resets previous set value
     * @return self
     */
    public TripStartParametersBuilder enableWritingAllLocationPoints(boolean enableWritingAllLocationPoints){
        // Setting false here is recorded as FALSE, which is different from the initial null.
        this.enableWritingAllLocationPoints = enableWritingAllLocationPoints;
        return this;
    }

    /**
     * Set the ADAS Parameters
     *
     * @param adasParameters ADAS advanced parameters
     * @return self
     */
    public TripStartParametersBuilder setAdasParameters(DetectionSettings adasParameters) {
        if(adasParameters != null)
            this.adasParameters = adasParameters;
        return this;
    }

    /**
     * Enables the ability to update trip metadata after the trip starts
     * @param continuousUpdateFlag
     * @return self
     */
    public TripStartParametersBuilder setContinuousUpdateFlag(boolean continuousUpdateFlag){
        continuousUpdate = continuousUpdateFlag;
        return this;
    }

    /**
     * Sets the media data transfer level
     * @param level transfer level
     * @return self
     */
    public TripStartParametersBuilder setDebugMediaDataTransferLevel(int level){
        // The int is boxed, so after this call the field is never null.
        debugMediaDataTransfer = level;
        return this;
    }

    /**
     * Any string
     *
     * @deprecated do nothing, no effect of this call
     */
    @Deprecated
    public TripStartParametersBuilder setDeviceId(String deviceId) {
        return this;
    }

    /**
     * Enables DVR
     *
     * @param shouldCaptureMedia
     * @return self
     */
    public TripStartParametersBuilder setEnableDVR(boolean shouldCaptureMedia) {
        // Only enableDVR changes. The shouldCaptureMedia field is untouched despite the parameter
        // name.
        this.enableDVR = shouldCaptureMedia;
        return this;
    }

    /**
     * Enables EDVR
     *
     * @param shouldCaptureMedia
     * @return self
     */
    public TripStartParametersBuilder setEnableEDVR(boolean shouldCaptureMedia) {
        // Writes enableEDVR only; shouldCaptureMedia keeps its own value.
        this.enableEDVR = shouldCaptureMedia;
        return this;
    }

    /**
     * Enables location based Event Detection Algorithm
     * @param shouldEnableLOCEE
     */
    public TripStartParametersBuilder setEnableLocationBasedEventDetector(boolean shouldEnableLOCEE) {
        this.enableLOCEE = shouldEnableLOCEE;
        return this;
    }

    /**
     * @deprecated do nothing, no effect of this call
     */
    @Deprecated
    public TripStartParametersBuilder setUploadAllDVRData(boolean uploadAllDvrData) {
        return this;
    }

    /**
     * Set the Media Capture Flag to the builder
     *
     * @param captureMedia - flag
     * @return this
     */
    public TripStartParametersBuilder setMediaCapture(boolean captureMedia) {
        shouldCaptureMedia = captureMedia;
        return this;
    }

    /**
     *  Use Dashboard ADAS Parameters
     * @param useDashboardADASParameters
     * @return self
     */
    public TripStartParametersBuilder setUseLMBackendADASParameters(boolean useDashboardADASParameters) {
        // The method name and the field name differ; this writes useDashboardADASParameters.
        this.useDashboardADASParameters = useDashboardADASParameters;
        return this;
    }

}
