/*
 * Holds one known device: a display name, an id and an address, plus a public timestamp of the
 * last connection attempt. Equality and hashing use only the address, so two instances with
 * different names or ids but the same address are equal, and a renamed device keeps its place in
 * hash-based collections.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Objects;

@Keep
public class DeviceInfo {

    @NonNull
    public String deviceName;

    /**
     * Private with no setter, so the id can only be set by the constructor.
     */
    private String deviceId;

    @NonNull
    public final String deviceAddress;
    /**
     * Left at 0 by the constructor until a caller assigns it.
     */
    public long lastConnectionAttempt;

    public DeviceInfo(@NonNull String name, @NonNull String id, @NonNull String address) {
        deviceName = name;
        deviceId = id;
        deviceAddress = address;
    }

    @Override
    public boolean equals(Object o) {
       if (this == o) {
            return true;
        }

        if (!(o instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo peer = (DeviceInfo) o;
        // Only the address is compared; name, id and last attempt are ignored, which matches
        // hashCode below.
        return Objects.equals(deviceAddress, peer.deviceAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceAddress);
    }

    @Override
    public String toString() {
        // Prints name and address but leaves out the id and the last connection attempt.
        return "DeviceInfo{"
                + "deviceName='"
                + deviceName
                + '\''
                + ", deviceAddress='"
                + deviceAddress
                + '\''
                + '}';
    }

    @NonNull
    public String getDeviceAddress() {
        return deviceAddress;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(@NonNull String name) {
        deviceName = name;
    }
}
