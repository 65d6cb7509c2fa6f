/*
 * Holds the UPDATE that writes a state to the row with a given id; the state fills placeholder 1
 * and the id placeholder 2.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateStateStatement extends SharedSQLiteStatement {
    public UpdateStateStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "UPDATE apn_config set state = ? WHERE id = ? ";
    }
}
