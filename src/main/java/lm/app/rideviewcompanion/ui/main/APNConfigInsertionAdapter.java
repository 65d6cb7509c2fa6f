/*
 * Writes one APNConfigData entity into apn_config as a single INSERT OR REPLACE row. createQuery
 * supplies the SQL text. bind fills its thirty placeholders from the entity's getters in exactly
 * the column order the SQL lists, so the two methods must change together.
 * APNDao_Impl.insertConfig runs it through insertAndReturnId inside a transaction. Nullable object
 * fields become SQL NULL, and Boolean fields are stored as 1 or 0.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import lm.app.rideviewcompanion.APNConfigData;

class APNConfigInsertionAdapter extends EntityInsertionAdapter<APNConfigData> {
    public APNConfigInsertionAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        // INSERT OR REPLACE means a new row that collides with an existing one on a primary-key or
        // unique constraint deletes the old row and takes its place instead of failing. nullif(?,
        // 0) turns an id of 0 into NULL. An entity carrying id 0 therefore gets a key chosen by
        // SQLite for an integer primary key, while a non-zero id overwrites the row holding it.
        return "INSERT OR REPLACE INTO `apn_config` (`id`,`row_id`,`state`,`preferred`,`type`,`proxy`,`user`,`password`,`server`,`authtype`,`mmsc`,`mms_proxy`,`mms_port`,`numeric`,`protocol`,`roaming_protocol`,`mvno_type`,`mvno_match_data`,`sub_id`,`bearer`,`bearer_bitmask`,`network_type_bitmask`,`carrier_id`,`current`,`carrier_enabled`,`name`,`apn`,`mcc`,`mnc`,`port`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, APNConfigData value) {
        // Placeholder indexes are 1-based and follow the column list: 1 is id, 2 is row_id and 30
        // is port. id, row_id and state are bound with no null check, unlike every later column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRowId());
        stmt.bindLong(3, value.getState());
        // Boolean columns keep three distinct values: TRUE binds 1, FALSE binds 0 and null binds
        // SQL NULL. For example, getPreferred() returning Boolean.FALSE stores 0, not NULL. The
        // reading side in APNDao_Impl maps any non-zero value back to true.
        final Integer _tmp;
        if (value.getPreferred() == null) {
            _tmp = null;
        } else {
            _tmp = value.getPreferred() ? 1 : 0;
        }
        if (_tmp == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, _tmp);
        }
        // Each nullable String field binds as text when present and as NULL otherwise, so an
        // absent value stays NULL in the table rather than becoming some placeholder text.
        if (value.getType() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getType());
        }
        if (value.getProxy() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.getProxy());
        }
        if (value.getUser() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.getUser());
        }
        if (value.getPassword() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, value.getPassword());
        }
        if (value.getServer() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, value.getServer());
        }
        // authtype is numeric: a present value binds as an integer through bindLong and an absent
        // one as NULL.
        if (value.getAuthType() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindLong(10, value.getAuthType());
        }
        if (value.getMMSC() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, value.getMMSC());
        }
        if (value.getMMSProxy() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, value.getMMSProxy());
        }
        if (value.getMMSport() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, value.getMMSport());
        }
        if (value.getNumeric() == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, value.getNumeric());
        }
        if (value.getProtocol() == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, value.getProtocol());
        }
        if (value.getRoamingProtocol() == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, value.getRoamingProtocol());
        }
        if (value.getMVNOType() == null) {
            stmt.bindNull(17);
        } else {
            stmt.bindString(17, value.getMVNOType());
        }
        if (value.getMVNOMatchData() == null) {
            stmt.bindNull(18);
        } else {
            stmt.bindString(18, value.getMVNOMatchData());
        }
        // sub_id, bearer, bearer_bitmask and network_type_bitmask, placeholders 19 to 22, also
        // bind as integers when present.
        if (value.getSubscriptionID() == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindLong(19, value.getSubscriptionID());
        }
        if (value.getBearer() == null) {
            stmt.bindNull(20);
        } else {
            stmt.bindLong(20, value.getBearer());
        }
        if (value.getBearerBitmask() == null) {
            stmt.bindNull(21);
        } else {
            stmt.bindLong(21, value.getBearerBitmask());
        }
        if (value.getNetworkTypeBitmask() == null) {
            stmt.bindNull(22);
        } else {
            stmt.bindLong(22, value.getNetworkTypeBitmask());
        }
        // carrier_id binds as text, unlike the numeric columns just before it.
        if (value.getCarrierID() == null) {
            stmt.bindNull(23);
        } else {
            stmt.bindString(23, value.getCarrierID());
        }
        // current (24) and carrier_enabled (25) repeat the three-way Boolean mapping used for
        // preferred.
        final Integer _tmp_1;
        if (value.getCurrent() == null) {
            _tmp_1 = null;
        } else {
            _tmp_1 = value.getCurrent() ? 1 : 0;
        }
        if (_tmp_1 == null) {
            stmt.bindNull(24);
        } else {
            stmt.bindLong(24, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getCarrierEnabled() == null) {
            _tmp_2 = null;
        } else {
            _tmp_2 = value.getCarrierEnabled() ? 1 : 0;
        }
        if (_tmp_2 == null) {
            stmt.bindNull(25);
        } else {
            stmt.bindLong(25, _tmp_2);
        }
        if (value.getName() == null) {
            stmt.bindNull(26);
        } else {
            stmt.bindString(26, value.getName());
        }
        if (value.getAPN() == null) {
            stmt.bindNull(27);
        } else {
            stmt.bindString(27, value.getAPN());
        }
        if (value.getMCC() == null) {
            stmt.bindNull(28);
        } else {
            stmt.bindString(28, value.getMCC());
        }
        if (value.getMNC() == null) {
            stmt.bindNull(29);
        } else {
            stmt.bindString(29, value.getMNC());
        }
        // port is the last placeholder, 30; adding a column means extending both the SQL column
        // list and this binding sequence in the same order.
        if (value.getPort() == null) {
            stmt.bindNull(30);
        } else {
            stmt.bindString(30, value.getPort());
        }
    }
}
