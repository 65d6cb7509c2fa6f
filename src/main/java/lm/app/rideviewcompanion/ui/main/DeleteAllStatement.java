/*
 * Holds a DELETE with no WHERE clause and no placeholders, removing every apn_config row when
 * executed.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllStatement extends SharedSQLiteStatement {
    public DeleteAllStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM apn_config";
    }
}
