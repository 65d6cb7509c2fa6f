package lm.app.rideviewcompanion.interfaces

import dalladex.lib.DeviceInfo

/**
 * DeviceInfo here comes from the dalladex library, not from this app's pojo package.
 */
interface DeviceInfoInterface {
    fun onDeviceInfoReceived(info: DeviceInfo)
}
