/*
 * Holds the DELETE for every row whose state equals the single bound value, executed by
 * APNDao_Impl.deleteByState.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteByStateStatement extends SharedSQLiteStatement {
    public DeleteByStateStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM apn_config WHERE state = ?";
    }
}
