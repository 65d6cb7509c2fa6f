/*
 * Abstract description of a device's hardware: accelerometer scaling, LED types, stream defaults,
 * focal length and source count, supplied by subclasses. toString turns an instance into one
 * diagnostic line. That line mixes the subclass getters with fixed literals and with flags derived
 * from whether the object is a CameraSession.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public abstract class DeviceConfig {
    static final @DefaultAssetConfig.FPS
    int FPS_MULTIPLICATION_FACTOR = 1;
    /**
     * Both support flags are compile-time true and appear in toString's output.
     */
    static final boolean supportsPrimary1080p = true;
    static final boolean supportsSbs720p = true;

    /**
     * Per-axis scaling for accelerometer values; toString prints it with Arrays.toString.
     */
    @NonNull
    public abstract int[] getAccSensorAxisScaling();

    @Nullable
    public abstract String getDeviceModelSubVariantType();

    /**
     * toString calls this twice, once for each SIM state, so implementations are queried for both
     * answers.
     */
    public abstract boolean canEnableVpnForDataTransfer(boolean useSim);

    @DefaultAssetConfig.IRLed
    public abstract int getIrLedType();

    @DefaultAssetConfig.NotificationLed
    public abstract int getNotificationLedType();

    @Nullable
    public abstract StreamParam getDefaultStreamParams();

    public abstract int getDefaultCollageMode();

    public abstract float getFocalLength();

    public abstract int getNumberOfSources();

    /**
     * Returns null unless a subclass overrides it, and toString then prints "null".
     */
    @Nullable
    public String getName() {
        return null;
    }

    @Override
    public String toString() {
        // Stays null when there are no default stream params, so the dump shows "null" instead of
        // throwing.
        String paramsString = null;
        StreamParam param = getDefaultStreamParams();
        if (param != null) paramsString = param.toString();
        // This single instanceof check drives nine reported flags. forceCamera2API,
        // overwriteStreamParams, shouldSwapAccXYValues, shouldScaleAccValues,
        // enableCaptureAt30FPS, enableFrontCamCaptureAt30FPS, externalSosEnabled and
        // isDriverCameraOnlyLuminance all equal it, and hasDisplay is its negation. For example, a
        // CameraSession reports those eight as true and hasDisplay=false.
        final boolean isCameraSession = this instanceof CameraSession;
        // Each abstract getter is called once and DeviceUtils.getDeviceName is queried. The other
        // entries are literals, so the dump reports them as fixed values rather than reading them
        // from the device.
        return "getName=" + getName() +
                ", getNotificationLedType=" + getNotificationLedType() +
                ", getIrLedType=" + getIrLedType() +
                ", getDeviceModelString=" + DeviceUtils.getDeviceName() +
                ", getNumberOfSources=" + getNumberOfSources() +
                ", getWDNamePrefix=" + "DEVICE_" +
                ", getTrafficSignModelType=" + 0 +
                ", forceCamera2API=" + isCameraSession +
                ", forceH264=" + false +
                ", useCroppedCamera=" + false +
                ", getDefaultCollageMode=" + getDefaultCollageMode() +
                ", isSwapUV=" + false +
                ", isCabinViewProcessing=" + true +
                ", overwriteFocalLengthInStreamParams=" + getFocalLength() +
                ", overwriteStreamParams=" + isCameraSession +
                ", getDefaultStreamParams=" + paramsString +
                ", imageReaderForPreview=" + true +
                ", shouldDisableVideoStabilization=" + false +
                ", dimensionScalingThroughZoomLevel=" + false +
                ", H264EncoderInAVCHighProfileOnly=" + false +
                ", shouldSwapAccXYValues=" + isCameraSession +
                ", shouldScaleAccValues=" + isCameraSession +
                ", accSensorAxisScaling=" + Arrays.toString(getAccSensorAxisScaling()) +
                ", enableCaptureAt30FPS=" + isCameraSession +
                ", enableAdditionalSlackForBadMounting=" + false +
                ", enableFrontCamCaptureAt30FPS=" + isCameraSession +
                ", enableFrontCamCaptureAt360p=" + false +
                ", externalSosEnabled=" + isCameraSession +
                ", hasDisplay=" + !isCameraSession +
                ", isDriverCameraOnlyLuminance=" + isCameraSession +
                ", fpsMultiplicationFactor=" + FPS_MULTIPLICATION_FACTOR +
                ", getDeviceModelSubVariantType=" + getDeviceModelSubVariantType() +
                ", canEnableVPNForDataTransfer [No SIM]=" + canEnableVpnForDataTransfer(false) +
                ", canEnableVPNForDataTransfer [With SIM]=" + canEnableVpnForDataTransfer(true) +
                ", supportsPrimary1080p=" + (supportsPrimary1080p) +
                ", supportsSbs720p=" + (supportsSbs720p);
    }
}
