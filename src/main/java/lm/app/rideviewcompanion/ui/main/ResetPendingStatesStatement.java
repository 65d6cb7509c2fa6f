/*
 * Holds the UPDATE that moves every row in state -1 to state 1, run by
 * APNDao_Impl.resetPendingStates with no arguments.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ResetPendingStatesStatement extends SharedSQLiteStatement {
    public ResetPendingStatesStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "UPDATE apn_config SET state = 1 WHERE state = -1";
    }
}
