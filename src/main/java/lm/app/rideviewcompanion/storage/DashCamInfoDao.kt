/*
 * Room DAO for dash_cam_info: insert replaces any row with the same id and returns its rowid, and
 * getAll lists rows newest connection first.
 */
package lm.app.rideviewcompanion.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lm.app.rideviewcompanion.pojo.DashCamInfo

@Dao
abstract class DashCamInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(dashCamInfo: DashCamInfo): Long

    @Query("SELECT * FROM dash_cam_info ORDER BY last_connected_timestamp DESC")
    abstract fun getAll(): MutableList<DashCamInfo>
}
