/*
 * Read-only provisioning record for a device: model, vendor id, provisioned flag, fleet, asset,
 * provisioning time and client id. It has getters but no setters or argument constructor in this
 * class. Equality and hashing cover all seven fields, so instances work as values inside
 * CurrentStatus.Request's equals and hashCode.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class DeviceDetails {
    private String deviceModel;
    private String vendorId;
    private boolean provisioned;
    private String fleetId;
    private String assetId;
    /**
     * Kept as a String and never parsed here, so equality compares text rather than instants. Two
     * different spellings of the same moment count as unequal.
     */
    private String provisionedAt;
    private String clientId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared, so a subclass instance is never equal to a DeviceDetails.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDetails that = (DeviceDetails) o;
        return provisioned == that.provisioned &&
                Objects.equals(deviceModel, that.deviceModel) &&
                Objects.equals(vendorId, that.vendorId) &&
                Objects.equals(fleetId, that.fleetId) &&
                Objects.equals(assetId, that.assetId) &&
                Objects.equals(provisionedAt, that.provisionedAt) &&
                Objects.equals(clientId, that.clientId);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal records share a hash.
        return Objects.hash(deviceModel, vendorId, provisioned, fleetId, assetId, provisionedAt, clientId);
    }

    @Override
    public String toString() {
        // Leaves out clientId, so two records that differ only in client id log identically even
        // though equals tells them apart.
        final StringBuilder sb = new StringBuilder("DeviceDetails{");
        sb.append("deviceModel='").append(deviceModel).append('\'');
        sb.append(", vendorId='").append(vendorId).append('\'');
        sb.append(", provisioned=").append(provisioned);
        sb.append(", fleetId='").append(fleetId).append('\'');
        sb.append(", assetId='").append(assetId).append('\'');
        sb.append(", provisionedAt='").append(provisionedAt).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVendorId() {
        return vendorId;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getProvisionedAt() {
        return provisionedAt;
    }

    public String getClientId() {
        return clientId;
    }

}
