/*
 * Callback that receives the picked DeviceInfo list, which may be null, and may throw
 * InterruptedException.
 */
package lm.app.rideviewcompanion.ui.fragment

import dalladex.lib.DeviceInfo

interface PickDeviceCallBack {
    @Throws(InterruptedException::class)
    fun onDevicesPicked(stringDevices: List<DeviceInfo>?)
}
