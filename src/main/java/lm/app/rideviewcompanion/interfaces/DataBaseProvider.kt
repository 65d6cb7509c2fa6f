/*
 * Supplies the DashCamInfoDao through which callers reach stored dash-cam info.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.storage.DashCamInfoDao

interface DataBaseProvider {
    fun getDashCamInfoDao(): DashCamInfoDao
}
