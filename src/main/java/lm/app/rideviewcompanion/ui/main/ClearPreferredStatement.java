/*
 * Holds the SQL that clears the preferred flag, turning every 1 into 0; APNDao_Impl.clearPreferred
 * runs it and returns the changed-row count.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ClearPreferredStatement extends SharedSQLiteStatement {
    public ClearPreferredStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "UPDATE apn_config set preferred = 0 WHERE preferred = 1";
    }
}
