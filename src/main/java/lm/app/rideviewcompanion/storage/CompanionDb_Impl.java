/*
 * Defines the on-disk schema for two tables, `apn_config` and `dash_cam_info`, and opens the
 * database through Room's open-helper machinery at schema version 3. On first creation it builds
 * the tables and records an identity hash in `room_master_table`. On every open it checks that
 * hash and the real table layout against the expected columns. It also supplies an invalidation
 * tracker for both tables, a routine that empties them, and lazily created DAO instances that
 * share this database object.
 */
package lm.app.rideviewcompanion.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dalladex.lib.DeviceSelector;

import lm.app.rideviewcompanion.ui.main.APNDao;
import lm.app.rideviewcompanion.ui.main.APNDao_Impl;

/**
 * Concrete database class. `createOpenHelper` and `createInvalidationTracker` are called back by
 * the `CompanionDb` base during setup, and the DAO getters hand out one instance each per database
 * object.
 */
@SuppressWarnings("unchecked")
public final class CompanionDb_Impl extends CompanionDb {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set only once, inside the synchronized block of `getApnDao`. `volatile` makes the
     * unsynchronized fast-path read see a fully constructed DAO.
     */
    public volatile APNDao_Impl apnDao;

    public volatile DashCamInfoDao_Impl dashCamInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // The 3 passed to the delegate is the schema version. The first hash string must equal the
        // value `createAllTables` writes into `room_master_table`, because `RoomOpenHelper`
        // compares the stored hash with it when the database opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every statement uses IF NOT EXISTS, and the master row uses INSERT OR REPLACE,
                // so running this again on an existing file does not fail. The fixed id 42 keeps
                // `room_master_table` at a single row that holds the current identity hash.
                DeviceSelector.execAllSql(_db, "CREATE TABLE IF NOT EXISTS `apn_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `row_id` INTEGER NOT NULL, `state` INTEGER NOT NULL, `preferred` INTEGER, `type` TEXT, `proxy` TEXT, `user` TEXT, `password` TEXT, `server` TEXT, `authtype` INTEGER, `mmsc` TEXT, `mms_proxy` TEXT, `mms_port` TEXT, `numeric` TEXT, `protocol` TEXT, `roaming_protocol` TEXT, `mvno_type` TEXT, `mvno_match_data` TEXT, `sub_id` INTEGER, `bearer` INTEGER, `bearer_bitmask` INTEGER, `network_type_bitmask` INTEGER, `carrier_id` TEXT, `current` INTEGER, `carrier_enabled` INTEGER, `name` TEXT NOT NULL, `apn` TEXT NOT NULL, `mcc` TEXT NOT NULL, `mnc` TEXT NOT NULL, `port` TEXT NOT NULL)", "CREATE TABLE IF NOT EXISTS `dash_cam_info` (`version` TEXT, `last_connected_timestamp` INTEGER NOT NULL, `id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fadef30f90bdb19efefc4032a99cdcc')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped here. Registered callbacks are then told
                // a destructive migration happened, so they can react to the lost data.
                _db.execSQL("DROP TABLE IF EXISTS `apn_config`");
                _db.execSQL("DROP TABLE IF EXISTS `dash_cam_info`");
                if (CompanionDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CompanionDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CompanionDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (CompanionDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CompanionDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CompanionDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // `mDatabase` must be assigned before the invalidation tracker is initialised,
                // because the tracker works on this open connection.
                CompanionDb_Impl.this.mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (CompanionDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CompanionDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CompanionDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any full-text-search sync triggers before migration steps run, so those
                // steps can change tables freely.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the layout that `apn_config` is expected to have. The capacity of 30
                // matches its 30 columns.
                final HashMap<String, TableInfo.Column> _columnsApnConfig = new HashMap<String, TableInfo.Column>(30);
                // The `TableInfo.Column` arguments are name, SQL type, not-null flag, primary-key
                // position, default value and origin. Here `id` is INTEGER, not null, and the
                // first primary-key column. Every other column passes 0, meaning it is not part of
                // the key.
                _columnsApnConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("preferred", new TableInfo.Column("preferred", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("proxy", new TableInfo.Column("proxy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("server", new TableInfo.Column("server", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("authtype", new TableInfo.Column("authtype", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mmsc", new TableInfo.Column("mmsc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mms_proxy", new TableInfo.Column("mms_proxy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mms_port", new TableInfo.Column("mms_port", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("numeric", new TableInfo.Column("numeric", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("roaming_protocol", new TableInfo.Column("roaming_protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mvno_type", new TableInfo.Column("mvno_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mvno_match_data", new TableInfo.Column("mvno_match_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("sub_id", new TableInfo.Column("sub_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("bearer", new TableInfo.Column("bearer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("bearer_bitmask", new TableInfo.Column("bearer_bitmask", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("network_type_bitmask", new TableInfo.Column("network_type_bitmask", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("carrier_id", new TableInfo.Column("carrier_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("current", new TableInfo.Column("current", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("carrier_enabled", new TableInfo.Column("carrier_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("apn", new TableInfo.Column("apn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mcc", new TableInfo.Column("mcc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApnConfig.put("mnc", new TableInfo.Column("mnc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The last column, `port`, is added through
                // `DeviceSelector.putColumnAndCreateSet`. The set that call returns is used as the
                // table's expected foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysApnConfig = DeviceSelector.putColumnAndCreateSet(_columnsApnConfig, "port", new TableInfo.Column("port", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                final HashSet<TableInfo.Index> _indicesApnConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoApnConfig = new TableInfo("apn_config", _columnsApnConfig, _foreignKeysApnConfig, _indicesApnConfig);
                // Reads the live table's columns, foreign keys and indices from the database.
                // `equals` must match on all of them for the open to pass validation.
                final TableInfo _existingApnConfig = TableInfo.read(_db, "apn_config");
                if (!_infoApnConfig.equals(_existingApnConfig)) {
                    // A failed result carries a message naming the table and entity class and
                    // showing the expected layout beside the found one. Room refuses to use the
                    // database when validation fails.
                    return new RoomOpenHelper.ValidationResult(false, DeviceSelector.concatTableInfo("apn_config(lm.app.rideviewcompanion.APNConfigData).\n" + " Expected:\n", _infoApnConfig, "\n Found:\n", _existingApnConfig));
                }
                // `dash_cam_info` has 4 columns. Its primary key is the TEXT column `id` (position
                // 1), and only `id` and `last_connected_timestamp` are not null.
                final HashMap<String, TableInfo.Column> _columnsDashCamInfo = new HashMap<String, TableInfo.Column>(4);
                _columnsDashCamInfo.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDashCamInfo.put("last_connected_timestamp", new TableInfo.Column("last_connected_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDashCamInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDashCamInfo = DeviceSelector.putColumnAndCreateSet(_columnsDashCamInfo, "name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                final HashSet<TableInfo.Index> _indicesDashCamInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDashCamInfo = new TableInfo("dash_cam_info", _columnsDashCamInfo, _foreignKeysDashCamInfo, _indicesDashCamInfo);
                final TableInfo _existingDashCamInfo = TableInfo.read(_db, "dash_cam_info");
                if (!_infoDashCamInfo.equals(_existingDashCamInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, DeviceSelector.concatTableInfo("dash_cam_info(lm.app.rideviewcompanion.pojo.DashCamInfo).\n" + " Expected:\n", _infoDashCamInfo, "\n Found:\n", _existingDashCamInfo));
                }
                // Reached only when both tables match their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1fadef30f90bdb19efefc4032a99cdcc", "1e774b861c68dcdbab059ea5ac1f14e9");
        // Wraps the Room callback in a platform open-helper configuration. `config.name` chooses
        // the database file, and the helper factory given in the configuration builds the helper.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name).callback(_openCallback);
        return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views exist, so both maps are empty. Observers are tracked only
        // on the two named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apn_config","dash_cam_info");
    }

    @Override
    public void clearAllTables() {
        // Blocking work is refused on the main thread. Both DELETEs run in one transaction, so
        // either both tables are emptied or neither is.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `apn_config`");
            _db.execSQL("DELETE FROM `dash_cam_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deletions into the main
            // file. VACUUM then compacts it, but only when no outer transaction is still open,
            // because VACUUM cannot run inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public APNDao getApnDao() {
        // Double-checked locking. The lock is taken only while the field is still null, and the
        // second null check inside stops two threads from each creating an instance.
        if (apnDao != null) {
            return apnDao;
        } else {
            synchronized(this) {
                if(apnDao == null) {
                    apnDao = new APNDao_Impl(this);
                }
                return apnDao;
            }
        }
    }

    @Override
    public DashCamInfoDao getDashCamInfoDao() {
        // Same lazy, double-checked creation as `getApnDao`, using this database object as the
        // monitor.
        if (dashCamInfoDao != null) {
            return dashCamInfoDao;
        } else {
            synchronized(this) {
                if(dashCamInfoDao == null) {
                    dashCamInfoDao = new DashCamInfoDao_Impl(this);
                }
                return dashCamInfoDao;
            }
        }
    }
}
