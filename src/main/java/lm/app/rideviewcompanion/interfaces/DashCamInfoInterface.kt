/*
 * A callback that receives a DashCamInfo once it has been loaded.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.pojo.DashCamInfo

interface DashCamInfoInterface {
    fun onDashCamInfoLoaded(info: DashCamInfo)
}
