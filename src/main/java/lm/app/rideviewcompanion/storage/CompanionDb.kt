/*
 * Defines the Room database, at schema version 3, that holds APN configurations and dash cam
 * records, and hands out one lazily built instance per process. getInstance builds the database
 * once under a class lock and registers both migrations. An older file is therefore upgraded one
 * step at a time, 1 to 2 and then 2 to 3, when it is first opened. The two DAO getters are the
 * only way other code reaches the tables.
 */
package lm.app.rideviewcompanion.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import dalladex.lib.DeviceSelector
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.pojo.DashCamInfo
import lm.app.rideviewcompanion.ui.main.APNDao
import lm.app.rideviewcompanion.util.Util

/**
 * The version must equal the endVersion of the last registered migration. Raising it needs a new
 * Migration added in getInstance, or Room cannot open files created at the older version.
 */
@Database(entities = [APNConfigData::class, DashCamInfo::class], version = 3)
abstract class CompanionDb : RoomDatabase() {
    abstract fun getApnDao(): APNDao?
    abstract fun getDashCamInfoDao(): DashCamInfoDao?

    companion object {
        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The columns must match the DashCamInfo entity exactly, because Room checks the
                // schema after migrating. IF NOT EXISTS makes running this again harmless.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `dash_cam_info` " +
                            "(" +
                            "`id` TEXT NOT NULL, " +
                            "`name` TEXT," +
                            "`version` TEXT, " +
                            "`last_connected_timestamp` INTEGER NOT NULL, " +
                            " PRIMARY KEY(`id`)" +
                            ")"
                )
            }
        }

        @JvmField
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite's ADD COLUMN takes one column per statement, so each field is its own
                // statement. Every column is nullable, so rows already in apn_config get NULL for
                // it. Each type must match the matching APNConfigData field, or Room's schema
                // check fails after the upgrade.
                database.execSQL("ALTER TABLE `apn_config` ADD COLUMN `type` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `apn_config` ADD COLUMN `proxy` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `apn_config` ADD COLUMN `user` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `apn_config` ADD COLUMN `password` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `apn_config` ADD COLUMN `server` TEXT DEFAULT NULL")
                // The remaining columns are passed to DeviceSelector.execAllSql in groups of four,
                // with the same table and nullable definitions.
                DeviceSelector.execAllSql(
                    database,
                           "ALTER TABLE `apn_config` ADD COLUMN `authtype` INTEGER DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `mmsc` TEXT DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `mms_proxy` TEXT DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `mms_port` TEXT DEFAULT NULL")
                DeviceSelector.execAllSql(database,
                            "ALTER TABLE `apn_config` ADD COLUMN `numeric` TEXT DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `protocol` TEXT DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `roaming_protocol` TEXT DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `mvno_type` TEXT DEFAULT NULL")
                DeviceSelector.execAllSql(
                    database,
                    "ALTER TABLE `apn_config` ADD COLUMN `mvno_match_data` TEXT DEFAULT NULL",
                        "ALTER TABLE `apn_config` ADD COLUMN `sub_id` INTEGER DEFAULT NULL",
                        "ALTER TABLE `apn_config` ADD COLUMN `bearer` INTEGER DEFAULT NULL",
                        "ALTER TABLE `apn_config` ADD COLUMN `bearer_bitmask` INTEGER DEFAULT NULL")
                DeviceSelector.execAllSql(database,
                            "ALTER TABLE `apn_config` ADD COLUMN `network_type_bitmask` INTEGER DEFAULT NULL",
                            "ALTER TABLE `apn_config` ADD COLUMN `carrier_id` TEXT DEFAULT NULL",
                        "ALTER TABLE `apn_config` ADD COLUMN `current` INTEGER DEFAULT NULL",
                        "ALTER TABLE `apn_config` ADD COLUMN `carrier_enabled` INTEGER DEFAULT NULL")
            }
        }

        @JvmField
        var dbFileName = "companion_db"

        // Volatile lets a thread that skips the lock see the finished instance rather than one
        // that is only partly built.
        @Volatile
        @JvmField
        var instance: CompanionDb? = null

        // On the first call the context must be non-null, because the null assertion throws
        // otherwise. Later calls ignore the context and return the cached database.
        fun getInstance(context: Context?) : CompanionDb? {
            if (instance == null) {
                synchronized(CompanionDb::class.java) {
                    // The second check stops two threads that both passed the outer check from
                    // each building a database on the same file.
                    if (instance == null) {
                        // The name is a path under the directory from Util.getRideviewDir, not the default
                        // database folder. Changing dbFileName after the first call has no effect.
                        instance = Room.databaseBuilder(context!!,
                            CompanionDb::class.java, Util.getRideviewDir(context) + File.separator + dbFileName)
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .build()
                    }
                }
            }
            return instance
        }
    }
}
