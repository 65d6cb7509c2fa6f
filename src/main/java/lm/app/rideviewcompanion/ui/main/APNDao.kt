package lm.app.rideviewcompanion.ui.main

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lm.app.rideviewcompanion.APNConfigData

@Dao
abstract class APNDao {

    // Insert a new APN config or replace it on conflict
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertConfig(config: APNConfigData?): Long

    // Find by APN and MCC and MNC (AND condition)
    @Query("SELECT * FROM apn_config WHERE apn = :apn AND mcc = :MCC AND mnc = :MNC LIMIT 1")
    abstract fun findByApnMccMnc(apn: String, MCC: String, MNC: String): APNConfigData?

    // Find by state (allow multiple states)
    @Query("SELECT * FROM apn_config WHERE state IN (:states)")
    abstract fun findByStates(vararg states: Int?): List<APNConfigData>

    // Get all configs with state -1 or 1
    fun getActiveConfigs(): List<APNConfigData> {
        // Both -1 (pending) and 1 count as active; resetPendingStates later turns -1 into 1.
        return findByStates(-1, 1)
    }


    // Find by APN configuration
    @Query("SELECT * FROM apn_config WHERE apn = :apn ")
    abstract fun findByApn(apn: String?): APNConfigData?


    // Find the preferred configuration
    @Query("SELECT * FROM apn_config WHERE preferred = 1 LIMIT 1")
    abstract fun getPreferred(): APNConfigData?


    // Delete configuration
    @Delete
    abstract fun deleteConfig(config: APNConfigData?)

    // Reset -1 states to 1
    @Query("UPDATE apn_config SET state = 1 WHERE state = -1")
    abstract fun resetPendingStates()

    @Query("DELETE FROM apn_config WHERE id = :id")
    abstract fun deleteById(id: Int)

    @Query("DELETE FROM apn_config WHERE state = :state")
    abstract fun deleteByState(state: Int = APNConfigData.APN_STATE_DELETED)


    @Query("UPDATE apn_config set state = :state WHERE id = :id ")
    abstract fun updateStateById(id: Int, state: Int = APNConfigData.APN_STATE_DELETED)

    /**
     * Returns the number of rows unflagged. Calling this before setPreferred keeps older rows from
     * staying preferred, since getPreferred reads only one flagged row.
     */
    @Query("UPDATE apn_config set preferred = 0 WHERE preferred = 1")
    abstract fun clearPreferred(): Int

    /**
     * Returns the number of rows flagged; 0 means nothing matched. A null argument never matches,
     * because SQL "= NULL" is never true.
     */
    @Query("UPDATE apn_config set preferred = 1 WHERE apn = :apn AND mcc =:mcc AND mnc = :mnc ")
    abstract fun setPreferred(apn: String?, mcc: String?, mnc: String?): Int
}
