/*
 * Lazily builds and caches one JSON object holding the device IMEI. Double-checked locking on a
 * volatile field means concurrent first callers create it once and later calls skip the lock.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class DeviceInfoHolder {
    public static volatile ObjectNode cachedDeviceInfo;

    public static ObjectNode getDeviceInfo(Context context) {
        if(cachedDeviceInfo == null) {
            synchronized (EventReporter.class) {
                if (cachedDeviceInfo == null) {
                    cachedDeviceInfo = DeviceUtils.jsonMapper.createObjectNode()
                            .put("imei", DeviceUtils.getImei(context));
                }
            }
        }
        return cachedDeviceInfo;
    }
}
