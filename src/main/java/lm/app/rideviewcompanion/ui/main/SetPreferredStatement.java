/*
 * Holds the UPDATE setting preferred to 1 where apn, mcc and mnc all match, bound in that order by
 * APNDao_Impl.setPreferred.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class SetPreferredStatement extends SharedSQLiteStatement {
    public SetPreferredStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "UPDATE apn_config set preferred = 1 WHERE apn = ? AND mcc =? AND mnc = ? ";
    }
}
