/*
 * Fallback device configuration with fixed answers: focal length 1, one source, collage mode and
 * both LED types 0, no sub-variant and no default stream parameters, and VPN for data transfer
 * never allowed.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultCameraParams extends DeviceConfig {
    @Override
    public float getFocalLength() {
        return 1;
    }

    @Override
    public int getDefaultCollageMode() {
        return 0;
    }

    @Override
    public int getIrLedType() {
        return 0;
    }

    @Override
    public int getNumberOfSources() {
        return 1;
    }

    @Override
    public int getNotificationLedType() {
        return 0;
    }

    @Override
    @Nullable
    public String getDeviceModelSubVariantType() {
        return null;
    }

    @Override
    @Nullable
    public StreamParam getDefaultStreamParams() {
        return null;
    }

    @Override
    public boolean canEnableVpnForDataTransfer(boolean hasCommunication) {
        return false;
    }

    @Override
    @NonNull
    public int[] getAccSensorAxisScaling() {
        // Unit scaling on all three accelerometer axes; a new array is built on each call, so a
        // caller changing it cannot affect later calls.
        return new int[]{1, 1, 1};
    }
}
